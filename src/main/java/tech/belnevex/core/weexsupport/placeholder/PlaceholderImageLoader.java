/*
 * Sets up an ImageView in a FrameLayout from a drawable resource or from encoded image bytes. Size
 * strings are parsed leniently and cut to whole numbers. Full-screen sizes become MATCH_PARENT
 * when absent or not positive; logo sizes become WRAP_CONTENT, and the margin 0, when absent or
 * negative. Bytes that do not decode leave the view as it was, with a debug log.
 */
package tech.belnevex.core.weexsupport.placeholder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

import tech.belnevex.core.utils.ColorUtil;
import tech.belnevex.core.utils.DensityUtil;
import tech.belnevex.core.utils.MADPLogger;

/**
 * Shows a page's placeholder image in the view a screen has put over its page. Width and height
 * are pixels (the whole screen when absent); a logo is centred above the bottom, sized in dp.
 */
public class PlaceholderImageLoader {

    public static void loadFromResource(Activity activity, ImageView view, String width, String height, String scaleType, int drawableResId) {
        // The named scale type applies only to resource images; images from bytes always get their
        // own.
        view.setScaleType(scaleType(scaleType));
        view.setLayoutParams(screenParams(width, height));
        view.setImageResource(drawableResId);
    }

    /** isLogo "true" shows the image as a logo; otherwise it fills the placeholder. */
    public static void loadFromBytes(Activity activity, ImageView view, byte[] img, String imageName, String width, String height,
                                     String logoBottomMarginDP, String isLogo, String logoWidthDP, String logoHeightDP) {
        // decodeByteArray returns null when the bytes are not a supported image format.
        Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
        if (bitmap == null) {
            MADPLogger.d("PlaceholderImageLoader::not an image: " + imageName);
            return;
        }
        // Only the exact text "true" selects a logo; "TRUE" or null fill the placeholder instead.
        if ("true".equals(isLogo)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    dp(activity, logoWidthDP, FrameLayout.LayoutParams.WRAP_CONTENT),
                    dp(activity, logoHeightDP, FrameLayout.LayoutParams.WRAP_CONTENT),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Lifts the logo off the bottom edge: "24" at density 2 gives 48 px.
            params.bottomMargin = dp(activity, logoBottomMarginDP, 0);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setLayoutParams(params);
        } else {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(screenParams(width, height));
        }
        view.setImageBitmap(bitmap);
    }

    private static FrameLayout.LayoutParams screenParams(String width, String height) {
        return new FrameLayout.LayoutParams(px(width), px(height), Gravity.CENTER);
    }

    private static int px(String value) {
        // For example, "720.9" gives 720, while "0", "-5", "" or null give MATCH_PARENT.
        int px = (int) ColorUtil.parseFloat(value, -1);
        return px > 0 ? px : FrameLayout.LayoutParams.MATCH_PARENT;
    }

    private static int dp(Activity activity, String value, int absent) {
        int dp = (int) ColorUtil.parseFloat(value, -1);
        // Unlike px(), zero is kept: "0" gives 0 px, while missing or malformed text gives absent.
        return dp >= 0 ? DensityUtil.dpToPx(activity, dp) : absent;
    }

    /** "fitXY", "centerCrop", ... as in a layout's android:scaleType; centerCrop when absent or unknown. */
    private static ImageView.ScaleType scaleType(String name) {
        if (!TextUtils.isEmpty(name)) {
            try {
                // Camel case is split before each capital that follows a lower-case letter:
                // "fitXY" becomes "fit_XY", then FIT_XY, and "centerCrop" becomes CENTER_CROP.
                return ImageView.ScaleType.valueOf(name.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                MADPLogger.d("PlaceholderImageLoader::unknown scale type " + name);
            }
        }
        return ImageView.ScaleType.CENTER_CROP;
    }
}
