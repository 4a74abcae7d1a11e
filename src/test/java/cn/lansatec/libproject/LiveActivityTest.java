/*
 * Robolectric tests drive the liveness screens the way a host app does: start screen, liveness
 * screen and result screen, each built from the intent the previous one started. Failures reach
 * the tests through callback, which only records error codes in fails. The step test replaces the
 * SDK's answers with direct calls to the session fragment's callbacks and moves time with the main
 * looper, checking the tips, the countdown and the timeout result.
 */
package cn.lansatec.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.camera.preview.FaceTrackPreview;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.libproject.view.RoundProgressBarWidthNumber;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.util.ThreadManager;

import com.example.amakeaar.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The liveness screens as a library caller starts them (result pages on).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * Every code passed to onLivenessFail, in order; tests compare the whole list, so an extra
     * report also fails them.
     */
    private final List<Integer> fails = new ArrayList<>();
    private final FrontDetectCallback callback = new FrontDetectCallback() {
        @Override
        public void onLivenessSuccess(LiveInfo info) {
        }

        @Override
        public void onLivenessFail(int errorCode) {
            fails.add(errorCode);
        }

        @Override
        public void onLivenessCancel(int resultCode) {
        }
    };

    /**
     * Takes the activity that from started, checks its class, and builds it from the same intent
     * up to resumed; each started intent can be taken only once.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Both texts of the switcher (Robolectric's switcher keeps its own idea of the shown one). */
    private static String shown(TextSwitcher tips) {
        return ((TextView) tips.getChildAt(0)).getText() + "|" + ((TextView) tips.getChildAt(1)).getText();
    }

    @Test
    public void refusalShowsTheInitErrorResult() throws Exception {
        Activity caller = Robolectric.setupActivity(FragmentActivity.class);
        // The SDK answers this licence with INIT_FAIL, as asserted below.
        new CwLiveConfig().licence("licence").frontDetectCallback(callback).startActivty(caller, LiveStartActivity.class);
        LiveStartActivity start = open(caller, LiveStartActivity.class);
        start.findViewById(R.id.cw_start_live_button).performClick();
        LiveActivity live = open(start, LiveActivity.class);
        // The answer arrives off the main thread, so the test sleeps and drains the main looper
        // until a failure arrives or 100 rounds of 20 ms, about 2 s, have passed.
        for (int i = 0; i < 100 && fails.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one failure, INIT_FAIL, and the liveness screen closes itself.
        assertEquals(Arrays.asList(CwLiveCode.INIT_FAIL), fails);
        assertTrue(live.isFinishing());

        // With result pages on, the failure opens the result screen, which shows the init-failure
        // text.
        LiveResultActivity result = open(live, LiveResultActivity.class);
        Intent resultIntent = result.getIntent();
        assertEquals("初始化失败", ((TextView) result.findViewById(R.id.cw_live_result_text)).getText().toString());
        // Restart closes the result screen and opens the start screen again.
        result.findViewById(R.id.cw_live_result_restar).performClick();
        assertTrue(result.isFinishing());
        open(result, LiveStartActivity.class);
        // Each close button gets a fresh result screen built from the saved intent, because the
        // screen above has already finished.
        for (int button : new int[] {R.id.cw_live_result_back, R.id.cw_action_bar_left_image}) {
            result = Robolectric.buildActivity(LiveResultActivity.class, resultIntent).setup().get();
            result.findViewById(button).performClick();
            assertTrue(result.isFinishing());
        }
    }

    @Test
    public void shufflingOneConfigLeavesTheDefaultOrderOfAnother() {
        // Keeps drawing fresh configs until a shuffle departs from the default order, so the check
        // below runs after at least one real reordering.
        while (new CwLiveConfig().actionCount(4).getRandomActionList().equals(Arrays.asList(1, 2, 4, 16, 8))) {
            // drawn again until the shuffle changed the order
        }
        // A new config without shuffling still has the default order, so shuffling changed no list
        // shared between configs.
        assertEquals(Arrays.asList(1, 2, 4, 16, 8), new CwLiveConfig().randomAction(false).actionCount(4).getRandomActionList());
    }

    /** Behind the check: the SDK's set-up thread is held while the test reports as the SDK would. */
    @Test
    public void stepsFollowTheListAndTimeOutWith703() {
        CountDownLatch hold = new CountDownLatch(1);
        // The task waits on hold; an interruption simply ends it.
        ThreadManager.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            // randomAction(false) keeps the list order, so the ready step is followed by 2 and
            // then 4; the ready step allows 3 s and each action 2 s.
            Builder.setCwLiveConfig(new CwLiveConfig().licence("licence").randomAction(false).actionList(new ArrayList<>(Arrays.asList(2, 4, 8)))
                    .actionCount(2).prepareStageTimeout(3).actionStageTimeout(2).frontDetectCallback(callback));
            LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
            // The session fragment receives the calls the SDK would make; the test makes them
            // itself on the main thread.
            CwBaseLiveFragment session = (CwBaseLiveFragment) live.getSupportFragmentManager().findFragmentById(R.id.cwFragmentLayout);
            TextSwitcher tips = live.findViewById(R.id.cw_live_tips_textswitcher);
            RoundProgressBarWidthNumber countDown = live.findViewById(R.id.cw_live_timeout_progress);

            // initResult(0) is a successful set-up: the tip asking the user to face the screen and
            // hold still appears, with a 3 s countdown.
            session.initResult(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(tips).contains("请正对屏幕，保持不动"));
            assertEquals(3, countDown.getMax());
            assertEquals(View.VISIBLE, countDown.getVisibility());
            // no face yet: the SDK's success is not the ready step's end
            session.faceStatus(CwLiveCode.SUCCESS, null);
            // A small face whose quality is too low keeps the ready step and shows the move-closer
            // tip, and the current action stays 1.
            session.faceCountChange(new FaceInfo(new FaceInfo.FaceRect(100), null), 1, null, FaceTrackPreview.FACE_QUALITY_TOO_LOW);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(tips).contains("请靠近一点"));
            assertEquals(1, session.getCurrentAction());

            // A larger face entering ends the ready step, and the tip asks the user to turn the
            // head slowly left.
            session.faceCountChange(new FaceInfo(new FaceInfo.FaceRect(200), null), 1, null, FaceTrackPreview.FACE_ENTRY);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(tips).contains("请缓慢向左转头"));
            // SUCCESS during an action completes it; the right-turn tip follows and the countdown
            // restarts at the 2 s action limit.
            session.faceStatus(CwLiveCode.SUCCESS, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(tips).contains("请缓慢向右转头"));
            assertEquals(2, countDown.getMax());

            // After one second the countdown shows 1 and nothing has failed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, countDown.getProgress());
            assertTrue(fails.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // At 2 s the action times out: one TIME_OUT failure, a result intent carrying it as
            // result_code, and the screen closing.
            assertEquals(Arrays.asList(CwLiveCode.TIME_OUT), fails);
            Intent resultIntent = shadowOf(live).getNextStartedActivity();
            assertEquals(CwLiveCode.TIME_OUT, resultIntent.getIntExtra("result_code", 0));
            assertTrue(live.isFinishing());
        } finally {
            // Releases the held thread even when an assertion fails, so later tests are not
            // blocked.
            hold.countDown();
        }
    }
}
