/*
 * Shows a room's chat history as a list that grows by ten records per load. HttpUtils callbacks,
 * on success and failure alike, pass the raw answer to a Handler, so parsing and list changes run
 * on the thread that built this object. The load listener, the parser and the error path all share
 * the page field. The close label asks the hosting activity, picked by from, to remove this view.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.com.liveplayer.adapter.ListViewAdapter;
import com.com.liveplayer.bean.Record;
import com.liveplayer.utils.HttpUtils;
import com.liveplayer.utils.UrlCallBack;
import com.obbedex.easyemoji.LivePlayerActivity;
import com.obbedex.easyemoji.LivePublicActivity;
import com.obbedex.easyemoji.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecordView extends BaseView {
	private TextView closeTv;
	private SimpleListView simpleListView;
	private ArrayList<Record> listData;
	private ListViewAdapter listViewAdapter;
	private int refreshTime = 0;
	private int times = 0;
	/**
	 * Records asked for per page, sent as num.
	 */
	private int no = 10;
	/**
	 * One-based page last requested; totalPage holds the page count from the latest answer.
	 */
	private  int page = 1;
	private int totalPage =0;
	private final int NET_CODE = 200;
	private String unionid = "";
	private String roomid = "";
	private int from = 0;

	public ChatRecordView(Context context,String unionid,String roomid,int from) {
		super(context);
		this.unionid = unionid;
		this.roomid = roomid;
		this.from = from;
	}

	@Override
	public View initView() {
		view = LayoutInflater.from(context).inflate(R.layout.view_chat, null);
		simpleListView = (SimpleListView) findViewById(R.id.simplelist_view);
		closeTv = (TextView) findViewById(R.id.close_record);
		// Runs after the lookups above because initData uses both widgets.
		initData();
		return super.initView();
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void initListener() {

	}


	public void initData() {
		listData = new ArrayList<Record>();
		listViewAdapter = new ListViewAdapter(context, listData,unionid);
		simpleListView.setAdapter(listViewAdapter);
		getHistoryRecord(no,page);
		simpleListView.setOnLoadListener(new SimpleListView.OnLoadListener() {

			@Override
			public void onLoad(boolean isRefresh) {
				if (isRefresh) {
					// A refresh starts over at page 1 and empties the list before the new answer
					// arrives.
					page = 1;
					listData.clear();
					listViewAdapter.notifyDataSetChanged();
				}else {
					page++;
				}
				getHistoryRecord(no,page);
			}

		});

		this.closeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Context must be the activity matching from, or the cast fails; any other from
				// value leaves the click without effect.
				if(from == 0){
					LivePlayerActivity activity = (LivePlayerActivity) context;
					activity.closeRecordView();
				}else if(from == 1){
					LivePublicActivity activity = (LivePublicActivity) context;
					activity.closeRecordView();
				}

			}
		});
	}



	@Override
	public void close() {

	}

	public void getNetData(String url, JSONObject params, final int handleType)
			throws Exception {

		HttpUtils.doPostUrlData(url, params, new UrlCallBack() {

			@Override
			public void OkDown(String msg) {
				try {

					sendHandlerMessage(msg, handleType);

				} catch (Exception e) {
					Log.i("异常信息", e.toString());
				}
			}

			@Override
			public void CancelDown(String msg) {
				// a failed request ends the load as an answer that cannot be read does
				try {
					sendHandlerMessage(msg, handleType);
				} catch (Exception e) {
					Log.i("异常信息", e.toString());
				}
			}
		});
	}

	private void handleResult(String result) throws Exception {
		Log.i("chat_record",result);
		JSONObject jsonResult = new JSONObject(result);
		totalPage = jsonResult.getInt("totalPage");
		JSONArray resultArray = jsonResult.getJSONArray("data");
		for (int i = 0; i < resultArray.length(); i++) {
			JSONObject jsonObject = resultArray.getJSONObject(i);
			Record record = new Record();
			record.unionid = jsonObject.getString("unionid");
			record.nickname = jsonObject.getString("nickname");
			record.text = jsonObject.getString("text");
			record.roomid = jsonObject.getString("roomid");
			// A missing or JSON-null headimgurl becomes an empty string; the other four keys are
			// required and a missing one throws.
			if(!jsonObject.isNull("headimgurl")){
				record.headimgurl = jsonObject.getString("headimgurl");
			}else{
				record.headimgurl = "";
			}
			listData.add(record);
		}
		listViewAdapter.notifyDataSetChanged();
		// Passes true only when the page just shown is the last one, e.g. page 3 with totalPage 3;
		// page 2 of 3 passes false.
		simpleListView.finishLoad(page==totalPage);
	}

	// *****************************消息处理**********************************

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
				case NET_CODE:
					result = (String) msg.obj;
					try {
						handleResult(result);
					} catch (Exception e) {
						e.printStackTrace();
						// the page that did not come is asked for again on the next load
						page--;
						// A failed refresh leaves page at 0, so the next load-more raises it back
						// to 1.
						simpleListView.finishLoad(false);
					}
					break;
			}
		}
	};

	public void getHistoryRecord(int no,int page){
		// The host comes from the url_socket string resource; the page parameter here shadows the
		// field and only its value is sent.
		String url = context.getResources().getString(R.string.url_socket) + "/lss/GetMsgHistory";
		try {
			JSONObject json = new JSONObject();
			json.put("num", no);
			json.put("page", page);
			json.put("roomid", roomid);
			getNetData(url, json, NET_CODE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void sendHandlerMessage(String msg, int type)
			throws JSONException {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = type;
		// The time is an absolute uptime of 1000 ms, which is already past on a running device, so
		// the message is handled without delay once the queue reaches it.
		handler.sendMessageAtTime(message, 1000);
	}
}
