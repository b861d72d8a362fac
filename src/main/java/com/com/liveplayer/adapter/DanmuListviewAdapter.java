/*
 * Supplies the danmu list's rows from a list of Record objects: each row shows the record's
 * nickname followed by a colon, then its text with emoji tokens drawn by EmoJiUtils at chat-row
 * size.
 */
package com.com.liveplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.com.liveplayer.bean.Record;
import com.liveplayer.utils.EmoJiUtils;
import com.obbedex.easyemoji.R;

import java.util.ArrayList;

/**
 * Rows of the danmu list over the video: the nickname, then the text with its emoji drawn.
 */
public class DanmuListviewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied: records the caller adds appear once it calls
     * notifyDataSetChanged.
     */
    private ArrayList<Record> recordList;

    public DanmuListviewAdapter(Context context, ArrayList<Record> recordList) {
        this.context = context;
        this.recordList = recordList;
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row; only a fresh one is inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.item_chat_record, null);
        }
        Record record = recordList.get(position);
        ((TextView) view.findViewById(R.id.chat_person)).setText(record.nickname + ":");
        ((TextView) view.findViewById(R.id.chat_content)).setText(EmoJiUtils.parseEmoJi(1, context, record.text));
        return view;
    }
}
