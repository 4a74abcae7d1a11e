/*
 * Tests stage navigation through Engine and stage contexts: launching, passing decoded params,
 * replacing, returning values and finishing back down the stack. startApp, await and awaitScreen
 * are shared with the other test classes. Each test starts from a running app whose entry intent
 * has already been consumed. Screens are opened by taking the next started intent and building its
 * activity, and each context is found from the activity or the intent extras.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tech.belnevex.core.dispatch.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class EngineStageTest {

    /** The app as started from its launcher, with the worker of this app in place; the entry stage's screen intent. */
    public static Intent startApp() throws Exception {
        // Stages are served from a file repo under the app's files directory once main.vue maps
        // there; until then the worker is not ready.
        Robolectric.buildActivity(DefaultActivity.class).setup();
        final String repo = "file://" + RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        await(() -> Engine.getMappedUrl("main.vue").startsWith(repo));
        // Taking the entry intent here keeps it from being returned by a caller's next
        // awaitScreen.
        return awaitScreen();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds; the
        // looper runs first so posted work is done before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    public static Intent awaitScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so every call takes a new one; the
        // array lets the lambda hand it out.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Before
    public void setUp() throws Exception {
        startApp();
    }

    @Test
    public void weexStageOpensWithItsParamsAndClosesOnFinish() throws Exception {
        Engine.launchStage("main.vue?data=%7B%22amount%22%3A5%7D");
        Intent intent = awaitScreen();
        assertEquals(WeexActivity.class.getName(), intent.getComponent().getClassName());
        WeexActivity screen = Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
        ContextPool.MADContext context = ContextPool.sharedPool().get(screen);
        // The data query value is URL-decoded before the stage reads it.
        assertEquals("{\"amount\":5}", context.getParam("data"));
        assertTrue(context.getPath(), context.getPath().endsWith("/madp/stages/main.vue"));
        assertEquals("main.vue", context.navigationGetCurrent());

        context.finish();
        // Finishing through the context finishes its activity, which happens asynchronously.
        await(screen::isFinishing);
    }

    @Test
    public void contextOpensAndReplacesStagesWithDecodedParams() throws Exception {
        Engine.launchStage("main.vue");
        ContextPool.MADContext first = ContextPool.sharedPool().get(awaitScreen().getExtras());

        // '+' decodes to a space and percent escapes to '&' and '=', giving "a b&c="; a name
        // without '=' gets an empty value.
        first.launchStage("web.html?q=a+b%26c%3D&flag");
        Intent web = awaitScreen();
        // .html stages open in WebActivity.
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        ContextPool.MADContext second = ContextPool.sharedPool().get(page);
        assertEquals("a b&c=", second.getParam("q"));
        assertEquals("", second.getParam("flag"));
        assertEquals("web.html", second.navigationGetCurrent());

        second.replaceStage("sheet.vue?x-heightScale=0.7");
        Intent sheet = awaitScreen();
        assertEquals(TranslucentWithHeightActivity.class.getName(), sheet.getComponent().getClassName());
        TranslucentWithHeightActivity bottom = Robolectric.buildActivity(TranslucentWithHeightActivity.class, sheet).setup().get();
        // Window height is the screen height times the scale, truncated; for example 2000 pixels
        // times 0.7 gives 1400.
        assertEquals((int) (bottom.getResources().getDisplayMetrics().heightPixels * 0.7f), bottom.getWindow().getAttributes().height);
        await(page::isFinishing);
        // Replacing closes the old page, and every context reads the same current stage.
        assertEquals("sheet.vue", first.navigationGetCurrent());
    }

    @Test
    public void nextReturnValueAndFinishToFollowTheStageStack() throws Exception {
        Engine.launchStage("main.vue");
        ContextPool.MADContext pay = ContextPool.sharedPool().get(awaitScreen().getExtras());
        pay.launchStage("web.html");
        ContextPool.MADContext web = ContextPool.sharedPool().get(awaitScreen().getExtras());

        web.next();
        // next opens main.vue as a new screen above web.html.
        Intent next = awaitScreen();
        assertEquals("main.vue", next.getStringExtra("__Name"));
        // The value goes to the stage that opened the finished one, so web gets "paid" and pay
        // keeps "".
        ContextPool.sharedPool().get(next.getExtras()).finishWithReturnValue("paid");
        assertEquals("paid", web.getReturnValue());
        assertEquals("", pay.getReturnValue());
        assertEquals("web.html", pay.navigationGetCurrent());

        web.launchStage("popup.vue");
        awaitScreen();
        // finishTo closes stages above the named one, so main.vue is current again.
        web.finishTo("main.vue");
        assertEquals("main.vue", pay.navigationGetCurrent());
    }

    @Test
    public void stageSettingsReachTheContext() throws Exception {
        Engine.launchStage("sheet.vue");
        Intent intent = awaitScreen();
        // sheet.vue has no query here, so the height scale 0.4 comes from the stage's own
        // settings.
        assertEquals("0.4", ContextPool.sharedPool().get(intent.getExtras()).getParam("x-heightScale"));
        assertEquals("sheet.vue", intent.getStringExtra("__Name"));
    }

    @Test
    public void unknownStageGoesToTheCallersListenerElseToADialog() throws Exception {
        List<String> failed = new ArrayList<>();
        Engine.initFatalErrorListener((activity, stage, message) -> failed.add(stage));
        try {
            // The listener gets the stage name without its query, and no activity starts.
            Engine.launchStage("missing.vue?a=1");
            await(() -> !failed.isEmpty());
            assertEquals("missing.vue", failed.get(0));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Clears the fatal listener so the next launch falls back to a dialog.
            Dispatcher.getInstance().setFatalErrorListener(false, null);
        }
        Engine.launchStage("missing.vue");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Once the listener was cleared it is not called again, so the count stays one.
        assertEquals(1, failed.size());
    }

    @Test
    public void registeredModuleOpensItsActivity() throws Exception {
        // popup.vue opens whatever class the translucent module maps to; the finally block puts
        // TranslucentActivity back because the mapping outlives this test.
        Engine.registerModule("translucent", WebActivity.class);
        try {
            Engine.launchStage("popup.vue");
            assertEquals(WebActivity.class.getName(), awaitScreen().getComponent().getClassName());
        } finally {
            Engine.registerModule("translucent", TranslucentActivity.class);
        }
    }
}
