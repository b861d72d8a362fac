/*
 * Calls the JS methods of APIModuleDemo through Screens.call on a plain host activity and checks
 * what they leave behind: the preferences the screens read, the activity started, the vibrator,
 * and the callback kept for a result. recording starts a beginRecord with a context whose success
 * adds the answer's JSON text to a list. The tests can then feed onActivityResult and count the
 * answers.
 */
package com.obravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;

import com.liveplayer.utils.SharedPreUtil;
import com.obbedex.easyemoji.LivePlayerActivity;
import com.obbedex.easyemoji.LivePublicActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class APIModuleDemoTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void beginLiveStoresItsParamsAndOpensThePlayer() throws Exception {
        Screens.call(host, "beginLive", "{\"playUrl\":\"rtmp://127.0.0.1/live/a\",\"userInfo\":" + Screens.userInfo("u1", "r1") + "}");
        assertEquals("rtmp://127.0.0.1/live/a", SharedPreUtil.getString(host, "playUrl"));
        // userInfo is stored as JSON text, so it is parsed back to read the roomid.
        assertEquals("r1", new JSONObject(SharedPreUtil.getString(host, "userInfo")).getString("roomid"));
        assertEquals(LivePlayerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beginRecordStoresItsParamsAndOpensThePublisher() throws Exception {
        Screens.call(host, "beginRecord", "{\"pubUrl\":\"rtmp://127.0.0.1/live/b\",\"videoDirection\":1,\"title\":\"T\",\"userInfo\":" + Screens.userInfo("u2", "r2") + "}");
        assertEquals("rtmp://127.0.0.1/live/b", SharedPreUtil.getString(host, "pubUrl"));
        assertEquals(1, SharedPreUtil.getInt(host, "videoDirection"));
        // The title is stored under publish_title, and the direction as an int.
        assertEquals("T", SharedPreUtil.getString(host, "publish_title"));
        assertEquals("u2", new JSONObject(SharedPreUtil.getString(host, "userInfo")).getString("unionid"));
        // The publisher is started for a result under ACTIVITY_REQUEST_CODE_A, and that result is
        // what later reaches the kept callback.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(APIModuleDemo.ACTIVITY_REQUEST_CODE_A, started.requestCode);
        assertEquals(LivePublicActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void vibrateRunsTheVibratorForTheGivenTime() throws Exception {
        Screens.call(host, "vibrate", "{\"milliseconds\":300}");
        Vibrator vibrator = (Vibrator) host.getSystemService("vibrator");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    /** A module that keeps the callback of a beginRecord call, whose answers go to the list. */
    private APIModuleDemo recording(final List<String> answers) throws Exception {
        // Screens.call returns the module it ran, so an empty vibrate call yields one bound to the
        // host before beginRecord is called on it directly.
        APIModuleDemo module = Screens.call(host, "vibrate", "{}");
        module.jsmethod_beginRecord(new UZModuleContext(new JSONObject("{}")) {
            @Override
            public void success(JSONObject ret, boolean delete) {
                answers.add(ret.toString());
            }
        });
        return module;
    }

    @Test
    public void aResultAnswersTheKeptCallbackOnceAndOnlyForItsRequest() throws Exception {
        List<String> answers = new ArrayList<>();
        APIModuleDemo module = recording(answers);
        Intent result = new Intent().putExtra("result", "{\"done\":1}");
        // A cancelled result and a different request code are both ignored.
        module.onActivityResult(100, Activity.RESULT_CANCELED, result);
        module.onActivityResult(101, Activity.RESULT_OK, result);
        assertTrue(answers.isEmpty());
        // The first matching result answers with the JSON from the result extra; the repeat gets
        // nothing, so the callback is used only once.
        module.onActivityResult(100, Activity.RESULT_OK, result);
        module.onActivityResult(100, Activity.RESULT_OK, result);
        assertEquals(List.of("{\"done\":1}"), answers);
    }

    @Test
    public void cleaningDropsTheKeptCallback() throws Exception {
        List<String> answers = new ArrayList<>();
        APIModuleDemo module = recording(answers);
        // After onClean and closeLive, a matching result finds no callback to answer.
        module.onClean();
        module.jsmethod_closeLive(new UZModuleContext(new JSONObject("{}")));
        module.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result", "{}"));
        assertTrue(answers.isEmpty());
    }
}
