/*
 * Draws one oval dot per page of a ViewPager and recolours them as pages are selected:
 * setViewPager builds the dots from the adapter's count and registers the indicator as the pager's
 * listener, and onPageSelected paints them.
 */
package com.obbedex.easyemoji;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.liveplayer.utils.DensityUtil;

/**
 * A row of dots under a ViewPager, one a page; the current page's dot is white, the others grey.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int SELECTED = 0xFFFFFFFF;
    private static final int UNSELECTED = 0xFF999999;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        int size = DensityUtil.dp2px(getContext(), 6f);
        // The dot count is taken once; later changes to the adapter need another setViewPager
        // call.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot of margin on each side puts one dot width between dots; at density 2, 12
            // px dots sit 12 px apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackgroundDrawable(circle);
            addView(dot, params);
        }
        viewPager.setOnPageChangeListener(this);
        // Paints the dots for the page already showing.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? SELECTED : UNSELECTED);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
