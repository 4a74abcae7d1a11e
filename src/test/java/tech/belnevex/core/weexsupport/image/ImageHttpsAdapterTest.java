/*
 * Tests the image adapter the engine holds by loading a base64 data URI, a local HTTP response and
 * failing addresses into a 40x40 WXImageView. Each test then checks the listener's result flag,
 * the pixels of the drawable and the request headers. load builds the view and strategy, calls the
 * adapter and pumps the main looper until the listener has recorded one result. serve starts a
 * one-route server on a free port and records the X-AuthToken-Local header of every request. The
 * tests assert FALSE for a load that worked and TRUE for one that failed; tokens is copy-on-write
 * because the server thread adds to it.
 */
package tech.belnevex.core.weexsupport.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.view.WXImageView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.EngineStageTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHttpsAdapterTest {
    private final List<Boolean> finished = new ArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges; server stays null in tests
        // that never call serve.
        if (server != null) server.stop(0);
    }

    /**
     * Builds a solid blue PNG the same 40x40 size as the view, so drawn pixels can be compared
     * with Color.BLUE directly.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private WXImageView load(String url, WXStyle styles) throws Exception {
        WXImageView view = new WXImageView(RuntimeEnvironment.getApplication(), new WXImage(styles));
        // Layout gives the view a real 40x40 size, which borderRadius rounding needs.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        view.layout(0, 0, 40, 40);
        WXImageStrategy strategy = new WXImageStrategy();
        // Records only the boolean result; the URL, view and extra arguments are ignored.
        strategy.setImageListener((u, v, result, extra) -> finished.add(result));
        // The app's own adapter, as WeexInitializer hands it to the engine at start.
        IWXImgLoaderAdapter adapter = WXSDKEngine.getIWXImgLoaderAdapter();
        assertTrue(adapter instanceof ImageHttpsAdapter);
        adapter.setImage(url, view, WXImageQuality.ORIGINAL, strategy);
        // Runs up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
        // work posted from loader threads runs; it stops at the first result.
        for (int i = 0; i < 1000 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one result is required, so a missing callback or a doubled one both fail here.
        assertEquals(1, finished.size());
        return view;
    }

    private String serve(int code, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default;
        // the address is the wildcard, so any local name reaches it.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null when the header is absent, so tokens records one entry per
            // request, null when no token was sent.
            tokens.add(exchange.getRequestHeaders().getFirst("X-AuthToken-Local"));
            // With an empty body, length 0 tells the server to use chunked encoding, which closing
            // the stream ends with no data.
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Any path falls under the root context, so /logo.png is served the same body.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
    }

    @Test
    public void base64ImageWithBorderRadiusLoadsRounded() throws Exception {
        WXStyle styles = new WXStyle();
        styles.put("borderRadius", "20");
        // NO_WRAP keeps line breaks out of the data URI.
        WXImageView view = load("data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP), styles);
        assertEquals(Boolean.FALSE, finished.get(0));
        assertRounded(view);
    }

    /**
     * Draws the drawable into a fresh 40x40 bitmap. With borderRadius 20 on a 40 px box, the
     * corner pixel (0,0) lies outside the rounding and has alpha 0, while the centre (20,20) keeps
     * the solid blue.
     */
    private static void assertRounded(WXImageView view) {
        Drawable drawable = view.getDrawable();
        assertNotNull(drawable);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(Color.BLUE, drawn.getPixel(20, 20));
    }

    @Test
    public void httpImageLoadsWithAuthHeader() throws Exception {
        // The app's entry stage signs in: its context sets the token.
        Intent intent = EngineStageTest.startApp();
        // A three-part, dot-separated token whose middle part is URL-safe base64 of a small JSON
        // object.
        String token = "e30." + Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".sig";
        ContextPool.sharedPool().get(intent.getExtras()).setToken(token);

        WXStyle styles = new WXStyle();
        styles.put("borderRadius", "20");
        String url = serve(200, png());
        WXImageView view = load(url, styles);
        assertEquals(Boolean.FALSE, finished.get(0));
        assertRounded(view);
        // The first request carried exactly the token set on the context.
        assertEquals(token, tokens.get(0));

        // Another host gets no token; an address without scheme is not fetched in clear text.
        finished.clear();
        load(url.replace("127.0.0.1", InetAddress.getLocalHost().getHostName()), new WXStyle());
        assertEquals(Arrays.asList(token, null), tokens);
        finished.clear();
        load(url.substring("http:".length()), new WXStyle());
        assertEquals(Boolean.TRUE, finished.get(0));
        assertEquals(2, tokens.size());
    }

    @Test
    public void failedHttpImageReportsToListener() throws Exception {
        // A 404 with an empty body reports TRUE and leaves the view without a drawable.
        WXImageView view = load(serve(404, new byte[0]), new WXStyle());
        assertEquals(Boolean.TRUE, finished.get(0));
        assertNull(view.getDrawable());
    }
}
