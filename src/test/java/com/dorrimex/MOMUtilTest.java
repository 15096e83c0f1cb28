package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.synevik.mig.Apps;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * MOMUtil's storage, dialogs, HTTP requests, app and asset helpers, screen sizes, image
 * download with its cache, and the network and package checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MOMUtilTest {
    private Activity activity;
    private HttpServer server;
    /**
     * Counts image fetches, so the cache test can show that the second download never reached the
     * server.
     */
    private final AtomicInteger imageHits = new AtomicInteger();
    /**
     * Server handlers run on their own threads, hence the synchronized lists.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each answer is logged as "ok " or "error " plus its text, in arrival order.
     */
    private final MOMUtil.OnResponseListener listener = new MOMUtil.OnResponseListener() {
        @Override
        public void onSuccess(String response) {
            answers.add("ok " + response);
        }

        @Override
        public void onError(String errMlg) {
            answers.add("error " + errMlg);
        }
    };

    @Before
    public void start() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // Port 0 lets the system pick a free port. url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), "UTF-8");
            // Logged as "METHOD uri body". An empty body leaves a trailing space, as the GET
            // checks expect.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // Echoes the query, so a GET answer shows which parameters arrived.
            byte[] out = ("got " + exchange.getRequestURI().getQuery()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // -1 sends no body. The error answer is expected to carry the status reason, "Not
            // Found".
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/img/ad.png", exchange -> {
            imageHits.incrementAndGet();
            byte[] png = activity.getAssets().open("mimo_ad_image.png").readAllBytes();
            exchange.sendResponseHeaders(200, png.length);
            OutputStream out = exchange.getResponseBody();
            out.write(png);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 s. The main looper runs each round so that answers
        // posted there are delivered.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Apps.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void storageHelpers() {
        // A missing string key reads as "", not null.
        assertEquals("", MOMUtil.loadDataforKey(activity, "name"));
        MOMUtil.saveDataforKey(activity, "name", "Ada");
        MOMUtil.saveInt(activity, "level", 7);
        // 2^40 does not fit an int, so this checks that the long path keeps every bit.
        MOMUtil.saveLong(activity, "stamp", 1L << 40);
        MOMUtil.saveFloat(activity, "ratio", 0.5f);
        MOMUtil.saveBool(activity, "sound", true);
        assertEquals("Ada", MOMUtil.loadDataforKey(activity, "name"));
        assertEquals(7, MOMUtil.getInt(activity, "level", 0));
        assertEquals(1L << 40, MOMUtil.getLong(activity, "stamp", 0));
        assertEquals(0.5f, MOMUtil.getFloat(activity, "ratio", 0), 0);
        assertTrue(MOMUtil.getBool(activity, "sound", false));
        MOMUtil.deleteDataforKey(activity, "name");
        assertEquals("", MOMUtil.loadDataforKey(activity, "name"));
        // The number getters return the given default for a missing key.
        assertEquals(-1, MOMUtil.getInt(activity, "missing", -1));
    }

    @Test
    public void dialogsWithOneAndTwoButtons() {
        final List<String> taps = new ArrayList<>();
        MOMUtil.showDialog(activity, "Title", "Message", "OK", v -> taps.add("ok"));
        Dialog one = ShadowDialog.getLatestDialog();
        assertEquals(1, Apps.texts(one.getWindow().getDecorView(), Button.class).size());

        MOMUtil.showDialog(activity, "Title", "Message", "No", v -> taps.add("no"), "Yes", v -> taps.add("yes"));
        Dialog two = ShadowDialog.getLatestDialog();
        // Showing a second dialog dismisses the first.
        assertFalse(one.isShowing());
        View root = two.getWindow().getDecorView();
        List<Button> buttons = Apps.texts(root, Button.class);
        // The second label comes first in the layout: Yes before No.
        assertEquals("Yes", buttons.get(0).getText().toString());
        assertEquals("No", buttons.get(1).getText().toString());
        buttons.get(0).performClick();
        assertEquals(List.of("yes"), taps);
        // A tap runs its listener but leaves the dialog open. hideDialog closes it.
        assertTrue(two.isShowing());
        MOMUtil.hideDialog();
        assertFalse(two.isShowing());
    }

    @Test
    public void requestsInTheirMapAndJsonForms() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("level", "3");
        MOMUtil.getRequest(url("/echo"), query, "UTF-8", listener);
        waitFor(() -> answers.size() == 1);
        assertEquals("ok got level=3", answers.get(0));
        // The map GET adds the params as a query string and sends no body.
        assertTrue(requests.contains("GET /echo?level=3 "));
        Map<String, String> params = new HashMap<>();
        params.put("q", "a b");

        MOMUtil.postRequest(url("/echo"), params, "UTF-8", "application/x-www-form-urlencoded", listener);
        waitFor(() -> answers.size() == 2);
        // With the form content type the body is URL-encoded, so the space becomes "+".
        assertTrue(requests.contains("POST /echo q=a+b"));
        MOMUtil.postRequest(url("/echo"), params, "UTF-8", listener);
        waitFor(() -> answers.size() == 3);
        // Without a content type the pairs are sent as they are, and the space is kept.
        assertTrue(requests.contains("POST /echo q=a b"));

        MOMUtil.getRequest(url("/echo"), new JSONObject().put("id", 5), "UTF-8", listener);
        waitFor(() -> answers.size() == 4);
        assertEquals("ok got id=5", answers.get(3));
        assertTrue(requests.contains("GET /echo?id=5 "));
        MOMUtil.postRequest(url("/echo"), new JSONObject().put("id", 5), "UTF-8", listener);
        waitFor(() -> answers.size() == 5);
        // The JSON POST sends the object as its JSON text.
        assertTrue(requests.contains("POST /echo {\"id\":5}"));

        MOMUtil.postRequest(url("/missing"), new JSONObject(), "UTF-8", listener);
        waitFor(() -> answers.size() == 6);
        assertEquals("error Not Found", answers.get(5));
        // Nothing is expected to listen on port 1, so this gives a connect error rather than an
        // HTTP status.
        MOMUtil.getRequest("http://127.0.0.1:1/closed", query, "UTF-8", listener);
        waitFor(() -> answers.size() == 7);
        assertTrue(answers.get(6).startsWith("error java.net.ConnectException"));

        // Cases the code skips: no params for the map GET, a null JSON body or listener.
        MOMUtil.getRequest(url("/echo"), new HashMap<String, String>(), "UTF-8", listener);
        MOMUtil.getRequest(url("/echo"), (JSONObject) null, "UTF-8", listener);
        MOMUtil.postRequest(url("/echo"), (JSONObject) null, "UTF-8", listener);
        MOMUtil.postRequest(url("/echo"), params, "UTF-8", null);
        // Gives stray requests time to arrive. Five /echo requests were made above, and these four
        // calls add none, neither answers nor requests.
        Thread.sleep(300);
        Apps.idle();
        assertEquals(7, answers.size());
        assertEquals(5, requests.size());
    }

    @Test
    public void appAssetsAndScreen() {
        assertEquals("MIG", MOMUtil.getAppName(activity));
        // The package manager hands out this icon for the app from here on.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
                activity.getDrawable(com.synevik.mig.R.drawable.app_icon));
        assertNotNull(MOMUtil.getAppIcon(activity));
        // An adaptive launcher icon is drawn into a bitmap of its own size.
        GradientDrawable layer = new GradientDrawable();
        layer.setSize(108, 108);
        AdaptiveIconDrawable adaptive = new AdaptiveIconDrawable(layer, layer);
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), adaptive);
        assertEquals(adaptive.getIntrinsicWidth(), MOMUtil.getAppIcon(activity).getWidth());
        Bitmap close = MOMUtil.getImageFromAssets(activity, "mimo_close.png");
        assertEquals(48, close.getWidth());
        assertNull(MOMUtil.getImageFromAssets(activity, "none.png"));
        // Lines are joined with no separator.
        assertEquals("first linesecond line", MOMUtil.getStringFromAssets(activity, "lines.txt"));
        assertNull(MOMUtil.getStringFromAssets(activity, "none.txt"));

        // Sizes come back in dp, 360 by 640 from the qualifiers, not in pixels.
        assertEquals(360, MOMUtil.getScreenWidth(activity));
        assertEquals(640, MOMUtil.getScreenHeight(activity));
        // xxhdpi is 3 px per dp. 10 dp gives 30 px, and 100 px is 33.3 dp, reported as 33.
        assertEquals(30, MOMUtil.dp2px(activity, 10));
        assertEquals(33, MOMUtil.px2dp(activity, 100));
    }

    @Test
    public void downloadImageIsServedOnceThenCached() throws Exception {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler reuses msg after handleMessage returns, so a copy is kept.
                messages.add(Message.obtain(msg));
            }
        };
        MOMUtil.downloadImage(activity, url("/img/ad.png"), handler);
        waitFor(() -> messages.size() == 1);
        assertEquals(MOMUtil.HANDLE_DOWNLOAD_IMAGE_SUCCESS, messages.get(0).what);
        assertEquals(320, ((Bitmap) messages.get(0).obj).getWidth());
        // The cached file is named after the last URL segment and kept in filesDir.
        assertTrue(new java.io.File(activity.getFilesDir(), "ad.png").exists());

        MOMUtil.downloadImage(activity, url("/img/ad.png"), handler);
        Apps.idle();
        // Answered from the cached file: there is still only one server hit, and the message
        // arrives without waiting.
        assertEquals(2, messages.size());
        assertEquals(180, ((Bitmap) messages.get(1).obj).getHeight());
        assertEquals(1, imageHits.get());

        // An empty URL ends in HANDLE_DOWNLOAD_IMAGE_FAILED.
        MOMUtil.downloadImage(activity, "", handler);
        Apps.idle();
        assertEquals(MOMUtil.HANDLE_DOWNLOAD_IMAGE_FAILED, messages.get(2).what);
    }

    @Test
    public void networkAndPackageChecks() {
        assertTrue(MOMUtil.isNetWorkAvailable(activity));
        // With no active network the check is false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(MOMUtil.isNetWorkAvailable(activity));

        assertTrue(MOMUtil.checkAppInstalled(activity, activity.getPackageName()));
        assertFalse(MOMUtil.checkAppInstalled(activity, "com.example.absent"));
        // An empty package name reads as not installed rather than throwing.
        assertFalse(MOMUtil.checkAppInstalled(activity, ""));
        // The app under test is not a preinstalled app.
        assertFalse(MOMUtil.checkPreinstallApp(activity.getPackageName()));
    }
}
