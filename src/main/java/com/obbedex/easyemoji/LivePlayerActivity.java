/*
 * Plays a live video stream on a surface view and overlays a chat room, like counts and a
 * chat-history sheet on it. Player events are wrapped into messages for the main-thread handler.
 * On play begin, that handler tells a local WebView page to connect with the stored user data.
 * Chat traffic then returns from the page through a JavaScript bridge into handleSocketMsg, which
 * adds records, sets the viewer count or runs the like animation. Like count, like state and
 * liking go through thumbsUp and getNetData as HTTP posts, and their replies reach the same
 * handler under their own message codes. Setup order matters: initView finds the views, starts the
 * player, then parses the user data and loads the socket page.
 */
package com.obbedex.easyemoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePlayer;
import cn.nodemedia.LivePlayerDelegate;

import com.com.liveplayer.adapter.DanmuListviewAdapter;
import com.com.liveplayer.bean.Record;
import com.liveplayer.utils.AlarmUtils;
import com.liveplayer.utils.DanmuUtils;
import com.liveplayer.utils.DensityUtil;
import com.liveplayer.utils.DialogUtils;
import com.liveplayer.utils.HttpUtils;
import com.liveplayer.utils.KeyBoardUtils;
import com.liveplayer.utils.SharedPreUtil;
import com.liveplayer.utils.UrlCallBack;
import com.view.AlphaListView;
import com.view.BubbleView;
import com.view.ChatRecordView;

import java.util.ArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerActivity extends Activity implements View.OnClickListener{
/**
 * Asset page shown in socketView. Java calls its sendMess and beginConnect functions, and the page
 * answers through the JSTest bridge set up in initSocketView.
 */
private static final String DEFAULT_URL = "file:///android_asset/websocket.html";

	SurfaceView sv;
	int tsID;
	float srcWidth;
	float srcHeight;
	boolean isPlaying;
	private TextView tvContent;
	private ListView mChatContent;
	private Context mContext;
	private EmotionInputDetector mDetector;
	private CheckBox mEmoJiView;
	private LinearLayout mEmoJiContainer,liverLayout,inputView,chatView;
	private EditText mInputContainer;
	private Button mSendButton;
	private CircleIndicator mCircleIndicator;
	DisplayMetrics dm;
	private WebView socketView;
	private JSONObject paramsData;
	private ImageView praiseButton;
	private boolean danOpenState = true;
	/**
	 * Message what values for HTTP replies. They are chosen apart from the player event codes 1001
	 * to 1104, so one handler can route both kinds.
	 */
	private final int THUMBUP_COUNT_CODE=3000;
	private final int THUMBUP_STATE_CODE=3001;
	private final int THUMBUP_CODE=3002;
	private final int HISTORY_CODE=3003;
	private final int PRAISE_STATE=3004;
	/**
	 * Becomes true once a like succeeds or the state query returns code 1002. While it is true,
	 * the like button only shows a toast.
	 */
	private boolean praiseState=false;
	private TextView tvPraiseNum;
	private TextView tvPersonNum;
	private TextView tvChat;
	private BubbleView bubbleView;
	private ImageView recordIcon;
	private ArrayList<Record> recordList;
	private CheckBox danmuCheck;
	/**
	 * Follows the danmu checkbox; the bubble animation and the chat record list are shown or
	 * hidden along with it.
	 */
	private boolean isDanmuOpen =true;
	private AlphaListView recordListView;
	private DanmuListviewAdapter danmuListviewAdapter;
	private RelativeLayout bubbleviewArea;
	/**
	 * Drag offset on the chat list. It is set during ACTION_MOVE and cleared on every ACTION_UP,
	 * so a later tap is not measured against an old drag.
	 */
	private float moveX=0;
	private float moveY=0;
	private DanmuUtils danmuUtils;
	private ImageView screenSwitch;
	/**
	 * History bottom sheet, built on the first showRecordView and reused after that. It stays null
	 * until then, so each dismiss checks it first.
	 */
	private Dialog bottomDialog;
	DanmakuView mDanmakuView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_player);
		// Pan mode moves the window up for the keyboard instead of resizing the layout around it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mContext = this;
		danmuUtils = new DanmuUtils();
		initView();
		initListener();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		tvContent = findViewById(R.id.tv_content);
		mChatContent = findViewById(R.id.listView_Content);
		liverLayout = findViewById(R.id.live_paly_layout);
		mEmoJiView = findViewById(R.id.cb_smile);
		tvPersonNum = findViewById(R.id.tv_person_num);
		mInputContainer = findViewById(R.id.et_input_container);
		mEmoJiContainer = findViewById(R.id.ll_face_container);
		mSendButton = findViewById(R.id.btn_send);
		praiseButton = findViewById(R.id.zan_button);
		tvChat = findViewById(R.id.chat_tv);
		inputView = findViewById(R.id.input_view);
		chatView = findViewById(R.id.chat_bottom);
		bubbleView = findViewById(R.id.praise_anim);
		tvPraiseNum = findViewById(R.id.tv_zannum);
		recordIcon = findViewById(R.id.record_icon);
		danmuCheck = findViewById(R.id.danmu_check);
		screenSwitch = findViewById(R.id.screen_switch);
		recordListView = findViewById(R.id.chat_record_list);
		bubbleviewArea = findViewById(R.id.bubbleview_area);
		bubbleView.setContext(getApplicationContext());
		bubbleView.setDefaultDrawableList();
		ViewPager viewPager = findViewById(R.id.viewPager);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyBoardUtils.hideInput(getApplicationContext(), inputView);
				chatView.setVisibility(View.VISIBLE);
				inputView.setVisibility(View.GONE);
				// quote wraps the text as a JSON string literal, escaping quotes and backslashes,
				// so any typed text forms a single argument to the page's sendMess.
				socketView.loadUrl("javascript:sendMess("+JSONObject.quote(mInputContainer.getText().toString())+")");
			}
		});
		tvChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bottom bar and the input row swap places. The field is focused and cleared
				// before the keyboard is toggled, and the emoji panel is closed.
				chatView.setVisibility(View.GONE);
				inputView.setVisibility(View.VISIBLE);
				mInputContainer.requestFocus();
				mInputContainer.setText("");
				KeyBoardUtils.toggleInput(getApplicationContext());
				mDetector.hideEmotionLayout(true);

			}
		});
		danmuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the bubble animation and the chat record list are hidden or shown; the
				// video and the input bar are left as they are.
				if(isChecked){
					AlarmUtils.showSuccessToast(LivePlayerActivity.this,"弹幕已开启");
					bubbleView.setVisibility(View.VISIBLE);
					recordListView.setVisibility(View.VISIBLE);
				}else{
					AlarmUtils.showSuccessToast(LivePlayerActivity.this,"弹幕已关闭");
					bubbleView.setVisibility(View.GONE);
					recordListView.setVisibility(View.GONE);
				}
				isDanmuOpen = isChecked;
			}
		});
		mCircleIndicator = findViewById(R.id.circleIndicator);
		// The detector is wired to the send button, text field, emoji panel, chat list and emoji
		// toggle. quitLive later asks it whether it took a back press.
		mDetector = EmotionInputDetector.
				with(this).
				bindSendButton(mSendButton).
				bindToEditText(mInputContainer).
				setEmotionView(mEmoJiContainer).
				bindToContent(mChatContent).
				bindToEmotionButton(mEmoJiView);
		mDetector.setMyContext(getApplicationContext());
		// Emoji pages are built for the text field and shown in the ViewPager, with the circle
		// indicator following the current page.
		EmoJiHelper emojiHelper = new EmoJiHelper(0,mContext,mInputContainer);
		EmoJiContainerAdapter mAdapter = new EmoJiContainerAdapter(emojiHelper.getPagers());
		viewPager.setAdapter(mAdapter);
		mCircleIndicator.setViewPager(viewPager);
		// Player events reach the UI through the main-thread handler, so none is handled before
		// onCreate returns; by then initData has set paramsData and initSocketView has set
		// socketView, both of which the play-begin branch reads.
		initPlayer();
		mDanmakuView = findViewById(R.id.danmu_view);
		// A JSONException from initData jumps straight to the catch, so with unreadable user data
		// the socket page is never loaded.
		try {
			initData();
			initSocketView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initListener();
	}

	private void initListener() {
		praiseButton.setOnClickListener(this);
		recordIcon.setOnClickListener(this);
		screenSwitch.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public EditText getEt_input_container() {
		return mInputContainer;
	}
	 public void  initSocketView(){
		 socketView=findViewById(R.id.player_socketView);
		 socketView.loadUrl(DEFAULT_URL);
		 socketView.getSettings().setJavaScriptEnabled(true);
		 // The object is exposed to the page's JavaScript as JSTest. Only methods marked
		 // @JavascriptInterface can be called from the page, and showToast hands its text on to
		 // handleSocketMsg.
		 socketView.addJavascriptInterface(new Object(){
		    @JavascriptInterface
		      public void  showToast(String msg){
		    	  handleSocketMsg(msg);
		      }
		 },"JSTest");
	 }
	 /**
	  * Parses one JSON message from the page and acts on its msgCode: 0 adds a chat record, 1 sets
	  * the viewer count, 2 plays a like bubble, and 3 and 4 toast the chat connection result.
	  * Malformed text or missing keys end in the empty catch, and nothing is shown.
	  */
	 public void handleSocketMsg(String result){

		 try {
			 final  JSONObject message=new JSONObject(result);
			 if(message.getInt("msgCode")==0){
				 // The bridge runs on a WebView thread, not the main thread, so every view change
				 // is posted with runOnUiThread.
				 runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 try {
							 // The nick comes from extend.nick and the text from body. Adding the
							 // record to recordList and notifying the adapter is what puts the
							 // line in the chat list.
							 String nick=message.getJSONObject("extend").getString("nick");
							 String content = message.getString("body");
							 Record record=new Record();
							 record.text = content;
							 record.nickname = nick;
							 recordList.add(record);
							 danmuListviewAdapter.notifyDataSetChanged();
						 }catch (Exception e){

						 }
					 }
				 });
			 }else{
				 if(message.getInt("msgCode")==1){
					 // The count is read before posting, so a missing key throws here into the
					 // outer catch rather than on the main thread.
					 final String num = message.getJSONObject("extend").getString("mess");
					 runOnUiThread(new Runnable() {
						 @Override
						 public void run() {
							tvPersonNum.setText(num);
						 }
					 });
				 }
				 if(message.getInt("msgCode")==2){
					 runOnUiThread(new Runnable() {
						 @Override
						 public void run() {
							 // The animation is sized to the bubble view's current width and
							 // height.
							 bubbleView.startAnimation(bubbleView.getWidth(),bubbleView.getHeight());
						 }
					 });
				 }
				 if(message.getInt("msgCode")==3){
					 runOnUiThread(new Runnable() {
						 @Override
						 public void run() {
							  AlarmUtils.showSuccessToast(LivePlayerActivity.this,"聊天室连接成功");
						 }
					 });
				 }
				 if(message.getInt("msgCode")==4){
					 runOnUiThread(new Runnable() {
						 @Override
						 public void run() {
							 AlarmUtils.showErrorToast(LivePlayerActivity.this,"聊天室连接失败");
						 }
					 });
				 }

			 }
		} catch (Exception e) {
		}
	 }
	private static final int PlayerMessage_play_begin = 1001;
	private static final int PlayerMessage_play_error = 1002;
	private static final int PlayerMessage_play_release = 1004;
	private static final int Player_playLive_resolutionChange = 1104;
	private static final int Player_playBack_end = 1103;
	/**
	 * Created on the main thread, so player events and HTTP replies are all handled here on the UI
	 * thread. An exception in any branch is logged and shown as a toast instead of propagating.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == PlayerMessage_play_begin) {
					AlarmUtils.showBottomToast(LivePlayerActivity.this,"视频连接成功",Toast.LENGTH_SHORT,handler);
					// On play begin, the stored user data is quoted and passed to the page's
					// beginConnect, so the chat room connects only after the video starts.
					String data=paramsData.toString();
					socketView.loadUrl("javascript:beginConnect("+JSONObject.quote(data)+")");
				} else if (msg.what == PlayerMessage_play_error) {
					AlarmUtils.showErrorToast(LivePlayerActivity.this,"视频连接失败");
					// A failed connection stops the player; this branch does not retry.
					LivePlayer.stopPlay();
				} else if (msg.what == PlayerMessage_play_release) {
					AlarmUtils.showBottomToast(LivePlayerActivity.this,"直播关闭",Toast.LENGTH_SHORT,handler);
				} else if (msg.what == Player_playBack_end) {
					// When playback ends, the user is offered quitLive rather than being sent out
					// of the screen.
					quitLive("直播关闭","播放端已关闭,是否退出直播?");
				} else if (msg.what == Player_playLive_resolutionChange) {
					// the player reports the resolution as "<width>x<height>"
					Bundle bundle = msg.getData();
					// For example, "1280x720" gives srcWidth 1280 and srcHeight 720, after which
					// the surface is refitted.
					String[] data = bundle.getString("msg").split("x");
					srcWidth = Integer.valueOf(data[0]);
					srcHeight = Integer.valueOf(data[1]);
					doVideoFix();
				} else if(msg.what ==THUMBUP_CODE){
					String strResult=(String)msg.obj;
					JSONObject result = new JSONObject(strResult);
					// Code 200 marks the like as done and swaps in the liked icon; any other code
					// shows the server's message.
					if(result.getInt("code") ==      200){
						praiseState = true;
						praiseButton.setImageDrawable(getResources().getDrawable(R.drawable.zan1));
					}else{
						Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == THUMBUP_STATE_CODE){
					String strResult=(String)msg.obj;
					JSONObject result = new JSONObject(strResult);
					// For the state query, only code 1002 marks the user as having liked. Any
					// other code leaves praiseState false.
					if(result.getInt("code") == 1002){
						praiseState = true;
						praiseButton.setImageDrawable(getResources().getDrawable(R.drawable.zan1));
					}
				}else if(msg.what == THUMBUP_COUNT_CODE){
					String strResult=(String)msg.obj;
					JSONObject result = new JSONObject(strResult);
					// The count is shown as the server sent it, and only on code 200.
					if(result.getInt("code") ==200){
						tvPraiseNum.setText(result.getString("count"));
					}
				}else if(msg.what == HISTORY_CODE){
					String strResult=(String)msg.obj;
					// The history reply is only logged; the sheet is built from unionid and
					// roomid, not from this reply.
					showRecordView();
					Log.i("record",strResult);
				}
			} catch (Exception e) {
				Log.i("hander",e.toString());
				Toast.makeText(getApplicationContext(),"异常"+e.toString(),Toast.LENGTH_SHORT).show();
			}


		}
	};

	/**
	 * Starts the stream before the rest of setup. The player draws into the surface view, and each
	 * of its events is forwarded to the handler.
	 */
	public void initPlayer(){
		sv = findViewById(R.id.live_paly_view);
		LivePlayer.init(this);
		LivePlayer.setDelegate(new LivePlayerDelegate() {
			@Override
			public void onEventCallback(int event, String msg) {

				// Each event becomes a Message with what set to the event code and the event text
				// under the key msg, which the resolution branch reads back.
				Message message = new Message();
				Bundle b = new Bundle();
				b.putString("msg", msg);
				message.setData(b);
				message.what = event;
				handler.sendMessage(message);

			}
		});
		LivePlayer.setUIVIew(sv);
		// Both buffer values are passed straight to LivePlayer before play starts.
		int bufferTime = 100;
		LivePlayer.setBufferTime(bufferTime);
		int maxBufferTime = 1000;
		LivePlayer.setMaxBufferTime(maxBufferTime);
		// The stream address is read from shared preferences under the key playUrl.
		String  playUrl = SharedPreUtil.getString(this,"playUrl");
		LivePlayer.startPlay(playUrl);

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isFinishing()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		liverLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A touch on the video area hides the keyboard and the input row, flips the bottom
				// bar and dismisses the history sheet. Returning false leaves the event to other
				// handlers.
				KeyBoardUtils.hideInput(getApplicationContext(), inputView);
				if(chatView.getVisibility() ==View.VISIBLE){
					chatView.setVisibility(View.GONE);
				}else{
					chatView.setVisibility(View.VISIBLE);
				}
				inputView.setVisibility(View.GONE);
				if(bottomDialog !=null){
					bottomDialog.dismiss();
				}
				return false;
			}
		});
		 // a tap on the chat list toggles the bottom bar, a drag does not
		 recordListView.setOnTouchListener(new View.OnTouchListener() {
			 private float DownX = 0;
			 private float DownY = 0;
			 @Override
			 public boolean onTouch(View view, MotionEvent motionEvent) {
				 if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					 DownX = motionEvent.getX();
					 DownY = motionEvent.getY();
				 }else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
					    moveX = motionEvent.getX()-DownX;
					    moveY = motionEvent.getY()-DownY;
				 }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					 // For example, with a slop of 24 px, a 30 px drag only resets the offsets,
					 // while a 10 px movement counts as a tap and flips the bottom bar.
					 int touchSlop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
					 if(Math.abs(moveX) >touchSlop || Math.abs(moveY) >touchSlop){
					 	moveX =0;
					 	moveY =0;
					 }else{
						 if(chatView.getVisibility() ==View.VISIBLE){
							 chatView.setVisibility(View.GONE);
						 }else{
							 chatView.setVisibility(View.VISIBLE);
						 }
					 }
					 moveX=0;
					 moveY=0;
				 }
				 // Returning false lets the list go on scrolling as usual.
				 return false;
			 }
		 });
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		 AlarmUtils.forceHide();
	}
	/**
	 * Parses the stored userInfo into paramsData, which thumbsUp, beginConnect and showRecordView
	 * all read. It then sets up the chat list and requests the like count and the user's like
	 * state.
	 */
	public void  initData() throws JSONException {
		String data = SharedPreUtil.getString(this,"userInfo");

		paramsData =new JSONObject(data);
		recordList=new ArrayList<>();
		danmuListviewAdapter=new DanmuListviewAdapter(getApplicationContext(),recordList);
		recordListView.setAdapter(danmuListviewAdapter);
		// Type 0 asks for the count and type 1 for this user's state. Each reply comes back
		// through the handler under the matching code.
		thumbsUp(0,THUMBUP_COUNT_CODE);
		thumbsUp(1,THUMBUP_STATE_CODE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refits the surface to the new screen size using the last reported video size.
		doVideoFix();
	}
	/**
	 * Scales the video to fit the screen while keeping its aspect ratio. With a 1080x1920 portrait
	 * screen and 1280x720 video, the video is wider (1.78 against 0.56), so the width becomes 1080
	 * and the height 720*1080/1280 = 607. On a 1920x1080 screen the ratios are equal, so the
	 * height is 1080 and the width 1280*1080/720 = 1920.
	 */
	private void doVideoFix() {
		int maxWidth = getWindowManager().getDefaultDisplay().getWidth();
		int maxHeight = getWindowManager().getDefaultDisplay().getHeight();
		float fixWidth;
		float fixHeight;
		if (srcWidth / srcHeight <= (float) maxWidth / maxHeight) {
			fixWidth = srcWidth * maxHeight / srcHeight;
			fixHeight = maxHeight;
		} else {
			fixWidth = maxWidth;
			fixHeight = srcHeight * maxWidth / srcWidth;
		}
		ViewGroup.LayoutParams lp = sv.getLayoutParams();
		lp.width = (int) fixWidth;
		lp.height = (int) fixHeight;
		sv.setLayoutParams(lp);
		 // The like bubble area takes two thirds of the height in landscape, for example 720 of
		 // 1080, and half in portrait, for example 960 of 1920.
		 if(maxWidth>maxHeight){
			 ViewGroup.LayoutParams params = bubbleviewArea.getLayoutParams();
			 params.height = maxHeight*2/3;
			 bubbleviewArea.setLayoutParams(params);
		 }else{
			 ViewGroup.LayoutParams params = bubbleviewArea.getLayoutParams();
			 params.height = maxHeight/2;
			 bubbleviewArea.setLayoutParams(params);
		 }

	}

	/**
	 * Posts a like request for the current user and room. As called here, type 0 asks for the
	 * count, 1 for the state and 2 sends a like, while code picks the handler branch for the
	 * reply. A missing unionid or roomid, or a null paramsData, ends in an error toast and no
	 * request is sent.
	 */
	public  void thumbsUp(int type,final int code){
		try {
			JSONObject params = new JSONObject();
			if(paramsData.isNull("unionid")){
				AlarmUtils.showErrorToast(this,"用户信息出错");
			}else if(paramsData.isNull("roomid")){
				AlarmUtils.showErrorToast(this,"直播房间号出错");
			}else{
				// The unionid is sent under both openid and unionid.
				params.put("openid",paramsData.getString("unionid"));
				params.put("unionid",paramsData.getString("unionid"));
				params.put("roomid",paramsData.getString("roomid"));
				params.put("type",type);
				// The endpoint is the url_socket string resource with /lss/ThumbUp appended.
				String url = getResources().getString(R.string.url_socket)+"/lss/ThumbUp";
				getNetData(url,params,code);

			}
		}catch (Exception e){
			AlarmUtils.showErrorToast(this,"传参解析异常");
			e.printStackTrace();
		}

	}
	@Override
	public void onBackPressed() {
		// Back never leaves directly; it always goes through the confirmation dialog.
		quitLive("确认退出","您确认退出直播吗?");
	}

	/**
	 * Shows a confirmation dialog. On OK, the history sheet is closed unless the emoji detector
	 * took the back press, the player is stopped, and the activity finishes 500 ms later through
	 * the handler. Cancel does nothing.
	 */
	public  void  quitLive (String title,String content){
		DialogUtils.alarmDialog(this, title, content, new UrlCallBack() {
			@Override
			public void OkDown(String result) {
               if(!(mDetector.interceptBackPress())){
               	if(bottomDialog !=null){
					bottomDialog.dismiss();
				}
			   }
				LivePlayer.stopPlay();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},500);
			}

			@Override
			public void CancelDown(String result) {
			}
		});
	}

	/**
	 * Posts params to url and forwards the reply text to sendHandlerMessage with handleType, so
	 * the reply is handled on the main thread in the branch for that code. Nothing is posted from
	 * CancelDown.
	 */
	public  void getNetData(String url ,JSONObject params, final int handleType) throws Exception {
		HttpUtils.doPostUrlData(url, params, new UrlCallBack() {
			@Override
			public void OkDown(String result)  {

				try {
					sendHandlerMessage(result,handleType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void CancelDown(String result) {

			}
		});

}

/**
 * Wraps the reply in a Message, with the text in obj and the code in what; the handler's HTTP
 * branches cast obj back to String.
 */
public void sendHandlerMessage(String result,int handleType) throws JSONException {
		Message msg = new Message();
		msg.obj = result;
		msg.what = handleType;
		handler.sendMessage(msg);

}



	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id ==R.id.zan_button){
			// A like is sent only while praiseState is false, and the handler sets it from the
			// server reply.
			if(!(praiseState)){
				thumbsUp(2,THUMBUP_CODE);
			}else{
				Toast.makeText(getApplicationContext(),"您已经点赞",Toast.LENGTH_LONG).show();
			}

		}
		else if(id == R.id.record_icon){
			try {
				showRecordView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(id == R.id.screen_switch){
			// Flips between portrait and landscape based on the current orientation and swaps the
			// switch icon to match.
			int screenNum = getResources().getConfiguration().orientation;
			if(screenNum == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screenSwitch.setImageDrawable(getResources().getDrawable(R.drawable.screen_switch2));
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screenSwitch.setImageDrawable(getResources().getDrawable(R.drawable.screen_switch1));
			}
		}
	}

	private void showRecordView() throws JSONException {
		// Without the user data (stored userInfo not JSON) there is no room to show.
		if(paramsData ==null){
			return;
		}
		if(bottomDialog ==null){
			bottomDialog = new Dialog(this, R.style.BottomDialog);
		}
		String  unionid = paramsData.getString("unionid");
		String roomid = paramsData.getString("roomid");
		// A new ChatRecordView is built on every call from the user's unionid and roomid, and its
		// view replaces the dialog's content.
		ChatRecordView recordView = new ChatRecordView(this,unionid,roomid,0);
		recordView.initView();
		View contentView = recordView.view;
		bottomDialog.setContentView(contentView);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
		// After setContentView, the content's params are cast to margin params. Its width is set
		// to the screen width less 16 dp with an 8 dp bottom margin, and the window sits at the
		// bottom.
		params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16f);
		params.bottomMargin = DensityUtil.dp2px(this,8f);
		bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
		bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		bottomDialog.show();
	}
	public void closeRecordView(){
		// Does nothing if the history sheet was never opened.
		if(bottomDialog !=null){
			bottomDialog.dismiss();
		}
	}
}
