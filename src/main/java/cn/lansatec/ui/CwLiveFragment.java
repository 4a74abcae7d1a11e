/*
 * Drives the on-screen side of a face liveness check. It lays out the camera preview, a square
 * mask and a bottom tips panel. It reacts to callbacks from the base liveness fragment by swapping
 * tip images and text, playing voice prompts, moving a countdown ring and showing a spinner during
 * the hack check. Action codes 1, 2, 4, 8 and 16 pick matching prompts in updateStepView,
 * updateTipsView and startTipsVoice, so a new action has to be added to all three.
 * isPlayedAgainVoice is shared state: updateStepView clears it for each new step and
 * updateProgressBar sets it after the single late reminder.
 */
package cn.lansatec.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.lansatec.libproject.LiveResultActivity;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.libproject.progresshud.CwProgressHUD;
import cn.lansatec.libproject.view.RoundProgressBarWidthNumber;
import cn.lansatec.util.UiUtil;
import cn.lansatec.util.VoiceUtil;

import com.example.amakeaar.R;

/**
 * The view fields are only assigned in initView, so every callback below assumes onCreateView has
 * already run.
 */
public class CwLiveFragment extends CwBaseLiveFragment {
    private ImageView previewMaskView;
    private RelativeLayout bottomLayout;
    private ImageSwitcher tipsImageSwitcher;
    private TextSwitcher tipsTextSwitcher;
    private RoundProgressBarWidthNumber timeOutProgressBar;
    private AnimationDrawable actionAnimation;
    private CwProgressHUD processDialog;

    /**
     * True once the low-time reminder has played for the current step; updateStepView resets it so
     * each step gets at most one reminder.
     */
    private boolean isPlayedAgainVoice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View rootView = inflater.inflate(R.layout.fragment_cw_live, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityRestart() {
        super.onActivityRestart();
        // After the base handling, the restart is reported to the caller with the RESTART_LIVE
        // code.
        doCallback(true, false, false, CwLiveCode.RESTART_LIVE, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // actionAnimation is null until a step has shown an animated drawable; stopping it here
        // keeps the last step's animation from running on after its view is gone.
        if (actionAnimation != null && actionAnimation.isRunning()) {
            actionAnimation.stop();
        }
    }

    private void initView(View rootView) {
        // cwCameraView is a field inherited from the base class, and adjustPreviewView and the
        // facing set-up below both use it.
        cwCameraView = rootView.findViewById(R.id.cw_live_preview_view);
        previewMaskView = rootView.findViewById(R.id.cw_live_mask_view);
        bottomLayout = rootView.findViewById(R.id.cw_live_bottom_layout);
        tipsImageSwitcher = rootView.findViewById(R.id.cw_live_tips_imageswitch);
        tipsTextSwitcher = rootView.findViewById(R.id.cw_live_tips_textswitcher);
        timeOutProgressBar = rootView.findViewById(R.id.cw_live_timeout_progress);
        // Both switchers need a factory before setImageResource or setText is called; the switcher
        // calls it to build the two child views it alternates between.
        tipsImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imgView = new ImageView(getContext());
                // Full width and a fixed height of 120 dp, converted to pixels.
                imgView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.dip2px(120)));
                return imgView;
            }
        });
        tipsTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return textView;
            }
        });

        // The spinner label is chosen once here from isFrontHack, so a later config change does
        // not update it; showHackDialog and dismissHackDialog show and hide this instance.
        processDialog = CwProgressHUD.create(getContext())
                .setStyle(CwProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(mConfig.isFrontHack() ? R.string.cw_live_tips_front_live : R.string.cw_live_tips_server_live))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // The action-bar back image goes through onBackPressed, so it also reports the cancel to
        // the front-detect callback.
        rootView.findViewById(R.id.cw_action_bar_left_image).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });

        // Only a facing of 0 is passed to the camera view; any other value leaves the view's own
        // default facing in place.
        int cameraFacing = mConfig.getFacing();
        if (cameraFacing == 0) {
            cwCameraView.setFacing(cameraFacing);
        }
    }

    /**
     * Sizes the preview, mask and tips panel from the screen size in point and the camera preview
     * size, after the base class has made its own adjustment. For ROTATION_180 the three are
     * placed side by side; otherwise they stack below the action bar. The mask is always a square
     * whose side is point.y or point.x respectively.
     */
    @Override
    public void adjustPreviewView(Size previewSize, Point point, int rotation) {
        super.adjustPreviewView(previewSize, point, rotation);
        if (rotation == Surface.ROTATION_180) {
            // Height fills point.y and width is scaled by the preview's width-to-height ratio: for
            // point.y 1080 and a 640x480 preview the width is 1080*640/480 = 1440. The 1.0 factor
            // makes the maths floating point before the cast.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (point.y * 1.0 * previewSize.getWidth() / previewSize.getHeight()), point.y);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cwCameraView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lpmask = new RelativeLayout.LayoutParams(point.y, point.y);
            lpmask.addRule(RelativeLayout.ALIGN_LEFT, R.id.cw_live_preview_view);
            previewMaskView.setLayoutParams(lpmask);

            previewMaskView.setImageResource(R.drawable.cw_live_mask);
            // A width of 0 combined with ALIGN_PARENT_RIGHT and RIGHT_OF the mask stretches the
            // panel over the width left to the right of the mask.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(0, point.y);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rllp.addRule(RelativeLayout.RIGHT_OF, R.id.cw_live_mask_view);
            bottomLayout.setLayoutParams(rllp);

        } else {
            // Width fills point.x and height is point.x times width over height: point.x 1080 with
            // a 640x480 preview gives 1440 px, taller than the 1080 px square mask below the
            // action bar.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(point.x, (int) (point.x * 1.0 * previewSize.getWidth() / previewSize.getHeight()));
            layoutParams.addRule(RelativeLayout.BELOW, R.id.cw_action_bar);
            cwCameraView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lpmask = new RelativeLayout.LayoutParams(point.x, point.x);
            lpmask.addRule(RelativeLayout.BELOW, R.id.cw_action_bar);
            previewMaskView.setLayoutParams(lpmask);

            previewMaskView.setImageResource(R.drawable.cw_live_mask);
            // A height of 0 with BELOW the mask and ALIGN_PARENT_BOTTOM makes the panel span from
            // the mask's bottom edge to the bottom of the parent.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(point.x, 0);
            rllp.addRule(RelativeLayout.BELOW, R.id.cw_live_mask_view);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(rllp);
        }
    }

    /**
     * No dialog is shown here; the timeout goes straight to the caller as TIME_OUT.
     */
    @Override
    public void showTimeOutDialog() {
        doCallback(true, false, false, CwLiveCode.TIME_OUT, null);
    }

    /**
     * The ring shows the remaining time directly, on the scale set by setMaxProgress. Once
     * remainTime drops to 3 or below and sound is on, one reminder plays per step. For example,
     * during action 8 at remainTime 3 the again prompt plays, and the flag then blocks it at 2 and
     * 1. Action 16 gets its own open-widely prompt instead.
     */
    @Override
    protected void updateProgressBar(int remainTime) {
        super.updateProgressBar(remainTime);
        timeOutProgressBar.setProgress(remainTime);

        if (remainTime <= 3 && !isPlayedAgainVoice && mConfig.isPlaySound()) {
            int currentAction = getCurrentAction();
            // no reminder while still in the ready step
            if (currentAction == 1) {
                return;
            }

            // The flag is set before playing, so later ticks in this step skip the reminder
            // whatever the playback does.
            isPlayedAgainVoice = true;
            if (currentAction == 16) {
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_open_widely);
            } else {
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_again);
            }
        }
    }

    @Override
    protected void setMaxProgress(int max) {
        super.setMaxProgress(max);
        timeOutProgressBar.setMax(max);
    }

    /**
     * state goes straight to setVisibility, so callers pass a View visibility constant such as
     * View.GONE.
     */
    @Override
    protected void dismissProgress(int state) {
        timeOutProgressBar.setVisibility(state);
    }

    /**
     * Runs on each step change: clears the reminder flag so the new step can get its own reminder,
     * then shows the step's text and image.
     */
    @Override
    protected void updateStepView(int action) {
        super.updateStepView(action);
        isPlayedAgainVoice = false;
        // The view is taken before setImageResource, which loads the new image into the switcher's
        // next view and then shows it, so this reference is the view now on screen.
        ImageView imageView = (ImageView) tipsImageSwitcher.getNextView();
        switch (action) {
            case 1:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_ready));
                tipsImageSwitcher.setImageResource(R.drawable.cw_live_head);
                break;
            case 2:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_left));
                tipsImageSwitcher.setImageResource(R.drawable.cw_live_head_left_anim);
                break;
            case 4:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_right));
                tipsImageSwitcher.setImageResource(R.drawable.cw_live_head_right_anim);
                break;
            case 8:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_blink_eye));
                tipsImageSwitcher.setImageResource(R.drawable.cw_live_eye_anim);
                break;
            case 16:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_open_mouth));
                tipsImageSwitcher.setImageResource(R.drawable.cw_live_mouth_anim);
                break;
            default:
                break;
        }
        // Only animated drawables get started. If the shown drawable is not an AnimationDrawable
        // or is null, the cast or start throws and is ignored, leaving a still image.
        // actionAnimation keeps the last one so onDestroyView can stop it.
        try {
            actionAnimation = (AnimationDrawable) imageView.getDrawable();
            actionAnimation.start();
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the tip text in place with setCurrentText, which skips the switcher's change
     * animation. remindCode 0 restores the current action's prompt. Codes 4 and 8 both show the
     * not-centred hint, and 9 shows the ready prompt. Unlisted codes leave the text as it is.
     */
    @Override
    protected void updateTipsView(int remindCode, int currentAction) {
        switch (remindCode) {
            case 0:
                switch (currentAction) {
                    case 1:
                        tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_ready));
                        break;
                    case 2:
                        tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_head_left));
                        break;
                    case 4:
                        tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_head_right));
                        break;
                    case 8:
                        tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_blink_eye));
                        break;
                    case 16:
                        tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_open_mouth));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_too_far));
                break;
            case 3:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_too_close));
                break;
            case 4:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_not_center));
                break;
            case 5:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_not_stable));
                break;
            case 6:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_too_dark));
                break;
            case 7:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_too_bright));
                break;
            case 8:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_not_center));
                break;
            case 9:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_ready));
                break;
            case 10:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_occlusion));
                break;
            case 15:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_balck_glass));
                break;
            case 16:
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_mask));
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the base class and does nothing when sound is off. Codes 1, 2, 4, 8 and 16 match
     * the step prompts in updateStepView. Code 6 plays the good prompt except while action 1 is
     * current.
     */
    @Override
    protected void startTipsVoice(int faceState) {
        super.startTipsVoice(faceState);
        if (!mConfig.isPlaySound()) {
            return;
        }

        switch (faceState) {
            case 1:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_main);
                break;
            case 2:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_left);
                break;
            case 4:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_right);
                break;
            case 8:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_eye);
                break;
            case 16:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_mouth);
                break;
            case 6:
                if (getCurrentAction() != 1) {
                    VoiceUtil.playVoice(getContext(), R.raw.lansatec_good);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void stopTipsVoice() {
        // Stops whatever VoiceUtil is playing, including a low-time reminder.
        super.stopTipsVoice();
        VoiceUtil.stopVoice();
    }

    /**
     * processDialog is built in initView, so this only works after onCreateView has run.
     */
    @Override
    protected void showHackDialog() {
        super.showHackDialog();
        processDialog.show();
    }

    @Override
    protected void dismissHackDialog() {
        super.dismissHackDialog();
        // Dismissing only when it is showing lets this be called even when no hack dialog is up.
        if (processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    /**
     * After the base handling, tells the front-detect callback, when one is configured, that the
     * user cancelled, using LIVE_CANCEL.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mConfig.getFrontDetectCallback() != null) {
            mConfig.getFrontDetectCallback().onLivenessCancel(CwLiveCode.LIVE_CANCEL);
        }
    }

    /**
     * Every path that has an activity finishes it. The result page is opened first only when the
     * config asks to show it for this outcome, with separate switches for success and for every
     * non-success code. With a null activity nothing happens.
     */
    @Override
    protected void start2ResultPage(int resultType) {
        super.start2ResultPage(resultType);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 618 is the success result
        if (resultType == CwLiveCode.SUCCESS && !mConfig.isShowSuccessResultPage()) {
            activity.finish();
        } else if (resultType != CwLiveCode.SUCCESS && !mConfig.isShowFailResultPage()) {
            activity.finish();
        } else {
            LiveResultActivity.start2LiveFrontResultActivity(activity, resultType, mConfig.isFrontHack());
            activity.finish();
        }
    }

}
