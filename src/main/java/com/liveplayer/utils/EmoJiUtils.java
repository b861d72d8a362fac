/*
 * Builds the emoji table once, in the static initializer, from every public R.drawable field whose
 * name starts with d_, and turns the tokens found in a string into ImageSpans sized for the input
 * box or a chat row.
 */
package com.liveplayer.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obbedex.easyemoji.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table: each d_* drawable is written in text as its name in brackets, e.g. [d_aini].
 */
public class EmoJiUtils {
    /** Token to drawable id, in the order of the names. */
    public static final Map<String, Integer> EMOJI;
    /**
     * Matches any bracketed run of lower-case letters, digits and underscores; only matches that
     * are table keys get drawn.
     */
    private static final Pattern TOKEN = Pattern.compile("\\[[a-z0-9_]+\\]");

    static {
        // A TreeMap sorts the tokens alphabetically, which fixes their order in the emoji panel's
        // pages.
        Map<String, Integer> table = new TreeMap<>();
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith("d_")) {
                try {
                    table.put("[" + field.getName() + "]", field.getInt(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        EMOJI = Collections.unmodifiableMap(table);
    }

    /**
     * The text with each known token drawn as its image; unknown tokens stay text. type 0 draws
     * for the input box, 1 for a chat row.
     */
    public static SpannableString parseEmoJi(int type, Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        // At density 2 a box emoji is 48 px square, a row emoji 36 px.
        int size = DensityUtil.dp2px(context, type == 0 ? 24f : 18f);
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            Integer id = EMOJI.get(matcher.group());
            if (id != null) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, size, size);
                // The span covers the whole token, so the text keeps the token characters and only
                // their display changes.
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
