/*
 * Keeps a ListView's top fading edge and turns off its bottom one by answering a strength of 0.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The danmu list laid over the video: its rows fade out at the top edge only (the layout turns
 * the vertical fading edge on).
 */
public class AlphaListView extends ListView {
    public AlphaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
