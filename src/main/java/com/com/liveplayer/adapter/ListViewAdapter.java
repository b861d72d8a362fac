/*
 * Binds chat records to rows of the record_item layout for a list view. Each row reuses a
 * ViewHolder stored as the view's tag, and avatars load asynchronously through ImageLoadUtils,
 * falling back to the personicon drawable. A message whose unionid equals the adapter's own
 * unionid is drawn on the right; every other message is drawn on the left. Message text goes
 * through EmoJiUtils before display, and no row can be clicked or selected.
 */
package com.com.liveplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.liveplayer.bean.Record;
import com.liveplayer.utils.EmoJiUtils;
import com.liveplayer.utils.ImageLoadUtils;
import com.obbedex.easyemoji.R;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Record> recordList;
    /**
     * Id of the viewer whose messages go on the right; when null, every row is laid out as someone
     * else's.
     */
    private String unionid;

    /**
     * Holds the row's views, found once when the row is inflated, so recycled rows skip the
     * findViewById calls.
     */
    public static class ViewHolder {
        public TextView mTextView;
        public TextView nickName;
        public ImageView iconLeft;
        public ImageView iconRight;
        // the record the row shows now; an avatar load that answers late for another is dropped
        public Record record;

        public ViewHolder(View view) {
            this.mTextView = view.findViewById(R.id.text);
            this.nickName = view.findViewById(R.id.nickName);
            this.iconLeft = view.findViewById(R.id.icon_left);
            this.iconRight = view.findViewById(R.id.icon_right);
        }
    }

    public ListViewAdapter(Context context, ArrayList<Record> recordList, String unionid) {
        this.context = context;
        this.recordList = recordList;
        this.unionid = unionid;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so items the caller adds or removes change this count.
        return this.recordList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object, and every id is 0; getView reads recordList directly
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false for every position, this disables taps and
        // selection on all rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        boolean hasUnionid = true;
        ViewHolder holder;
        // A null view means a fresh row; otherwise the recycled row's holder is taken from its
        // tag.
        if (view == null) {
            view = View.inflate(this.context, R.layout.record_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Record record = this.recordList.get(position);
        // Set before the load starts, so a callback can tell if this row was recycled for another
        // record meanwhile.
        holder.record = record;
        // Only an exact empty string skips the loader; a null URL still goes to loadBitmap.
        if ("".equals(this.recordList.get(position).headimgurl)) {
            holder.iconLeft.setImageDrawable(this.context.getResources().getDrawable(R.drawable.personicon));
            holder.iconRight.setImageDrawable(this.context.getResources().getDrawable(R.drawable.personicon));
        } else {
            ImageLoadUtils.getInstance(this.context).loadBitmap(this.recordList.get(position).headimgurl, new ImageLoadUtils.BitmapListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // Example: row shows record A, scrolls, and is rebound to B; A's late bitmap
                    // then sees holder.record == B and is dropped.
                    if (holder.record != record) {
                        return;
                    }
                    holder.iconLeft.setImageBitmap(bitmap);
                    holder.iconRight.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure() {
                    if (holder.record != record) {
                        return;
                    }
                    // On failure, the default icon replaces whatever the recycled row showed
                    // before.
                    holder.iconLeft.setImageDrawable(ListViewAdapter.this.context.getResources().getDrawable(R.drawable.personicon));
                    holder.iconRight.setImageDrawable(ListViewAdapter.this.context.getResources().getDrawable(R.drawable.personicon));
                }
            });
        }
        // The text is parsed on every bind; the result is set after the layout side is chosen.
        SpannableString spannableInfo = EmoJiUtils.parseEmoJi(1, this.context, this.recordList.get(position).text);
        // A null unionid forces the left-hand layout and avoids calling equals on null.
        if (this.unionid == null) {
            hasUnionid = false;
        }
        // Own messages are shown on the right, others on the left
        if (hasUnionid && this.unionid.equals(this.recordList.get(position).unionid)) {
            // The hidden icon is INVISIBLE, so it still keeps its space.
            holder.iconRight.setVisibility(View.VISIBLE);
            holder.iconLeft.setVisibility(View.INVISIBLE);
            holder.nickName.setGravity(Gravity.RIGHT);
            holder.mTextView.setGravity(Gravity.RIGHT);
        } else {
            holder.iconLeft.setVisibility(View.VISIBLE);
            holder.iconRight.setVisibility(View.INVISIBLE);
            holder.nickName.setGravity(Gravity.LEFT);
            holder.mTextView.setGravity(Gravity.LEFT);
        }
        holder.mTextView.setText(spannableInfo);
        // The nickname is always set, so a recycled row never keeps the previous sender's name.
        holder.nickName.setText(this.recordList.get(position).nickname);
        return view;
    }
}
