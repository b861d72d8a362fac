/*
 * Drives the WeChat entry activity the way the WeChat app would. Each test builds a response, and
 * answer() packs it into a bundle and sends it with MMessageActV2 to this app's package.
 * Robolectric records the activity start instead of launching it. Creating the recorded activity
 * must then finish it and broadcast the result. A receiver registered first on the weixinshare
 * action catches that broadcast, and the tests check its extras for the auth, mini program and
 * refused cases.
 */
package com.h969565143.kxv.wxapi;

import static com.obravo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the answer as WeChat does, lets the entry activity take it, and returns the broadcast. */
    private Intent answer(BaseResp resp) throws Exception {
        final List<Intent> received = new ArrayList<>();
        // Registered before the send so the broadcast cannot go out unheard; the receiver is never
        // unregistered and stays on the application for the rest of the test.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.h969565143.kxv.weixinshare"), Context.RECEIVER_NOT_EXPORTED);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = bundle;
        // send only requests the start; Robolectric keeps the intent rather than running the
        // activity, so it is taken back here and checked to resolve to WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
        // create() runs onCreate with the recorded intent, and the activity must pass the answer
        // on and call finish within that call.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, sent).create().get();
        assertTrue(entry.isFinishing());
        // The broadcast may be delivered after onCreate returns, so the helper polls until exactly
        // one intent has arrived instead of reading the list at once.
        waitFor(() -> received.size() == 1);
        return received.get(0);
    }

    @Test
    public void anAuthAnswerIsBroadcastWithItsCode() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.errStr = "ok";
        resp.code = "c0de";
        Intent broadcast = answer(resp);
        assertEquals(0, broadcast.getIntExtra("errCode", -1));
        // 1 is the type the auth response reports; the -1 defaults differ from every expected
        // value, so a missing extra fails instead of passing.
        assertEquals(1, broadcast.getIntExtra("type", -1));
        assertEquals("ok", broadcast.getStringExtra("msg"));
        assertEquals("c0de", broadcast.getStringExtra("code"));
    }

    @Test
    public void aMiniProgramAnswerCarriesItsExtMsg() throws Exception {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"from\":\"mini\"}";
        Intent broadcast = answer(resp);
        assertEquals(19, broadcast.getIntExtra("type", -1));
        assertEquals("{\"from\":\"mini\"}", broadcast.getStringExtra("extMsg"));
    }

    @Test
    public void aRefusedAnswerIsStillBroadcast() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Intent broadcast = answer(resp);
        // -4 is the denied code set above, and the default of 0 is the OK code, so a missing extra
        // cannot pass by chance; a denied answer carries no code.
        assertEquals(-4, broadcast.getIntExtra("errCode", 0));
        assertEquals(null, broadcast.getStringExtra("code"));
    }
}
