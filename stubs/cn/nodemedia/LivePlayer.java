// Stand-in for the streaming library's player (cn.nodemedia, a device: decoder and network, not
// served by any registry). It decodes nothing; it keeps what it is told and reports to the delegate,
// on its own thread as the real library does, the events that the calls made lead to.
package cn.nodemedia;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivePlayer {
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LivePlayer events");
        thread.setDaemon(true);
        return thread;
    });
    private static LivePlayerDelegate delegate;
    private static SurfaceView view;
    private static int bufferTime;
    private static int maxBufferTime;
    private static String url;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePlayerDelegate playerDelegate) {
        delegate = playerDelegate;
    }

    public static void setUIVIew(SurfaceView surfaceView) {
        view = surfaceView;
    }

    public static void setBufferTime(int time) {
        bufferTime = time;
    }

    public static void setMaxBufferTime(int time) {
        maxBufferTime = time;
    }

    /** 1001 when playback begins, 1002 when there is nothing to play. */
    public static void startPlay(String playUrl) {
        url = playUrl;
        report(playUrl == null || playUrl.isEmpty() ? 1002 : 1001, "");
    }

    /** 1004 once the player is released. */
    public static void stopPlay() {
        url = null;
        report(1004, "");
    }

    private static void report(final int event, final String msg) {
        final LivePlayerDelegate target = delegate;
        if (target != null) {
            EVENTS.execute(() -> target.onEventCallback(event, msg));
        }
    }
}
