/*
 * Builds a borderless dialog from a layout and sets it up through chained setters before show.
 * setStyle puts a fresh spinner image into the layout's container. show then opens the dialog and,
 * when a spinner exists, starts an endless linear rotation whose period comes from the animation
 * speed. For that reason setStyle and setAnimationSpeed must be called before show to have any
 * effect.
 */
package cn.lansatec.libproject.progresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.amakeaar.R;

/**
 * A progress dialog: a spinner with a label on a dark rounded panel.
 */
public class CwProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final FrameLayout container;
    private final TextView label;
    private ImageView spinner;
    private int animationSpeed = 1;

    private CwProgressHUD(Context context) {
        dialog = new Dialog(context);
        // The title feature is turned off before setContentView, because window features cannot be
        // requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cw_progresshud_layout);
        // A transparent window background leaves only the layout's own panel visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        container = dialog.findViewById(R.id.container);
        label = dialog.findViewById(R.id.label);
    }

    public static CwProgressHUD create(Context context) {
        return new CwProgressHUD(context);
    }

    public CwProgressHUD setStyle(Style style) {
        // Clearing the container first means repeated calls leave one spinner, not a stack of
        // them.
        container.removeAllViews();
        spinner = new ImageView(dialog.getContext());
        spinner.setImageResource(R.drawable.lansatec_progresshud_spinner);
        container.addView(spinner);
        return this;
    }

    public CwProgressHUD setLabel(String text) {
        label.setText(text);
        // The label is made visible whatever visibility the layout gave it.
        label.setVisibility(View.VISIBLE);
        return this;
    }

    public CwProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /**
     * Turns per second of the spinner.
     */
    public CwProgressHUD setAnimationSpeed(int speed) {
        animationSpeed = speed;
        return this;
    }

    public CwProgressHUD setDimAmount(float dimAmount) {
        // The dim amount takes effect only while FLAG_DIM_BEHIND is set.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public void show() {
        dialog.show();
        if (spinner != null) {
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Integer division gives milliseconds per turn: speed 1 gives 1000 and speed 3 gives
            // 333.
            rotate.setDuration(1000 / animationSpeed);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            spinner.startAnimation(rotate);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
