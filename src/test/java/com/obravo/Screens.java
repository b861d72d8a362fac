/*
 * Helpers that let Robolectric tests drive the module the way the host page would, then inspect
 * what the screens did. A test first calls startServer so that the in-memory chat server answers
 * on ChatServer.PORT. It then calls open, which invokes a jsmethod_ of APIModuleDemo and builds
 * whatever activity that call started. Most readers go through Robolectric shadows: waitFor
 * advances the main looper, and toasts, loaded URLs, JavaScript bridges and drawable resource ids
 * come from shadowOf. The static state all tests share is the one server and the RUN suffix that
 * keeps rooms of different runs apart; post and Member talk to that server over real loopback
 * sockets from other threads, so their answers are handed back through blocking queues.
 */
package com.obravo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePlayer;
import cn.nodemedia.LivePlayerDelegate;

import com.obbedex.easyemoji.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.liveplayer.utils.HttpUtils;
import com.liveplayer.utils.UrlCallBack;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lss.ChatServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the host's part, the chat server, waiting, and reading the screens. */
public final class Screens {
    /**
     * Milliseconds since the epoch in base 36, fixed when the class loads; at 1000 ms it would be
     * "rs" (27·36 + 28). Every room name of this run carries it.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    /**
     * Set on the first startServer call even when starting fails, so later calls never retry.
     */
    private static ChatServer server;

    /** The chat server replacement on its port, once; one already listening there is used as it is. */
    public static synchronized void startServer() {
        // The null check inside a synchronized method means callers on several threads create and
        // start at most one server in this class loader.
        if (server == null) {
            server = new ChatServer(ChatServer.PORT);
            try {
                // No socket read timeout, and daemon threads, so the server never keeps the JVM
                // alive after the tests end.
                server.start(0, true);
            } catch (IOException alreadyRunning) {
                // a server started before (README, another class loader) answers on the port
            }
        }
    }

    /** A host activity, the module on its web view, and the JS call; returns the module. */
    public static APIModuleDemo call(Activity host, String method, String params) throws Exception {
        // The web view's context is the host activity, so anything the module starts is started
        // from host and shows up in its shadow. A missing public method throws
        // NoSuchMethodException, and a failure inside the method arrives wrapped in
        // InvocationTargetException.
        APIModuleDemo module = new APIModuleDemo(new UZWebView(host));
        APIModuleDemo.class.getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(module, new UZModuleContext(new JSONObject(params)));
        return module;
    }

    /** Calls the module as the host's JS does, then starts the screen it asked for. */
    public static Activity open(String method, String params) throws Exception {
        // setup() takes the host through create, start and resume before the module touches it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        call(host, method, params);
        // Null when the call started no activity, and an implicit intent has no component; either
        // way the next line fails with a NullPointerException.
        Intent next = shadowOf(host).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen is built with the very intent the module sent, so its extras reach
        // getIntent(), and setup() runs it to resumed.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A room of this run only, so that a chat server started before holds nothing of it. */
    public static String room(String name) {
        // For example, room("history") gives "history-" followed by RUN. The chat server keeps
        // history per room id, so a server left running from an earlier run holds none of this
        // room's messages.
        return name + "-" + RUN;
    }

    public static String userInfo(String unionid, String roomid) {
        // Plain concatenation with no escaping: a value holding a quote or a backslash yields
        // invalid JSON. The nickname is always the unionid, as Member sends it in its query.
        return "{\"unionid\":\"" + unionid + "\",\"roomid\":\"" + roomid + "\",\"nickname\":\"" + unionid + "\"}";
    }

    /** Runs the main looper until the condition holds; background threads answer meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each advancing the paused main looper's clock by 20 ms, running what
        // fell due, then checking. At least 5 s of real sleep pass before it fails. Because the
        // check comes after idling, waitFor(() -> true) runs exactly one 20 ms slice of
        // main-thread work.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real sleep gives socket and executor threads time to post their results to the
            // looper before the next slice.
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    public static String toast() {
        // Null when no toast was shown in this test, so callers can assert that none appeared.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast built with a custom TextView is read from that view; otherwise the text given to
        // makeText is used.
        return toast.getView() instanceof TextView
                ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static String lastUrl(Activity screen) {
        // Throws NullPointerException if the screen has no player_socketView, and
        // ClassCastException if that view is not a WebView.
        return shadowOf((WebView) screen.findViewById(R.id.player_socketView)).getLastLoadedUrl();
    }

    /** A message from the chat socket page, through the bridge the screen registered. */
    public static void socket(Activity screen, String message) throws Exception {
        // Null, followed by a NullPointerException below, unless the screen called
        // addJavascriptInterface with the name JSTest.
        Object bridge = shadowOf((WebView) screen.findViewById(R.id.player_socketView)).getJavascriptInterface("JSTest");
        Method showToast = bridge.getClass().getMethod("showToast", String.class);
        // Reflection refuses even a public method of a non-public class from another package
        // unless access is forced.
        showToast.setAccessible(true);
        // Runs on the caller's thread, normally the test's main thread.
        showToast.invoke(bridge, message);
    }

    /** The same message from a thread of its own, as the web view calls its bridge. */
    public static void socketFromBridgeThread(Activity screen, String message) throws Exception {
        FutureTask<Void> call = new FutureTask<>(() -> {
            socket(screen, message);
            return null;
        });
        new Thread(call, "bridge").start();
        // Exceptions thrown by the bridge arrive as ExecutionException, and after 10 s a
        // TimeoutException is thrown. While get blocks, the main looper does not run, so anything
        // the bridge posts to the main thread waits for the next waitFor.
        call.get(10, TimeUnit.SECONDS);
    }

    /** A finger put down at fromY and lifted at toY. */
    public static void pull(View view, int fromY, int toY) {
        // All three events use x = 50 and downTime 0, with event times 0, 10 and 20 ms. For
        // example, pull(list, 5, 400) is a 395-pixel downward drag in a single move step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** A player event, as the streaming library sends it, through the delegate the screen gave it. */
    public static void playerEvent(int event, String msg) throws Exception {
        ((LivePlayerDelegate) stubField(LivePlayer.class, "delegate")).onEventCallback(event, msg);
    }

    /** What a stand-in was told. */
    public static Object stubField(Class<?> stub, String name) {
        try {
            Field field = stub.getDeclaredField(name);
            field.setAccessible(true);
            // Only static fields can be read, since no instance is passed; a non-static field
            // throws NullPointerException instead of AssertionError.
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // A misspelled field name becomes a test failure that carries the reflection error.
            throw new AssertionError(e);
        }
    }

    public static int resId(Drawable drawable) {
        // Robolectric records which resource id a drawable was created from, so tests can compare
        // icons by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static String text(View screen, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the screen has no view with that id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Base URL for post, for example SERVER + "/lss/GetMsgHistory"; it is loopback because
     * ChatServer binds 127.0.0.1.
     */
    public static final String SERVER = "http://127.0.0.1:" + ChatServer.PORT;

    /** POSTs as the screens do; the answer's body, or "failed: " and why. */
    public static String post(String url, String json) throws Exception {
        // A thread-safe queue: whichever callback HttpUtils fires, on whatever thread, hands its
        // answer over here.
        final BlockingQueue<String> answer = new LinkedBlockingQueue<>();
        HttpUtils.doPostUrlData(url, new JSONObject(json), new UrlCallBack() {
            @Override
            public void OkDown(String result) {
                answer.add(result);
            }

            @Override
            public void CancelDown(String result) {
                answer.add("failed: " + result);
            }
        });
        // Null when neither callback fired within 10 s; only the first answer is returned.
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /** A member of a chat room, connected as the socket page connects. */
    public static final class Member implements WebSocket.Listener {
        /**
         * Filled by onText on the HTTP client's thread and drained by next on the test thread.
         */
        private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        private final WebSocket socket;

        public Member(String unionid, String roomid) throws Exception {
            // Query values are joined without URL encoding, so an id holding & or a space changes
            // the query. get waits at most 10 s for the handshake; a failed handshake throws
            // ExecutionException, a slow one TimeoutException.
            socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:"
                    + ChatServer.PORT + "/lss/chat?unionid=" + unionid + "&roomid=" + roomid + "&nickname=" + unionid), this)
                    .get(10, TimeUnit.SECONDS);
        }

        public void say(String text) {
            // join blocks until the text has been sent, so one member's messages leave in call
            // order.
            socket.sendText(text, true).join();
        }

        /** The next message with this msgCode, skipping others. */
        public JSONObject next(int msgCode) throws Exception {
            // Each poll waits up to 10 s. Messages with another msgCode are consumed here and lost
            // to later calls. A message without msgCode throws JSONException.
            for (JSONObject message; (message = received.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (message.getInt("msgCode") == msgCode) {
                    return message;
                }
            }
            throw new AssertionError("no message " + msgCode);
        }

        public void close() {
            // Sends close code 1000 and waits only until that frame is sent, not for the server's
            // reply or its leave broadcast.
            socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            try {
                received.add(new JSONObject(data.toString()));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            // The client delivers one message per request, so without asking for the next one here
            // no further onText would come.
            webSocket.request(1);
            // Null tells the client the text may be reclaimed at once; it has already been copied
            // into a JSONObject.
            return null;
        }
    }

    private Screens() {
    }
}
