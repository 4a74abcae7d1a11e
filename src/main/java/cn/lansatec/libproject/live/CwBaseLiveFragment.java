/*
 * Drives the session on the main thread. Preview reports are posted to a main-looper handler,
 * which also runs the one-second countdown, so the session fields are only touched from that
 * thread. initResult loads the action list, nextStep advances the step and arms the countdown, and
 * faceCountChange and faceStatus move steps on. doCallback and endSession stop everything and set
 * ended, so posts that arrive later are ignored. Subclasses must set cwCameraView before
 * onViewCreated and call super.onCreateView to get mConfig.
 */
package cn.lansatec.libproject.live;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.camera.preview.FaceTrackPreview;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Runs a liveness session on the preview the subclass puts in {@link #cwCameraView}: the licence
 * goes to the preview, then the steps of {@link CwLiveConfig#getRandomActionList()} (1 = ready)
 * each with its stage timeout, then the final check behind the hack dialog. The ready step ends
 * when the preview sees a good face; every other step, and the final check, pass with the SDK's
 * {@link CwLiveCode#SUCCESS}, and a failure result (700 to 708) ends the session with its code.
 * Once the camera is open the subclass lays out the preview, and it draws the session through the
 * hooks.
 */
public class CwBaseLiveFragment extends CwBaseFragment implements FaceTrackPreview.FaceTrackCallback {
    protected CwLiveConfig mConfig;
    protected CwCameraView cwCameraView;

    /**
     * Every post and the countdown go through this handler, so endSession can cancel them all with
     * one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Integer> actionList;
    /**
     * Index into actionList. It is -1 before the first nextStep, which pre-increments it to 0.
     */
    private int step = -1;
    /**
     * Starts at 1 (ready) so that the ready rules apply until updateStepView records the real
     * step.
     */
    private int currentAction = 1;
    /**
     * Seconds left in the current step's countdown.
     */
    private int remainTime;
    /**
     * Set once every step is done. From then on, face-count reports are ignored and a SUCCESS
     * status ends the session as a pass.
     */
    private boolean finalCheck;
    /**
     * The last face reported as FACE_ENTRY. Its measures go into LiveInfo.
     */
    private FaceInfo bestFace;
    /**
     * Set by endSession and checked by every posted runnable and by doCallback, so the session
     * ends only once.
     */
    private boolean ended;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing. With a timeout of 3, the bar shows 3 when armed and then
            // 2, 1, 0 after one, two and three seconds, when it times out.
            updateProgressBar(--remainTime);
            if (remainTime > 0) {
                handler.postDelayed(this, 1000);
            } else {
                stopTipsVoice();
                // The default showTimeOutDialog reports TIME_OUT through doCallback, which ends
                // the session.
                showTimeOutDialog();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses override this to inflate their view and set cwCameraView, calling super so
        // that mConfig is read from Builder.
        mConfig = Builder.getCwLiveConfig();
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a FaceTrackPreview no callbacks arrive and the session never starts.
        if (cwCameraView instanceof FaceTrackPreview) {
            FaceTrackPreview preview = (FaceTrackPreview) cwCameraView;
            preview.setFaceTrackCallback(this);
            // The preview size is known only once the camera is open, so the layout waits for this
            // listener.
            preview.setOnCameraOpenedListener(new Runnable() {
                @Override
                public void run() {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point screen = new Point();
                    display.getSize(screen);
                    adjustPreviewView(cwCameraView.getPreviewSize(), screen, display.getRotation());
                }
            });
            // Set after the track callback is attached. The session then begins in initResult.
            preview.setLicence(mConfig.getLicence());
        }
    }

    /**
     * Called when the host activity comes back from the background.
     */
    public void onActivityRestart() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the session without any callback, so leaving the screen stops the timers and voice
        // and detaches from the preview.
        endSession();
    }

    /**
     * Lays the views out for the preview size, the screen size and the display rotation.
     */
    public void adjustPreviewView(Size previewSize, Point point, int rotation) {
    }

    public void showTimeOutDialog() {
        // true opens the result page with TIME_OUT as its code.
        doCallback(true, false, false, CwLiveCode.TIME_OUT, null);
    }

    protected void updateProgressBar(int remainTime) {
    }

    protected void setMaxProgress(int max) {
    }

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the countdown.
     */
    protected void dismissProgress(int visibility) {
    }

    /**
     * Subclasses that override this must call super, or currentAction goes stale and the ready and
     * step checks use the wrong action.
     */
    protected void updateStepView(int action) {
        currentAction = action;
    }

    /**
     * Shows a tip for the face the preview sees: 0 = the current step's prompt, 2 = too far,
     * 4 = not in the frame, 5 = not stable.
     */
    protected void updateTipsView(int remindCode, int currentAction) {
    }

    protected void startTipsVoice(int faceState) {
    }

    protected void stopTipsVoice() {
    }

    protected void showHackDialog() {
    }

    protected void dismissHackDialog() {
    }

    protected void start2ResultPage(int resultType) {
    }

    public int getCurrentAction() {
        return currentAction;
    }

    @Override
    public void onBackPressed() {
        // Ends the session before finishing so that no countdown or late post fires into a closing
        // screen. No FrontDetectCallback method is called on back.
        endSession();
        super.onBackPressed();
    }

    /**
     * Ends the session once: tells the caller ({@code success} with {@code info}, else the code),
     * closes the hack dialog after the final check and, with {@code showResult}, opens the result
     * page.
     */
    protected void doCallback(boolean showResult, boolean success, boolean afterFinalCheck, int code, LiveInfo info) {
        // A second end, such as a failure status arriving after a timeout, is ignored.
        if (ended) {
            return;
        }
        // Stopped before notifying, so nothing the session posted runs after the caller is told.
        endSession();
        if (afterFinalCheck) {
            dismissHackDialog();
        }
        FrontDetectCallback callback = mConfig.getFrontDetectCallback();
        if (callback != null) {
            if (success) {
                callback.onLivenessSuccess(info);
            } else {
                callback.onLivenessFail(code);
            }
        }
        if (showResult) {
            // The result page gets SUCCESS on a pass and the failure code otherwise.
            start2ResultPage(code);
        }
    }

    private void endSession() {
        ended = true;
        // null removes every pending post, including countDown and queued preview reports.
        handler.removeCallbacksAndMessages(null);
        stopTipsVoice();
        if (cwCameraView instanceof FaceTrackPreview) {
            ((FaceTrackPreview) cwCameraView).setFaceTrackCallback(null);
        }
    }

    private void nextStep() {
        // Cancels the previous step's countdown so that only one countdown runs at a time.
        handler.removeCallbacks(countDown);
        stopTipsVoice();
        // Example with the list [1, 3]: the first call runs step 0 (ready), the second step 1, and
        // the third reaches 2 >= 2 and starts the final check.
        if (++step >= actionList.size()) {
            // every step done: the SDK's final check runs behind the dialog
            finalCheck = true;
            dismissProgress(View.GONE);
            // Voice code 6 is played only here, when the final check starts.
            startTipsVoice(6);
            showHackDialog();
            return;
        }
        int action = actionList.get(step);
        updateStepView(action);
        startTipsVoice(action);
        // Ready (1) uses the prepare timeout and every other action uses the action timeout, both
        // in seconds because countDown ticks once a second.
        int timeout = action == 1 ? mConfig.getPrepareStageTimeout() : mConfig.getActionStageTimeout();
        // Zero or negative means no limit: the bar is hidden, no countdown is armed and the step
        // waits for the preview as long as it takes.
        if (timeout <= 0) {
            dismissProgress(View.GONE);
            return;
        }
        dismissProgress(View.VISIBLE);
        setMaxProgress(timeout);
        remainTime = timeout;
        updateProgressBar(remainTime);
        // The first tick comes after one second, and countDown then reposts itself.
        handler.postDelayed(countDown, 1000);
    }

    // The preview reports on its own threads; the session runs on the main thread.

    @Override
    public void initResult(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                // Any non-zero init code is reported as INIT_FAIL with the result page, and the
                // preview's own code is not passed on.
                if (code != 0) {
                    doCallback(true, false, false, CwLiveCode.INIT_FAIL, null);
                    return;
                }
                // Read once at init, so this session uses whatever order the config returns now.
                actionList = mConfig.getRandomActionList();
                nextStep();
            }
        });
    }

    @Override
    public void faceCountChange(final FaceInfo face, final int number, FaceDetectFrame frame, final int newCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing to do before init, after the end, or during the final check, where only
                // faceStatus counts.
                if (ended || actionList == null || finalCheck) {
                    return;
                }
                if (newCount == FaceTrackPreview.FACE_ENTRY) {
                    // Each entry replaces bestFace, so LiveInfo uses the latest good face, not the
                    // first.
                    bestFace = face;
                    updateTipsView(0, currentAction);
                    // Only the ready step advances on a face entry. Action steps wait for a
                    // SUCCESS status.
                    if (currentAction == 1) {
                        nextStep();
                    }
                } else if (newCount == FaceTrackPreview.FACE_QUALITY_TOO_LOW) {
                    // Low quality: a face rect under 160 high counts as too far (2), and anything
                    // else as unstable (5).
                    updateTipsView(face.getRect().getHeight() < 160 ? 2 : 5, currentAction);
                } else {
                    // Any other count report shows tip 4 when no face is seen, and otherwise the
                    // current prompt (0).
                    updateTipsView(number == 0 ? 4 : 0, currentAction);
                }
            }
        });
    }

    @Override
    public void faceStatus(final int status, FaceDetectFrame frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ended || actionList == null) {
                    return;
                }
                // During the ready step a SUCCESS status is ignored, because that step moves on
                // only through FACE_ENTRY.
                if (status == CwLiveCode.SUCCESS) {
                    if (finalCheck) {
                        doCallback(true, true, true, status, liveInfo());
                    } else if (currentAction != 1) {
                        nextStep();
                    }
                } else if (status >= CwLiveCode.NO_FACE && status <= CwLiveCode.OTHER_ATTACK) {
                    doCallback(true, false, finalCheck, status, null);
                }
                // any other code the SDK reports per frame (e.g. -7) keeps the step and its countdown going
            }
        });
    }

    /**
     * The face params of the last good face the preview saw, encoded by the config's encoder.
     */
    private LiveInfo liveInfo() {
        // When no FACE_ENTRY was ever reported, LiveInfo carries null params and the encoder is
        // not called.
        if (bestFace == null) {
            return new LiveInfo(null);
        }
        // JSONObject(true) keeps insertion order, so the keys always come out as height,
        // confidence, clarity, occlusion.
        String params = new JSONObject(true)
                .fluentPut("height", bestFace.getRect().getHeight())
                .fluentPut("confidence", bestFace.getQuality().getConfidence())
                .fluentPut("clarity", bestFace.getQuality().getClarity())
                .fluentPut("occlusion", bestFace.getQuality().getOcclusion())
                .toJSONString();
        // The UTF-8 bytes of the JSON go through the config's IEnc. With Base64Enc, for example,
        // the result is a single-line Base64 string.
        return new LiveInfo(mConfig.getFaceParamsEnc().enc(params.getBytes(StandardCharsets.UTF_8)));
    }
}
