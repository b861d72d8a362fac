/*
 * Splits the emoji table's tokens into pages of 20, each a GridView whose last cell is a delete
 * key, and edits the bound EditText on taps. Inserted emoji come from EmoJiUtils.parseEmoJi with
 * the helper's type, so they arrive as token text covered by an ImageSpan, and the delete key
 * removes such a span whole.
 */
package com.obbedex.easyemoji;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.liveplayer.utils.EmoJiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the emoji panel's pages: grids of emoji with a delete key last. A tapped emoji goes into
 * the input at the cursor as its token, drawn as its image; delete removes the emoji or the
 * character before the cursor.
 */
public class EmoJiHelper {
    private static final int PAGE_SIZE = 20;
    private final int type;
    private final Context context;
    private final EditText editText;

    public EmoJiHelper(int type, Context context, EditText editText) {
        this.type = type;
        this.context = context;
        this.editText = editText;
    }

    public List<View> getPagers() {
        List<String> tokens = new ArrayList<>(EmoJiUtils.EMOJI.keySet());
        List<View> pagers = new ArrayList<>();
        // For example 45 tokens give pages of 20, 20 and 5 emoji.
        for (int start = 0; start < tokens.size(); start += PAGE_SIZE) {
            pagers.add(page(tokens.subList(start, Math.min(start + PAGE_SIZE, tokens.size()))));
        }
        return pagers;
    }

    private View page(final List<String> tokens) {
        View page = LayoutInflater.from(context).inflate(R.layout.container_gridview, null);
        GridView grid = page.findViewById(R.id.eg_gridView);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One cell more than the tokens: the delete key.
                return tokens.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // The delete cell has no token, so it gives null.
                return position < tokens.size() ? tokens.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    // Reuses recycled cells; only new ones are inflated.
                    view = LayoutInflater.from(context).inflate(R.layout.item_row_emoji, parent, false);
                }
                ((ImageView) view.findViewById(R.id.iv_emoji)).setImageResource(position < tokens.size()
                        ? EmoJiUtils.EMOJI.get(tokens.get(position)) : R.drawable.delete_expression);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are routed by position the same way getView chooses the image.
                if (position < tokens.size()) {
                    insert(tokens.get(position));
                } else {
                    deleteBeforeCursor();
                }
            }
        });
        return page;
    }

    private void insert(String token) {
        // getSelectionStart is -1 when the input has no cursor; the emoji then goes to the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(start, EmoJiUtils.parseEmoJi(type, context, token));
    }

    private void deleteBeforeCursor() {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        // Nothing lies before a cursor at 0, or when there is no cursor.
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        // An ImageSpan ending at the cursor widens the range to its start: with "hi[d_aini]" and
        // the cursor at 10 the span covers 2 to 10 and the whole token goes at once; plain text
        // loses one character.
        for (ImageSpan span : text.getSpans(start, end, ImageSpan.class)) {
            if (text.getSpanEnd(span) == end) {
                start = text.getSpanStart(span);
            }
        }
        text.delete(start, end);
    }
}
