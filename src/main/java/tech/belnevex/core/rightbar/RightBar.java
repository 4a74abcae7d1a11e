/*
 * Stacks three views vertically: a thin horizontal progress bar, a default close image, and a
 * hidden frame for an app-supplied close view, the last two aligned to the end. Clicks on the
 * close image go to the ItemClickListener, while a custom close view gets no click wiring here.
 * prepareCloseViewContainer swaps the image for the emptied frame, which the app then fills
 * through getCloseViewContainer. The progress drawable is built in code from a track layer and a
 * clipped progress layer.
 */
package tech.belnevex.core.rightbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import tech.belnevex.core.utils.DensityUtil;

/**
 * The bar over the top of a page: a load progress bar and, at the right, a close button or the
 * app's own close view.
 */
public class RightBar extends LinearLayout {
    /**
     * The range is 0 to 100, set in the constructor, so setProgress values are percentages.
     */
    private final ProgressBar progressBar;
    private final ImageView closeImageView;
    private final FrameLayout closeViewContainer;
    /**
     * Null until it is set, and clicks before that are dropped.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick();
    }

    public RightBar(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // 4 dp tall at first, and setProgressBarParams can change this later.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activity, 4)));
        // Starts with a gray track and a fixed progress color, and setProgressBarColors can
        // replace both.
        setProgressBarColors(Color.GRAY, Color.parseColor("#FF5722"));

        // The close image gets a 44 dp square touch area.
        int size = DensityUtil.dpToPx(activity, 44);
        closeImageView = new ImageView(activity);
        closeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This text is what accessibility services announce for the close button.
        closeImageView.setContentDescription("关闭");
        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick();
                }
            }
        });
        LayoutParams closeParams = new LayoutParams(size, size);
        closeParams.gravity = Gravity.END;
        addView(closeImageView, closeParams);

        closeViewContainer = new FrameLayout(activity);
        // Sized by its content, unlike the fixed 44 dp image.
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.END;
        // Hidden until prepareCloseViewContainer is called.
        closeViewContainer.setVisibility(GONE);
        addView(closeViewContainer, containerParams);
    }

    public int getStatusBarHeight(Activity activity) {
        // Looks up the framework's status bar dimension by name, and returns 0 when that resource
        // does not exist.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Swaps the default close button for the empty container the app's close view goes into. */
    public void prepareCloseViewContainer() {
        closeImageView.setVisibility(GONE);
        // Emptied on each call, so repeated calls never stack two close views.
        closeViewContainer.removeAllViews();
        closeViewContainer.setVisibility(VISIBLE);
    }

    public void prepareCustomCloseView() {
        // Has the same effect as prepareCloseViewContainer.
        prepareCloseViewContainer();
    }

    public FrameLayout getCloseViewContainer() {
        return closeViewContainer;
    }

    public ImageView getCloseImageView() {
        return closeImageView;
    }

    /** A 0 id (no such drawable) leaves the image as it is. */
    public void setCloseImage(int drawableResId) {
        if (drawableResId != 0) {
            closeImageView.setImageResource(drawableResId);
        }
    }

    public void setRightBackground(int drawableResId) {
        // As with setCloseImage, an id of 0 keeps the current background.
        if (drawableResId != 0) {
            closeImageView.setBackgroundResource(drawableResId);
        }
    }

    public void setRightItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setRightCloseBtnVisibility(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden button takes no space. The custom close
        // frame is not touched.
        closeImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressBarColors(int backgroundColor, int progressColor) {
        // The ClipDrawable shows its color from the start edge in proportion to the progress, so
        // 50 of 100 fills half the width.
        LayerDrawable layers = new LayerDrawable(new android.graphics.drawable.Drawable[]{
                new ColorDrawable(backgroundColor),
                new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids let ProgressBar tell the track layer from the progress layer. Without them,
        // the clipped layer would not follow the progress.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layers);
    }

    /** The progress bar's height in dp. */
    public void setProgressBarParams(int heightDp) {
        // The layout params always exist, because the constructor added the bar with them. The
        // height is converted from dp to pixels for this context, and the new height takes effect
        // after requestLayout.
        progressBar.getLayoutParams().height = DensityUtil.dpToPx(getContext(), heightDp);
        progressBar.requestLayout();
    }

    public void setProgressBarVisibility(boolean visible) {
        // Uses GONE, so the bar's height leaves the vertical layout and the close views move up.
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgress(int progress) {
        // ProgressBar clamps values to the range 0 to 100.
        progressBar.setProgress(progress);
    }
}
