/*
 * Exposes jsmethod_ calls to the web layer: start a live publish or live playback screen, vibrate,
 * and close a live view. Both start methods store their parameters through SharedPreUtil and then
 * launch the activity with a bare intent. Only beginRecord waits for a result: its callback is
 * kept in mJsCallback until onActivityResult delivers the "result" JSON once or onClean drops it.
 */
package com.obravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import cn.nodemedia.LivePlayer;

import com.liveplayer.utils.SharedPreUtil;
import com.obbedex.easyemoji.LivePlayerActivity;
import com.obbedex.easyemoji.LivePublicActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.view.BaseView;

import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleDemo extends UZModule {
    /**
     * Lets onActivityResult pick out the publish activity's result from other results.
     */
    static final int ACTIVITY_REQUEST_CODE_A = 100;
    LivePlayer livePlayer;
    private BaseView livePlayerView;
    private AlertDialog.Builder mAlert;
    /**
     * Only one pending callback is kept; a second beginRecord before a result replaces the first.
     */
    private UZModuleContext mJsCallback;
    private Vibrator mVibrator;
    private View view;

    public APIModuleDemo(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_beginRecord(UZModuleContext moduleContext) {
        this.mJsCallback = moduleContext;
        // Parameters are stored as shared preferences rather than as intent extras; the intent
        // below carries nothing else.
        SharedPreUtil.put(getContext(), "pubUrl", moduleContext.optString("pubUrl"));
        SharedPreUtil.put(getContext(), "videoDirection", moduleContext.optInt("videoDirection"));
        SharedPreUtil.put(getContext(), "userInfo", moduleContext.optString("userInfo"));
        SharedPreUtil.put(getContext(), "publish_title", moduleContext.optString("title"));
        Intent intent = new Intent(getContext(), LivePublicActivity.class);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
    }

    public void jsmethod_beginLive(UZModuleContext moduleContext) {
        // Playback keeps no callback and starts a plain activity, so no result comes back to the
        // web layer.
        SharedPreUtil.put(getContext(), "playUrl", moduleContext.optString("playUrl"));
        SharedPreUtil.put(getContext(), "userInfo", moduleContext.optString("userInfo"));
        Intent intent = new Intent(getContext(), LivePlayerActivity.class);
        startActivity(intent);
    }

    public void jsmethod_vibrate(UZModuleContext moduleContext) {
        try {
            // The service is fetched on first use and cached for later calls.
            if (this.mVibrator == null) {
                this.mVibrator = (Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            }
            this.mVibrator.vibrate(moduleContext.optLong("milliseconds"));
        } catch (SecurityException e) {
            Toast.makeText(this.mContext, "no vibrate permisson declare", Toast.LENGTH_SHORT).show();
        }
    }

    public void addLiveView(UZModuleContext moduleContext) {
    }

    public void jsmethod_closeLive(UZModuleContext moduleContext) {
        // Each part is checked on its own, so closing works when only one of the two was set.
        if (this.livePlayerView != null) {
            this.livePlayerView.close();
        }
        if (this.view != null) {
            removeViewFromCurWindow(this.view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_A) {
            String result = data.getStringExtra("result");
            // A missing result or an already answered callback skips delivery.
            if (result != null && this.mJsCallback != null) {
                try {
                    this.mJsCallback.success(new JSONObject(result), true);
                    // The callback is cleared only after a success; invalid JSON leaves it pending
                    // for a later result.
                    this.mJsCallback = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onClean() {
        if (this.mAlert != null) {
            this.mAlert = null;
        }
        if (this.mJsCallback != null) {
            this.mJsCallback = null;
        }
    }
}
