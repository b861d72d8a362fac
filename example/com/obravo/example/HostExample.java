// The host's part, to try the module by hand (not a test): under Robolectric, the Android host
// here, it makes a UZWebView on an activity, creates com.obravo.APIModuleDemo with it, calls the
// jsmethod_ named on the command line with the JSON params given there, as the host's JavaScript
// would, lets Android start the screen that the module asked for, and prints which screen opened
// and what its views show. Start: see README.md.
package com.obravo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravo.APIModuleDemo;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Passes the method name and params to the test through system properties, since JUnitCore
     * builds HostExample itself and passes no arguments; exits 2 when no name is given, 1 when the
     * run failed, 0 otherwise.
     */
    public static void main(String[] args) {
        if (args.length == 0 || args[0].isEmpty()) {
            System.err.println("usage: HostExample <beginLive|beginRecord|vibrate|closeLive> [JSON params]");
            System.exit(2);
        }
        System.setProperty("example.method", args[0]);
        System.setProperty("example.params", args.length > 1 ? args[1] : "{}");
        // The RunWith annotation makes JUnitCore run host() under Robolectric, which supplies the
        // Android classes the module needs.
        Result result = new JUnitCore().run(HostExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        // setup() takes the activity through create, start and resume, so it is a live host for
        // the web view.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        APIModuleDemo module = new APIModuleDemo(new UZWebView(host));
        // For example the argument vibrate calls jsmethod_vibrate.
        String method = "jsmethod_" + System.getProperty("example.method");
        // getMethod finds only a public method taking exactly one UZModuleContext; an unknown name
        // throws, failing the test so main exits 1.
        module.getClass().getMethod(method, UZModuleContext.class)
                .invoke(module, new UZModuleContext(new JSONObject(System.getProperty("example.params"))));
        // The Robolectric shadow records whether vibrate was called and for how long.
        Vibrator vibrator = (Vibrator) host.getSystemService("vibrator");
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("vibrating for " + shadowOf(vibrator).getMilliseconds() + " ms");
        }
        // Takes the intent the module passed to startActivity on the host; null means it started
        // none.
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) {
            System.out.println(method + " opened no screen");
            return;
        }
        // Builds the class named in the intent with that same intent, so the screen reads the
        // module's extras.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // the streaming stand-in and the chat server answer on their own threads
        for (int i = 0; i < 100; i++) {
            // The main looper is paused under Robolectric: each round moves its clock 20 ms and
            // runs what is due, and the sleep lets other threads post; 100 rounds cover two
            // seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "");
        // A toast with a custom TextView, as AlarmUtils makes, is read from that view; otherwise
        // from the text the shadow recorded.
        System.out.println("last toast: " + (ShadowToast.getLatestToast() == null ? "none"
                : ShadowToast.getLatestToast().getView() instanceof TextView
                ? ((TextView) ShadowToast.getLatestToast().getView()).getText() : ShadowToast.getTextOfLatestToast()));
    }

    /** Each visible view that has an id, with what it shows. */
    private static void print(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints nothing, but its children are still walked at the same
        // indent.
        if (view.getId() != View.NO_ID) {
            String line = indent + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")";
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof WebView) {
                line += " " + shadowOf((WebView) view).getLastLoadedUrl();
            } else if (view instanceof ImageView) {
                line += " " + drawable(view, ((ImageView) view).getDrawable());
            }
            if (view.getBackground() != null && !(view instanceof ImageView)) {
                line += " on " + drawable(view, view.getBackground());
            }
            System.out.println(line);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String drawable(View view, Drawable drawable) {
        // A drawable built in code has no resource id above zero and a null one gets 0, so both
        // print as image.
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id > 0 ? "@drawable/" + view.getResources().getResourceEntryName(id) : "image";
    }
}
