/*
 * Draws a grey full ring, then a colored arc over it that starts at the top, runs clockwise and
 * covers the share of max that the absolute progress gives. Each setter stores its value and
 * invalidates, so the next draw uses it.
 */
package cn.lansatec.libproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.amakeaar.R;

/**
 * A ring whose arc covers |progress| / max of the circle.
 */
public class RoundProgressBar extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int arcColor;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcColor = getResources().getColor(R.color.cw_red_F44E58);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setArcColor(int color) {
        arcColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ring thickness is one sixteenth of the width: a 160 px view gets 10 px, and the oval is
        // inset by that amount on every side.
        float ring = getWidth() / 16f;
        oval.set(ring, ring, getWidth() - ring, getHeight() - ring);
        // Style and stroke are reset on every draw because the subclass leaves the shared paint
        // set up for filled text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(getResources().getColor(R.color.cw_grey_E6E6E6));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(arcColor);
        // With progress -25 and max 100 the sweep is 90 degrees, and max 0 draws no arc.
        canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * Math.abs(progress) / max, false, paint);
    }
}
