/*
 * Drives the face liveness module the way a page does, from a Weex instance on a Robolectric
 * FragmentActivity. It follows the screens the module starts, LiveStartActivity and then
 * LiveActivity, and collects every JSCallback answer in answers. grant pre-grants camera and
 * storage, and open checks and launches the activity the previous one started. holdSdk parks a
 * task on ThreadManager until the latch is released in the @After method, which keeps the licence
 * check pending. Sessions are fed frames by hand through the preview's onFaceDetect, with real
 * sleeps between them.
 */
package tech.belnevex.core.weexsupport.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.TextView;

import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.camera.preview.FaceTrackPreview;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.util.ThreadManager;

import com.alibaba.fastjson.JSON;
import com.example.amakeaar.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.yanzhenjie.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The face module called as a page calls it: the Weex host's part is an instance on an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WXLansaTecFaceModuleTest {
    /**
     * Callback payloads in arrival order; assertions compare their toString or parse the JSON
     * strings.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Each invoke argument is appended to answers.
     */
    private final JSCallback callback = answers::add;
    /**
     * One-shot latch counted down once in releaseSdk; every task parked by holdSdk waits on it.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    private Activity page;
    private WXLansaTecFaceModule module;

    @Before
    public void setUp() {
        page = Robolectric.setupActivity(FragmentActivity.class);
        // The module is looked up by its registered name on a fresh instance tied to the page.
        module = (WXLansaTecFaceModule) new WXSDKInstance(page).getModule("WXLansaTecFaceModule");
    }

    private void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen is opened once;
     * the intent's target is checked before the activity is built and run through setup.
     */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Holds the SDK's set-up thread, so the licence check has not answered yet. */
    private void holdSdk() {
        // The parked task waits with no timeout; if it is interrupted, the exception is swallowed
        // and the task ends.
        ThreadManager.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
    }

    @After
    public void releaseSdk() {
        // Counting down a latch already at zero does nothing, so tests that never called holdSdk
        // are unaffected.
        hold.countDown();
    }

    private void idleUntilAnswered() throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds. It sleeps before idling so work posted
        // from background threads has reached the main looper, and it stops at the first answer.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** setLicence, startAliveCheck, start button, capture screen, the stand-in refuses the licence. */
    @Test
    public void checkEndsAtTheLicenceRefusal() throws Exception {
        grant();
        // The licence is given before the check starts; with permissions pre-granted, the start
        // screen is launched directly.
        module.setLicence("licence");
        module.startAliveCheck(callback);
        LiveStartActivity start = open(page, LiveStartActivity.class);
        // The start button finishes the start screen and launches LiveActivity, which shows the
        // preview and mask views.
        start.findViewById(R.id.cw_start_live_button).performClick();
        assertTrue(start.isFinishing());
        LiveActivity live = open(start, LiveActivity.class);
        assertTrue(live.findViewById(R.id.cw_live_preview_view) instanceof FaceTrackPreview);
        assertTrue(live.findViewById(R.id.cw_live_mask_view).isShown());

        // With no task held, the licence check runs and refuses, giving one answer with code 714.
        idleUntilAnswered();
        assertEquals("[{\"errorCode\":714,\"errorMsg\":\"SDK初始化失败_授权码失败\"}]", answers.toString());
        assertTrue(live.isFinishing());
        // After the refusal, LiveActivity starts nothing further.
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void cancelAnswersTheScreensCode() {
        // The SDK is held first, so no refusal closes the screens while the cancel paths are
        // tested.
        holdSdk();
        grant();
        module.setLicence("licence");
        module.startAliveCheck(callback);
        LiveStartActivity start = open(page, LiveStartActivity.class);
        // Back on the start screen gives answer 711.
        start.onBackPressed();
        assertTrue(start.isFinishing());

        // A second check, with the count passed as the string "2", starts a new start screen from
        // the same page.
        module.startAliveCheckWithLiveCount("2", callback);
        start = open(page, LiveStartActivity.class);
        start.findViewById(R.id.cw_start_live_button).performClick();
        LiveActivity live = open(start, LiveActivity.class);
        // The action-bar back image on the live screen finishes it with answer 712, after the
        // earlier 711 in the same list.
        live.findViewById(R.id.cw_action_bar_left_image).performClick();
        assertTrue(live.isFinishing());
        assertEquals("[{\"errorCode\":711,\"errorMsg\":\"准备页面取消检测\"}, {\"errorCode\":712,\"errorMsg\":\"动作页面取消检测\"}]", answers.toString());
    }

    @Test
    public void noLicenceStartsNothingAndDeniedPermissionAnswersEmpty() {
        // An empty licence makes startAliveCheck start nothing and answer nothing.
        module.setLicence("");
        module.startAliveCheck(callback);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(answers.isEmpty());

        module.setLicence("licence");
        module.startAliveCheck(callback);
        // With nothing granted, the module goes through PermissionActivity, and the intent carries
        // the permissions to ask for under KEY_INPUT_PERMISSIONS.
        Intent ask = shadowOf(page).getNextStartedActivity();
        Activity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] permissions = ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        // Only the first permission is denied; the two zeros are PERMISSION_GRANTED.
        asking.onRequestPermissionsResult(100, permissions, new int[] {PackageManager.PERMISSION_DENIED, 0, 0});
        // denied for good (no rationale to show): the settings advice, then the answer
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The answer is posted to the main thread; after idling it is a single empty string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals("", answers.get(0));
    }

    /** Behind the check: a session whose licence check is held, started as the SDK's init would end. */
    private FaceTrackPreview startSession() {
        holdSdk();
        grant();
        module.setLicence("licence");
        module.startAliveCheckWithLiveCount("1", callback);
        LiveStartActivity start = open(page, LiveStartActivity.class);
        start.findViewById(R.id.cw_start_live_button).performClick();
        LiveActivity live = open(start, LiveActivity.class);
        ((CwBaseLiveFragment) live.getSupportFragmentManager().findFragmentById(R.id.cwFragmentLayout)).initResult(0);
        // initResult(0) on the fragment in cwFragmentLayout takes the place of the held init, and
        // this idle runs what that posts before the preview is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return live.findViewById(R.id.cw_live_preview_view);
    }

    /** One frame as the SDK reports it (a good face, the given error code), then the wait until the next. */
    private static void frame(FaceTrackPreview preview, int errorCode, long millisAfter) throws InterruptedException {
        // Face height 200 and quality 0.9, 0.95 and 0.1 are the values that come back in the
        // decoded answer of the success test.
        FaceInfo face = new FaceInfo(new FaceInfo.FaceRect(200), new FaceInfo.FaceQuality(0.9f, 0.95f, 0.1f));
        // A 640x480 frame with an empty data array; only the error code and the face vary between
        // calls.
        preview.onFaceDetect(errorCode, 0, 1, new FaceInfo[] {face}, new FaceDetectFrame(new byte[0], 0, 640, 480, 0, 5, 0, 2, 8, 5));
        shadowOf(Looper.getMainLooper()).idle();
        // A real sleep, so wall-clock time passes between frames for the session's timed steps.
        Thread.sleep(millisAfter);
    }

    @Test
    public void sdkFramesAlonePassTheSessionAndAnswerBase64() throws Exception {
        FaceTrackPreview preview = startSession();
        // the good face ends the ready step; -7 only keeps the action step going
        frame(preview, -7, 2100);
        // over two seconds of clean frames pass the action step; the final check runs behind the dialog
        frame(preview, 0, 0);
        // After the first round, the progress dialog shows its label and no answer has been sent
        // yet.
        assertEquals("正在检测", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answers.isEmpty());

        // A second round of a -7 frame, a 2.1 s wait and a clean frame ends the session with one
        // answer.
        frame(preview, -7, 2100);
        frame(preview, 0, 0);
        // The answer is a JSON string whose base64 field decodes to UTF-8 JSON of the face's
        // height and quality values.
        String params = new String(Base64.decode(JSON.parseObject((String) answers.get(0)).getString("base64"), Base64.DEFAULT), "UTF-8");
        assertEquals("{\"height\":200,\"confidence\":0.9,\"clarity\":0.95,\"occlusion\":0.1}", params);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The session also stores face_result 1 in the cw_live preferences of the page's context.
        assertEquals(1, page.getSharedPreferences("cw_live", 0).getInt("face_result", 0));
    }

    @Test
    public void sdkFailureResultEndsTheSessionWithItsCode() throws Exception {
        FaceTrackPreview preview = startSession();
        // the camera is open: the preview keeps the aspect of the size it chose
        Size size = preview.getPreviewSize();
        assertEquals(preview.getLayoutParams().width * size.getWidth() / size.getHeight(), preview.getLayoutParams().height);
        // A frame carrying CwLiveCode.FAIL ends the session at once with answer 706.
        frame(preview, CwLiveCode.FAIL, 0);
        assertEquals("[{\"errorCode\":706,\"errorMsg\":\"活体验证失败\"}]", answers.toString());
    }
}
