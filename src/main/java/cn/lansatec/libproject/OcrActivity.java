/*
 * Runs a card capture with the OCR config stored in Builder. It draws the frame for the card type
 * and direction, inits the SDK with the licence and, only on success, hands the SDK to the Preview
 * so that camera frames start reaching it. Each SDK result has its JPEG saved first. The matching
 * config callback is then posted to the UI thread together with finish. An init failure reports
 * onCaptureFail and a back press reports onCaptureCancel. onResume and onPause start and stop the
 * camera only once preview.sdk is set.
 */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.amakeaar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.sdk.sdk.ocr.CardOcrSdk;

/**
 * Card camera screen for Builder's CwOcrConfig (card type 0/1 = ID card portrait/emblem side,
 * 2 = bank card). The OCR SDK reads the preview frames; its outcome goes to the config's callbacks
 * and the screen closes. Back cancels.
 */
public class OcrActivity extends Activity implements CardOcrSdk.ResultCallback {

    private static final String TAG = "OcrActivity";
    private CwOcrConfig config;
    /**
     * One SDK instance per screen. onDestroy releases it whether or not init succeeded.
     */
    private final CardOcrSdk sdk = new CardOcrSdk();
    private Preview preview;
    private MaskView maskView;
    /**
     * Whether the mask frame lies landscape. It starts from the screen orientation, and for bank
     * cards the change button flips it.
     */
    private boolean horizontal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = Builder.getCwOcrConfig();
        // With autoRotate the orientation follows the sensor; otherwise the screen is locked to
        // portrait, which also decides the landscape test below.
        setRequestedOrientation(config.isAutoRotate() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.fragment_cw_ocr);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        horizontal = landscape;
        preview = findViewById(R.id.cw_ocr_preview);
        maskView = findViewById(R.id.cw_ocr_maskview);
        // The layout has one back button per orientation, and only the one matching the current
        // orientation is made visible.
        View back = findViewById(landscape ? R.id.cw_ocr_back_landscape : R.id.cw_ocr_back_portrait);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> onBackPressed());
        if (config.getCardType() == 2) {
            // A bank card may be held either way: the button turns the frame.
            View change = findViewById(R.id.cw_ocr_change_card_type);
            change.setVisibility(View.VISIBLE);
            change.setOnClickListener(v -> {
                horizontal = !horizontal;
                showMask();
            });
        }
        // Runs for every card type. For bank cards the change button calls it again after flipping
        // horizontal.
        showMask();

        // A non-zero code means init failed. The code goes to onCaptureFail, whose values are
        // listed in CardCaptureCallback, and the screen closes without setting preview.sdk, so
        // onResume never starts the camera.
        int code = sdk.cwInit(this, config.getLicence());
        if (code != 0) {
            Log.e(TAG, "OCR SDK init failed: " + code);
            if (config.getCardCaptureCallback() != null) {
                config.getCardCaptureCallback().onCaptureFail(code);
            }
            finish();
            return;
        }
        // The params (card type, the config's capture score and its debug-image setting) are set
        // before preview.sdk is assigned, so no frame reaches the SDK before it is configured.
        sdk.cwSetParams(config.getCardType(), config.getCaptureScorce(), config.getSaveDebugImage());
        sdk.cwSetResultCallback(this);
        // Assigned last. From here Preview forwards frames, and onResume, which runs after
        // onCreate, starts the camera.
        preview.sdk = sdk;
    }

    /**
     * Types 0 and 1 get an ID card drawable in the current direction. Any other type is handled as
     * a bank card with no drawable (0) and only tips chosen by direction.
     */
    private void showMask() {
        int type = config.getCardType();
        if (type == 0) {
            maskView.show(horizontal ? R.drawable.cw_ocr_id_card_mask_front_hor : R.drawable.cw_ocr_id_card_mask_front,
                    R.string.cw_ocr_idcard_front_top_tips, R.string.cw_ocr_idcard_front_bottom_tips, horizontal);
        } else if (type == 1) {
            maskView.show(horizontal ? R.drawable.cw_ocr_id_card_mask_back_hor : R.drawable.cw_ocr_id_card_mask_back,
                    R.string.cw_ocr_idcard_back_top_tips, R.string.cw_ocr_idcard_back_bottom_tips, horizontal);
        } else if (horizontal) {
            maskView.show(0, R.string.cw_ocr_bankcard_hor_top_tips, R.string.cw_ocr_bankcard_hor_bottom_tips, true);
        } else {
            maskView.show(0, R.string.cw_ocr_bankcard_ver_top_tips, R.string.cw_ocr_bankcard_ver_bottom_tips, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // preview.sdk is null only when init failed, and then the screen is already finishing, so
        // the camera is never opened.
        if (preview.sdk != null) {
            preview.start();
        }
    }

    @Override
    protected void onPause() {
        if (preview.sdk != null) {
            preview.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Also runs after a failed init, since the SDK object exists from construction.
        sdk.cwRelease();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only a back press, including the on-screen back button, reports cancel. Results and init
        // failure call finish directly, so they never also report cancel.
        if (config.getCardCaptureCallback() != null) {
            config.getCardCaptureCallback().onCaptureCancel();
        }
        finish();
    }

    @Override
    public void onCardCapture(final CardInfo info) {
        // save runs on the calling thread before the post, so the file is complete before the
        // callback receives its path.
        final String path = save(info.getJpgData());
        // finish is posted together with the callback. onPause then stops the preview and
        // onDestroy releases the SDK.
        runOnUiThread(() -> {
            if (config.getCardCaptureCallback() != null) {
                config.getCardCaptureCallback().onCardCaptureCallback(info, path);
            }
            finish();
        });
    }

    @Override
    public void onIdCardRecog(final IdCardInfo info) {
        final String path = save(info.getJpgData());
        runOnUiThread(() -> {
            // ID card results go to the ID card callback, not to CardCaptureCallback. If that
            // callback is null the screen still closes without reporting.
            if (config.getIdCardOcrResultCallback() != null) {
                config.getIdCardOcrResultCallback().onIDCardOcrDetFinished(info, path);
            }
            finish();
        });
    }

    @Override
    public void onBankCardRecog(final BankCardInfo info) {
        final String path = save(info.getJpgData());
        runOnUiThread(() -> {
            // Bank card results go only to the bank callback. The screen closes whether or not one
            // is set.
            if (config.getBankOcrResultCallback() != null) {
                config.getBankOcrResultCallback().onBankOcrDetFinished(info, path);
            }
            finish();
        });
    }

    /**
     * Writes the card's JPEG to the config's save path plus ".jpg"; "" when saving is off or fails.
     */
    private String save(byte[] jpg) {
        if (TextUtils.isEmpty(config.getSaveRecogImage())) {
            return "";
        }
        // Example: a save path of dir/card gives dir/card.jpg. The name is the same for every
        // capture, so a later capture overwrites the earlier file.
        File file = new File(config.getSaveRecogImage() + ".jpg");
        // The mkdirs result is ignored. If the folder cannot be made, opening the stream throws
        // and "" is returned.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpg);
            return file.getPath();
        } catch (IOException e) {
            Log.e(TAG, "saving the card image failed", e);
            return "";
        }
    }

    /** The camera preview; its frames go to the SDK once it is ready. */
    public static class Preview extends CwCameraView {
        /**
         * Package-private so that OcrActivity can set it after a successful init. While it is
         * null, frames are dropped.
         */
        CardOcrSdk sdk;

        public Preview(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onPreviewCallback(byte[] yuv, int width, int height, int format, int angle, int mirror) {
            // Frames that arrive before a successful init are ignored, never queued.
            if (sdk != null) {
                sdk.cwPushFrame(yuv, width, height, format, angle, mirror);
            }
        }
    }

    /** Dims the preview around a card frame and shows the card type's mask and tips. */
    public static class MaskView extends View {
        /**
         * One Paint is shared by the border (stroke) and the tips (fill), and onDraw sets its
         * style before each use.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect frame = new Rect();
        private Drawable mask;
        private String topTips;
        private String bottomTips;
        private boolean horizontal;

        public MaskView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setTextAlign(Paint.Align.CENTER);
            // 18 sp converted to pixels with scaledDensity, so the tips follow the user's font
            // size setting.
            paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
            paint.setStrokeWidth(4);
        }

        void show(int maskRes, int topRes, int bottomRes, boolean horizontal) {
            // maskRes 0 means no drawable, so a bank card gets only the border and the tips.
            mask = maskRes == 0 ? null : getResources().getDrawable(maskRes);
            topTips = getResources().getString(topRes);
            bottomTips = getResources().getString(bottomRes);
            this.horizontal = horizontal;
            // The two tips also serve as the view's accessibility description.
            setContentDescription(topTips + "\n" + bottomTips);
            // Schedules onDraw, which rebuilds the frame from the new direction.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An ID-1 card (85.6 x 54 mm), at most 85% of the width and 60% of the height.
            float ratio = horizontal ? 85.6f / 54f : 54f / 85.6f;
            // Example on a 1080 x 1920 view. Horizontal: ratio ≈ 1.585, min(918, 1152 × 1.585 ≈
            // 1826) gives w = 918, h = 579. Portrait: ratio ≈ 0.631, min(918, 1152 × 0.631 ≈ 726)
            // gives w = 726, h = 1150.
            int w = (int) Math.min(getWidth() * 0.85f, getHeight() * 0.6f * ratio);
            int h = (int) (w / ratio);
            // Centres the frame. Integer halving can leave it one pixel off centre.
            frame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.save();
            // DIFFERENCE clips the frame out, so the black fill at 0x99 alpha (about 60%) dims
            // only the area around the card.
            canvas.clipRect(frame, Region.Op.DIFFERENCE);
            canvas.drawColor(0x99000000);
            canvas.restore();
            if (mask != null) {
                mask.setBounds(frame);
                mask.draw(canvas);
            }
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(frame, paint);
            paint.setStyle(Paint.Style.FILL);
            // drawText positions by baseline. The top tip sits one text height above the frame,
            // and the bottom tip two text heights below it, so its glyphs clear the border.
            canvas.drawText(topTips, frame.centerX(), frame.top - paint.getTextSize(), paint);
            canvas.drawText(bottomTips, frame.centerX(), frame.bottom + 2 * paint.getTextSize(), paint);
        }
    }
}
