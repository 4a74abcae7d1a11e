/*
 * Tests engine services that stages use beyond navigation: secure storage, the resource HTTP API,
 * DNS lookup, repo refresh errors and the handler for uncaught exceptions. Most tests start the
 * app first so the worker is running. The HTTP test serves answers from a local server and checks
 * both what the engine sent and what it returned. Listeners set on the Dispatcher are cleared in
 * finally blocks because that state stays static across tests.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belnevex.core.dispatch.Dispatcher;

import worker.ApiResponse;
import worker.Environ;
import worker.Worker;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    @Test
    public void secureStorageOutlivesTheWorker() throws Exception {
        EngineStageTest.startApp();
        Engine.secureSetString("pin", "4711");
        // The write completes asynchronously, so the test waits until a read returns the value.
        EngineStageTest.await(() -> "4711".equals(Engine.secureGetString("pin")));

        Environ env = Worker.newEnviron();
        // A separate service worker pointed at the app's files directory reads the same value, so
        // the stored data lives on disk there.
        env.setEnv("DataDir", RuntimeEnvironment.getApplication().getFilesDir().toString());
        assertEquals("4711", Worker.newServiceWorker(env).secureGetString("pin"));
        // A key that was never set reads as an empty string, not null.
        assertEquals("", Engine.secureGetString("never-set"));
    }

    @Test
    public void resourceApiReturnsTheServersAnswer() throws Exception {
        // The app's entry stage signs in: its context sets the token, which requests carry unlogged.
        String token = "e30." + android.util.Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP) + ".sig";
        // startApp returns the entry stage's intent; the token is set on that stage's context.
        ContextPool.sharedPool().get(EngineStageTest.startApp().getExtras()).setToken(token);
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            // Each request is recorded as method, body, stage-type header and whether
            // X-AuthToken-Local carried the exact token.
            seen.add(exchange.getRequestMethod() + " " + new String(in, StandardCharsets.UTF_8) + " " + exchange.getRequestHeaders().getFirst("stage-type")
                    + " " + token.equals(exchange.getRequestHeaders().getFirst("X-AuthToken-Local")));
            // Only /old is redirected, with 302 and Location /new; every other path answers 201
            // with "got " and its path.
            boolean moved = exchange.getRequestURI().getPath().equals("/old");
            if (moved) exchange.getResponseHeaders().add("Location", "/new");
            exchange.getResponseHeaders().add("X-Answer", "42");
            byte[] out = ("got " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(moved ? 302 : 201, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            Map<String, String> headers = new HashMap<>();
            // The last argument decides whether redirects are followed; the headers map starts
            // empty.
            ApiResponse created = Engine.resourceApi(base + "/item", "POST", "{\"a\":1}", headers, false);
            assertEquals(201, created.getCode());
            assertEquals("got /item", created.getBody());
            // The header comes back as JSON text; it is lowercased so the check holds whatever
            // case the header names have.
            assertTrue(created.getHeader(), created.getHeader().toLowerCase().contains("\"x-answer\":\"42\""));
            // A request from the web entry stage carries stage-type "web" and the signed-in token.
            assertEquals("POST {\"a\":1} web true", seen.get(0));
            // No log message may contain the token, even though every request sends it.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains(token));
            }

            assertEquals(302, Engine.resourceApi(base + "/old", "GET", "", headers, false).getCode());
            // When redirects are followed, the body comes from /new.
            assertEquals("got /new", Engine.resourceApi(base + "/old", "GET", "", headers, true).getBody());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getDnsResolvesTheHost() throws Exception {
        EngineStageTest.startApp();
        assertTrue(InetAddress.getByName(Engine.getDNS("localhost")).isLoopbackAddress());
    }

    @Test
    public void failedRepoRefreshGoesToTheUpdateErrorListener() throws Exception {
        EngineStageTest.startApp();
        // A null repo name refreshes nothing and returns 0.
        assertEquals(0, Engine.refreshRepo(null));
        List<String> failed = new ArrayList<>();
        Engine.initUpdateErrorListener((activity, repo, message) -> failed.add(repo));
        try {
            // Deleting the local stage list makes the refresh of "stages" fail after it was
            // accepted with 1.
            assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "madp/stages.json").delete());
            assertEquals(1, Engine.refreshRepo("stages"));
            EngineStageTest.await(() -> failed.contains("stages"));
        } finally {
            // Clears the listener so later tests get the default handling.
            Dispatcher.getInstance().setUpdateErrorListener(false, null);
        }
    }

    @Test
    public void crashGuardHandsOtherThreadsExceptionsToTheHook() throws Exception {
        ShadowLog.clear();
        Thread thread = new Thread(() -> {
            // The thrown exception reaches the default uncaught-exception handler, not the test
            // thread.
            throw new IllegalStateException("worker failed");
        });
        thread.start();
        thread.join();
        boolean hooked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MADP")) {
            // Any log line under the MADP tag with exactly this message counts.
            hooked |= item.msg.equals("Engine::onUncaughtExceptionHappened");
        }
        assertTrue(hooked);
    }
}
