/*
 * Runs a live-stream publishing screen. On create it binds the views, sets up the LivePublisher
 * camera preview with audio and video settings, and loads a local HTML page into a WebView whose
 * script bridge delivers chat-room JSON messages. It then reads the stored user data and requests
 * the current like count. Publisher events, mic and camera toggles, and HTTP results all reach the
 * UI as messages to one Handler, which switches on the message code. isStarting is set only by
 * publisher events 2001 and 2004, and it decides whether the video button starts or stops
 * publishing.
 */
package com.obbedex.easyemoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePublisher;
import cn.nodemedia.LivePublisherDelegate;

import com.com.liveplayer.adapter.DanmuListviewAdapter;
import com.com.liveplayer.bean.Record;
import com.liveplayer.utils.AlarmUtils;
import com.liveplayer.utils.DensityUtil;
import com.liveplayer.utils.DialogUtils;
import com.liveplayer.utils.HttpUtils;
import com.liveplayer.utils.SharedPreUtil;
import com.liveplayer.utils.UrlCallBack;
import com.view.AlphaListView;
import com.view.BubbleView;
import com.view.ChatRecordView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePublicActivity extends Activity implements View.OnClickListener, LivePublisherDelegate {

    private static final String DEFAULT_URL = "file:///android_asset/websocket.html";
    private GLSurfaceView glsv;
    // 麦克风按钮
    private Button micBtn;
    // 摄像头切换按钮
    private Button swtBtn;
    // 推流按钮
    private Button videoBtn;
    // 是否发布中
    private boolean isStarting = false;
    // 麦克风是否开启
    private boolean isMicOn = true;
    // 摄像头是否开启
    private boolean isCamOn = true;
    // 闪光灯按钮
    private Button flashBtn;
    // 闪光灯是否开启
    private boolean isFlsOn = false;
    // 摄像头按钮
    private Button camBtn;
    // 磨皮等级
    private SeekBar mLevelSB;
    // webView
    private WebView socketView;
    private TextView tvPersonNum, tvPraiseNum;
    private CheckBox danmuCheck;
    private BubbleView bubbleView;
    private TextView recordIcon;
    private CheckBox checkScreen;
    private ArrayList<Record> recordList;
    private AlphaListView recordListView;
    private DanmuListviewAdapter danmuListviewAdapter;
    private boolean danOpenState = true;
    private Dialog bottomDialog;
    private JSONObject paramsData;
    private RelativeLayout bubbleviewArea;
    /**
     * Captured once in initView and read only by doVideoFix to size the bubble area.
     */
    private DisplayMetrics dm;
    // 点赞内容
    private final int THUMBUP_COUNT_CODE = 300000;
    /**
     * Codes 2xxx come from the publisher through onEventCallback, 3100 to 3103 are posted by
     * onClick, and THUMBUP_COUNT_CODE carries HTTP results. A new code must not reuse any of
     * these.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2102:
                    Toast.makeText(getApplicationContext(), "截图保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2103:
                    Toast.makeText(getApplicationContext(), "截图保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    AlarmUtils.showBottomToast(LivePublicActivity.this, "正在发布视频", 2, handler);
                    break;
                case 2001:
                    AlarmUtils.showBottomToast(LivePublicActivity.this, "视频发布成功", Toast.LENGTH_SHORT, handler);
                    // Only this event turns on the stop icon and the publishing flag, so a start
                    // press takes effect in the UI once the publisher confirms it.
                    videoBtn.setBackgroundResource(R.drawable.ic_video_stop);
                    isStarting = true;
                    break;
                case 2004:
                    Toast.makeText(getApplicationContext(), "视频发布结束", Toast.LENGTH_SHORT).show();
                    videoBtn.setBackgroundResource(R.drawable.ic_video_start);
                    isStarting = false;
                    break;
                case 2100:
                    Toast.makeText(getApplicationContext(), "网络阻塞，发布卡顿", Toast.LENGTH_SHORT).show();
                    break;
                case 2101:
                    Toast.makeText(getApplicationContext(), "网络恢复，发布流畅", Toast.LENGTH_SHORT).show();
                    break;
                case 2005:
                    AlarmUtils.showErrorToast(LivePublicActivity.this, "网络异常,发布中断");
                    break;
                case 2002:
                    AlarmUtils.showErrorToast(LivePublicActivity.this, "视频发布失败");
                    break;
                case 3100:
                    micBtn.setBackgroundResource(R.drawable.ic_mic_off);
                    Toast.makeText(getApplicationContext(), "麦克风静音", Toast.LENGTH_SHORT).show();
                    break;
                case 3101:
                    micBtn.setBackgroundResource(R.drawable.ic_mic_on);
                    Toast.makeText(getApplicationContext(), "麦克风恢复", Toast.LENGTH_SHORT).show();
                    break;
                case 3102:
                    camBtn.setBackgroundResource(R.drawable.ic_cam_off);
                    Toast.makeText(getApplicationContext(), "摄像头传输关闭", Toast.LENGTH_SHORT).show();
                    break;
                case 3103:
                    camBtn.setBackgroundResource(R.drawable.ic_cam_on);
                    Toast.makeText(getApplicationContext(), "摄像头传输打开", Toast.LENGTH_SHORT).show();
                    break;
                case THUMBUP_COUNT_CODE:
                    // obj is the raw response body that getNetData attaches. For example,
                    // {"code":200,"count":"12"} shows 12. Any other code leaves the count as it
                    // is, and a body that is not JSON is caught and only printed.
                    String strResult = (String) msg.obj;
                    try {
                        JSONObject result = new JSONObject(strResult);
                        if (result.getInt("code") == 200) {
                            tvPraiseNum.setText(result.getString("count"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData sets the adapter on recordListView,
        // which initView looks up.
        setContentView(R.layout.activity_public);
        initView();
        try {
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        isStarting = false;
        dm = this.getResources().getDisplayMetrics();
        glsv = findViewById(R.id.camera_preview);
        micBtn = findViewById(R.id.button_mic);
        swtBtn = findViewById(R.id.button_sw);
        videoBtn = findViewById(R.id.button_video);
        flashBtn = findViewById(R.id.button_flash);
        camBtn = findViewById(R.id.button_cam);
        mLevelSB = findViewById(R.id.pub_level_seekBar);
        socketView = findViewById(R.id.player_socketView);
        tvPersonNum = findViewById(R.id.tv_person_num);
        tvPraiseNum = findViewById(R.id.tv_zannum);
        danmuCheck = findViewById(R.id.danmu_check);
        bubbleView = findViewById(R.id.praise_anim);
        recordIcon = findViewById(R.id.record_icon);
        checkScreen = findViewById(R.id.screen_check);
        recordListView = findViewById(R.id.chat_record_list);
        bubbleView.setContext(getApplicationContext());
        bubbleviewArea = findViewById(R.id.bubbleview_area);
        bubbleView.setDefaultDrawableList();
        checkScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state is ignored: each change flips the requested orientation
                // relative to the current one, so portrait becomes landscape and anything else
                // becomes portrait.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                }
            }
        });
        initPublicPlayer();
    }

    /**
     * 初始化推流播放
     */
    private void initPublicPlayer() {
        mLevelSB.setMax(5);
        mLevelSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LivePublisher.setSmoothSkinLevel(progress);
            }
        });
        // init and setDelegate come before preview and publishing, so every publisher event goes
        // to onEventCallback.
        LivePublisher.init(this);
        // 设置监听
        LivePublisher.setDelegate(this);
        // 设置音频数据
        LivePublisher.setAudioParam(32000, 1);
        // A stored value of 0 selects the first call; any other value selects the second, which
        // swaps the first two arguments.
        if (SharedPreUtil.getInt(getApplicationContext(), "videoDirection") == 0) {
            // 横屏
            LivePublisher.setVideoParam(640, 360, 15, 500000, 2);
        } else {
            // 竖屏
            LivePublisher.setVideoParam(360, 640, 15, 500000, 2);
        }
        initSocketView();
        LivePublisher.setDenoiseEnable(true);
        LivePublisher.setSmoothSkinLevel(0);
        LivePublisher.startPreview(glsv, 1, true);
        // 设置按钮监听器
        micBtn.setOnClickListener(this);
        swtBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        flashBtn.setOnClickListener(this);
        camBtn.setOnClickListener(this);
        findViewById(R.id.pub_cap_button).setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        // 弹幕开关设置
        danmuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlarmUtils.showSuccessToast(LivePublicActivity.this, "弹幕已开启");
                    bubbleView.setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.VISIBLE);
                } else {
                    AlarmUtils.showSuccessToast(LivePublicActivity.this, "弹幕已关闭");
                    bubbleView.setVisibility(View.GONE);
                    recordListView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Publishing ends whenever the activity leaves the foreground; it does not restart on
        // return, and the user must press the video button again.
        LivePublisher.stopPublish();
    }

    public void initData() throws JSONException {
        String data = SharedPreUtil.getString(this, "userInfo");
        // paramsData supplies unionid and roomid to thumbsUp and showRecordView.
        paramsData = new JSONObject(data);
        recordList = new ArrayList<Record>();
        // The adapter holds this same list, so adding a Record and calling notifyDataSetChanged
        // shows a new row.
        danmuListviewAdapter = new DanmuListviewAdapter(getApplicationContext(), recordList);
        recordListView.setAdapter(danmuListviewAdapter);
        // 初始化点赞
        thumbsUp(0, THUMBUP_COUNT_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void clickFace(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doVideoFix();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only confirming the
        // dialog finishes it, and cancelling leaves it open.
        DialogUtils.alarmDialog(this, "确认退出?", "您确认退出录播吗?", new UrlCallBack() {
            @Override
            public void OkDown(String result) {
                LivePublisher.stopPublish();
                // 挂起视频关闭事件 使用异步处理
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }

            @Override
            public void CancelDown(String result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The id is matched against the branches in order, and only the first match runs.
        int viewId = v.getId();
        // 聊天记录
        if (viewId == R.id.record_icon) {
            try {
                showRecordView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 截屏
        else if (viewId == R.id.pub_cap_button) {
            // The same path under external storage is used on every capture; the publisher reports
            // the result as event 2102 or 2103.
            String capFilePath = Environment.getExternalStorageDirectory().getPath() + "/pub_cap.jpg";
            LivePublisher.capturePicture(capFilePath);
        }
        // 麦克风开关
        else if (viewId == R.id.button_mic) {
            // The flag is flipped before it is applied, so the message sent matches the new state:
            // 3101 when the mic is now on, 3100 when it is off.
            isMicOn = !isMicOn;
            LivePublisher.setMicEnable(isMicOn);
            if (isMicOn) {
                handler.sendEmptyMessage(3101);
            } else {
                handler.sendEmptyMessage(3100);
            }
        }
        // 摄像头切换
        else if (viewId == R.id.button_sw) {
            // After a camera switch the flash is forced off in the publisher, the flag and the
            // icon together, so the next flash press tries to turn it on.
            LivePublisher.switchCamera();
            // 切换摄像头后，闪光灯会关闭
            LivePublisher.setFlashEnable(false);
            isFlsOn = false;
            flashBtn.setBackgroundResource(R.drawable.ic_flash_off);
        }
        // 开始结束直播
        else if (viewId == R.id.button_video) {
            // isStarting is not changed here; it becomes true only when event 2001 arrives and
            // false on 2004.
            if (isStarting) {
                LivePublisher.stopPublish();
            } else {
                // The publish URL and the userInfo passed to the page's beginConnect both come
                // from stored preferences.
                String pubUrl = SharedPreUtil.getString(getApplicationContext(), "pubUrl");
                LivePublisher.startPublish(pubUrl);
                String msg = SharedPreUtil.getString(this, "userInfo", "");
                // 以转义后的字符串字面量传入，避免引号破坏脚本
                socketView.loadUrl("javascript:beginConnect(" + JSONObject.quote(msg) + ")");
            }
        }
        //闪光灯
        else if (viewId == R.id.button_flash) {
            // A return of -1 leaves the flag and icon unchanged; 0 is taken as flash off and any
            // other value as flash on. For example, asking for on and getting 0 keeps the off
            // icon.
            int ret = -1;
            if (isFlsOn) {
                ret = LivePublisher.setFlashEnable(false);
            } else {
                ret = LivePublisher.setFlashEnable(true);
            }

            if (ret != -1) {
                if (ret == 0) {
                    flashBtn.setBackgroundResource(R.drawable.ic_flash_off);
                    isFlsOn = false;
                } else {
                    flashBtn.setBackgroundResource(R.drawable.ic_flash_on);
                    isFlsOn = true;
                }
            }
        } else if (viewId == R.id.button_video) {
            isCamOn = !isCamOn;
            LivePublisher.setCamEnable(isCamOn);
            if (isCamOn) {
                handler.sendEmptyMessage(3103);
            } else {
                handler.sendEmptyMessage(3102);
            }
        } else if (viewId == R.id.button_flash) {
            int ret = -1;
            if (isFlsOn) {
                ret = LivePublisher.setFlashEnable(false);
            } else {
                ret = LivePublisher.setFlashEnable(true);
            }

            if (ret != -1) {
                if (ret == 0) {
                    flashBtn.setBackgroundResource(R.drawable.ic_flash_off);
                    isFlsOn = false;
                } else {
                    flashBtn.setBackgroundResource(R.drawable.ic_flash_on);
                    isFlsOn = true;
                }
            }
        } else if (viewId == R.id.button_cam) {
            // The camera toggles only while not publishing; during publishing the press does
            // nothing.
            if (!isStarting) {
                isCamOn = !isCamOn;
                LivePublisher.setCamEnable(isCamOn);
                if (isCamOn) {
                    handler.sendEmptyMessage(3103);
                } else {
                    handler.sendEmptyMessage(3102);
                }
            }
        }
    }

    /**
     * 初始化弹幕View
     */
    public void initSocketView() {
        // The page's script calls JSTest.showToast with a JSON string, and each call is routed to
        // handleSocketMsg.
        socketView.loadUrl(DEFAULT_URL);
        socketView.getSettings().setJavaScriptEnabled(true);
        socketView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showToast(String str) {
                handleSocketMsg(str);
            }
        }, "JSTest");
    }

    /**
     * 系统事件回调
     *
     * @param event
     * @param msg
     */
    @Override
    public void onEventCallback(int event, String msg) {
        // Only the event code is forwarded; msg is dropped. The code becomes msg.what in the
        // handler's switch.
        handler.sendEmptyMessage(event);
    }

    /**
     * 处理js 回调
     *
     * @param result 返回结果
     */
    public void handleSocketMsg(final String result) {
        // Runs on the WebView's bridge thread, so every UI change below is posted with
        // runOnUiThread. Any parse error or missing key ends here in the empty catch with no
        // feedback.
        JSONObject message = null;
        try {
            message = new JSONObject(result);
            // 弹幕
            if (message.getInt("msgCode") == 0) {
                String nick = message.getJSONObject("extend").getString("nick");
                String content = message.getString("body");
                final Record record = new Record();
                record.text = content;
                record.nickname = nick;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // recordList backs the adapter, so it changes on the UI thread only
                        recordList.add(record);
                        danmuListviewAdapter.notifyDataSetChanged();
                    }
                });
            }
            // 观看人数
            else if (message.getInt("msgCode") == 1) {
                // The viewer count is shown as the raw string from extend.mess.
                final String num = message.getJSONObject("extend").getString("mess");
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvPersonNum.setText(num);
                    }
                });
                Log.i("msg", result);
            }
            // 点赞
            if (message.getInt("msgCode") == 2) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The animation uses the view's current width and height, and the like
                        // count is then fetched again from the server.
                        bubbleView.startAnimation(bubbleView.getWidth(), bubbleView.getHeight());
                        thumbsUp(0, THUMBUP_COUNT_CODE);
                    }
                });
            }
            // 聊天室成功
            if (message.getInt("msgCode") == 3) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlarmUtils.showSuccessToast(LivePublicActivity.this, "聊天室连接成功");
                    }
                });
            }
            // 聊天室失败
            if (message.getInt("msgCode") == 4) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlarmUtils.showErrorToast(LivePublicActivity.this, "聊天室连接失败");
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 点赞
     *
     * @param type 点赞类型
     * @param code 回调的code
     */
    public void thumbsUp(int type, int code) {
        // Any exception, including a null paramsData after a failed initData, is caught and
        // printed, so the count simply stays unchanged.
        try {
            JSONObject params = new JSONObject();
            // If unionid is missing or JSON null, an error toast is shown and no request is sent.
            if (paramsData.isNull("unionid")) {
                AlarmUtils.showErrorToast(this, "用户信息出错");
            } else {
                // openid and unionid both receive the stored unionid value.
                params.put("openid", paramsData.getString("unionid"));
                params.put("unionid", paramsData.getString("unionid"));
                params.put("roomid", paramsData.getString("roomid"));
                params.put("type", type);
                // The endpoint is the url_socket string resource followed by /lss/ThumbUp.
                String url = getResources().getString(R.string.url_socket) + "/lss/ThumbUp";
                getNetData(url, params, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * handleType becomes the message code, so it must have a case in the handler; every call shown
     * passes THUMBUP_COUNT_CODE.
     */
    public void getNetData(String url, JSONObject params, final int handleType) throws Exception {
        HttpUtils.doPostUrlData(url, params, new UrlCallBack() {
            @Override
            public void OkDown(final String result) {
                // 发送消息
                try {
                    // The handler moves the result onto the UI thread before any view is touched.
                    Message msg = handler.obtainMessage();
                    msg.what = handleType;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the displayed count keeps its last value.
            @Override
            public void CancelDown(String result) {
            }
        });
    }

    private void showRecordView() throws JSONException {
        // Without the user data (stored userInfo not JSON) there is no room to show.
        if (paramsData == null) {
            return;
        }
        // One dialog is created and reused; each call builds a new ChatRecordView and replaces the
        // dialog's content.
        if (bottomDialog == null) {
            bottomDialog = new Dialog(this, R.style.BottomDialog);
        }
        // getString throws if either key is missing; the JSONException goes up to onClick, which
        // prints it.
        String unionid = paramsData.getString("unionid");
        String roomid = paramsData.getString("roomid");
        ChatRecordView recordView = new ChatRecordView(this, unionid, roomid, 1);
        recordView.initView();
        View contentView = recordView.view;
        bottomDialog.setContentView(contentView);
        // The cast relies on the layout params the content view has after setContentView.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The width is the screen width minus 16 dp. If dp2px scales by a density of 3, a 1080 px
        // screen gives 1080 - 48 = 1032 px.
        params.width = this.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16f);
        params.bottomMargin = DensityUtil.dp2px(this, 8f);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    /**
     * Does nothing before the dialog has first been shown.
     */
    public void closeRecordView() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Publishing is stopped before the preview, the same order the publisher was started in.
        LivePublisher.stopPublish();
        LivePublisher.stopPreview();
    }

    /**
     * 屏幕适配
     */
    private void doVideoFix() {
        // The width and height come from the cached dm, not from newConfig.
        float maxWidth = dm.widthPixels;
        float maxHeight = dm.heightPixels;
        // Landscape example: 1920x1080 gives 1080 - 100 = 980 px. Portrait example: 1080x1920
        // gives 1920 / 2 = 960 px.
        if (maxWidth > maxHeight) {
            ViewGroup.LayoutParams params = bubbleviewArea.getLayoutParams();
            params.height = (int) (maxHeight - 100);
            bubbleviewArea.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = bubbleviewArea.getLayoutParams();
            params.height = (int) (maxHeight / 2);
            bubbleviewArea.setLayoutParams(params);
        }
    }

}
