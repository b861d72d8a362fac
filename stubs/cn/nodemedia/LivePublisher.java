// Stand-in for the streaming library's publisher (cn.nodemedia, a device: camera, encoder and
// network, not served by any registry). It captures and sends no video; it keeps what it is told
// and reports to the delegate, on its own thread as the real library does, the events that the
// calls made lead to.
package cn.nodemedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivePublisher {
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LivePublisher events");
        thread.setDaemon(true);
        return thread;
    });
    private static LivePublisherDelegate delegate;
    private static int sampleRate;
    private static int channels;
    private static int width;
    private static int height;
    private static int fps;
    private static int bitrate;
    private static int profile;
    private static boolean denoise;
    private static int smoothSkinLevel;
    private static GLSurfaceView preview;
    private static int cameraId;
    private static boolean frontMirror;
    private static boolean micOn = true;
    private static boolean camOn = true;
    private static boolean flashOn;
    private static String url;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePublisherDelegate publisherDelegate) {
        delegate = publisherDelegate;
    }

    public static void setAudioParam(int rate, int channelCount) {
        sampleRate = rate;
        channels = channelCount;
    }

    public static void setVideoParam(int videoWidth, int videoHeight, int frameRate, int bits, int videoProfile) {
        width = videoWidth;
        height = videoHeight;
        fps = frameRate;
        bitrate = bits;
        profile = videoProfile;
    }

    public static void setDenoiseEnable(boolean enable) {
        denoise = enable;
    }

    public static void setSmoothSkinLevel(int level) {
        smoothSkinLevel = level;
    }

    public static void startPreview(GLSurfaceView view, int camera, boolean mirror) {
        preview = view;
        cameraId = camera;
        frontMirror = mirror;
    }

    public static void stopPreview() {
        preview = null;
        flashOn = false;
    }

    /** 2000 while connecting, then 2001 when publishing; 2002 when there is nowhere to publish. */
    public static void startPublish(String publishUrl) {
        if (publishUrl == null || publishUrl.isEmpty()) {
            report(2002);
            return;
        }
        url = publishUrl;
        report(2000);
        report(2001);
    }

    /** 2004 when a running publication ends. */
    public static void stopPublish() {
        if (url != null) {
            url = null;
            report(2004);
        }
    }

    public static void switchCamera() {
        cameraId = 1 - cameraId;
    }

    /** 1 when the flash is now on, 0 when off, -1 without a preview. */
    public static int setFlashEnable(boolean on) {
        if (preview == null) {
            return -1;
        }
        flashOn = on;
        return on ? 1 : 0;
    }

    public static void setMicEnable(boolean on) {
        micOn = on;
    }

    public static void setCamEnable(boolean on) {
        camOn = on;
    }

    /** Writes a frame of the video size as a JPEG at the path: 2102, or 2103 when it cannot. */
    public static void capturePicture(String path) {
        Bitmap frame = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            report(2102);
        } catch (IOException e) {
            report(2103);
        }
    }

    private static void report(final int event) {
        final LivePublisherDelegate target = delegate;
        if (target != null) {
            EVENTS.execute(() -> target.onEventCallback(event, ""));
        }
    }
}
