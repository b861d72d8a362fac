/*
 * Exercises the liveplayer helpers against a local HTTP server: Screens.post for JSON posts and
 * their failure strings, SharedPreUtil for stored strings and ints, DialogUtils for the confirm
 * dialog's callback, EmoJiUtils for turning bracketed tokens into image spans, and ListViewAdapter
 * for loading avatars. serve() starts a fresh server on a free port before each test and stop()
 * shuts it down after, so base always points at the server of the running test.
 */
package com.liveplayer.utils;

import static com.obravo.Screens.resId;
import static com.obravo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import com.com.liveplayer.adapter.ListViewAdapter;
import com.com.liveplayer.bean.Record;
import com.obbedex.easyemoji.R;
import com.obravo.Screens;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request body, so a post that returns its own input shows the non-ASCII text
        // survived both directions intact.
        server.createContext("/echo", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/avatar.png", exchange -> {
            // The path is resolved against the working directory on each request, so the tests
            // must run from the module root; the bitmap served is the one used as the default
            // avatar.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/personicon.png"));
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsJsonAndAnswersBySuccessOrFailure() throws Exception {
        assertEquals("{\"text\":\"你好\"}", Screens.post(base + "/echo", "{\"text\":\"你好\"}"));
        // No context is bound to /missing, so the server answers 404, and post reports it as a
        // string instead of throwing.
        assertEquals("failed: HTTP 404", Screens.post(base + "/missing", "{}"));
        int closedPort;
        // Binding a socket and closing it again yields a port nothing listens on, so the post
        // cannot connect and the exception's class name follows the failed prefix.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(Screens.post("http://127.0.0.1:" + closedPort + "/echo", "{}").startsWith("failed: java.net.ConnectException"));
    }

    @Test
    public void preferencesKeepStringsAndIntsWithDefaults() {
        SharedPreUtil.put(activity, "name", "value");
        SharedPreUtil.put(activity, "count", 3);
        assertEquals("value", SharedPreUtil.getString(activity, "name"));
        assertEquals(3, SharedPreUtil.getInt(activity, "count"));
        // A missing key reads as the empty string and a missing int as 0, unless the
        // three-argument getString supplies its own fallback.
        assertEquals("", SharedPreUtil.getString(activity, "absent"));
        assertEquals("fallback", SharedPreUtil.getString(activity, "absent", "fallback"));
        assertEquals(0, SharedPreUtil.getInt(activity, "absent"));
    }

    @Test
    public void theConfirmDialogsButtonsReachTheCallback() throws Exception {
        final List<String> answers = new ArrayList<>();
        UrlCallBack callBack = new UrlCallBack() {
            @Override
            public void OkDown(String result) {
                answers.add("ok");
            }

            @Override
            public void CancelDown(String result) {
                answers.add("cancel");
            }
        };
        // The same callback is driven twice with a fresh dialog each time; the positive button
        // must reach OkDown and the negative CancelDown, in that order.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            DialogUtils.alarmDialog(activity, "title", "content", callBack);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            waitFor(() -> true);
        }
        assertEquals(List.of("ok", "cancel"), answers);
    }

    @Test
    public void knownEmojiTokensAreDrawnAndOthersStayText() {
        // Type 1 parses display text. In a[d_aini]b[unknown][d_xu] the first token spans 1 to 9
        // and the last starts at 19, after the ten characters of b[unknown], while the unknown
        // token gets no span. The string itself is unchanged, since spans only overlay it.
        SpannableString mixed = EmoJiUtils.parseEmoJi(1, activity, "a[d_aini]b[unknown][d_xu]");
        ImageSpan[] spans = mixed.getSpans(0, mixed.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(1, mixed.getSpanStart(spans[0]));
        assertEquals(9, mixed.getSpanEnd(spans[0]));
        assertEquals(19, mixed.getSpanStart(spans[1]));
        assertEquals("a[d_aini]b[unknown][d_xu]", mixed.toString());
        assertEquals(0, EmoJiUtils.parseEmoJi(1, activity, "[unknown]").getSpans(0, 9, ImageSpan.class).length);
        // Type 0 parses for the input box and must draw the same emoji wider than type 1 does.
        ImageSpan input = EmoJiUtils.parseEmoJi(0, activity, "[d_aini]").getSpans(0, 8, ImageSpan.class)[0];
        assertTrue(input.getDrawable().getBounds().width() > spans[0].getDrawable().getBounds().width());
    }

    @Test
    public void historyRowsLoadAvatarsOrFallBackToTheDefault() throws Exception {
        ArrayList<Record> records = new ArrayList<>();
        for (String url : new String[] {base + "/avatar.png", base + "/gone.png"}) {
            Record record = new Record();
            record.headimgurl = url;
            record.text = "t";
            records.add(record);
        }
        // One row has a served avatar; the other has a URL the server has no context for, so its
        // request gets a 404.
        ListViewAdapter adapter = new ListViewAdapter(activity, records, "me");
        ImageView loaded = adapter.getView(0, null, null).findViewById(R.id.icon_left);
        ImageView failed = adapter.getView(1, null, null).findViewById(R.id.icon_left);
        // Both images are filled in later rather than during getView, so the test waits until each
        // has a drawable.
        waitFor(() -> loaded.getDrawable() != null && failed.getDrawable() != null);
        // The loaded row shows the served bitmap, 48 pixels wide, while the failed row falls back
        // to the personicon resource.
        assertEquals(48, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.personicon, resId(failed.getDrawable()));
    }
}
