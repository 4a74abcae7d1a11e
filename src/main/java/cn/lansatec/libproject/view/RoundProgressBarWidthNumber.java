/*
 * Draws the parent's ring, then writes the raw progress value in white text centered in the view,
 * at half the view's height. It uses the shared paint, which the parent resets on each draw.
 */
package cn.lansatec.libproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.example.amakeaar.R;

/**
 * The ring with its progress (the seconds left) written in the middle.
 */
public class RoundProgressBarWidthNumber extends RoundProgressBar {

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.cw_white));
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so a baseline of (height − ascent − descent) / 2 centers the glyphs
        // vertically. The number keeps its sign, unlike the arc.
        canvas.drawText(String.valueOf(getProgress()), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
