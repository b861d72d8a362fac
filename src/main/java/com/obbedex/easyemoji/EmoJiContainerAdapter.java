/*
 * Serves a fixed list of prebuilt page views to a ViewPager, using each view itself as its page
 * key.
 */
package com.obbedex.easyemoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The emoji panel's pages.
 */
public class EmoJiContainerAdapter extends PagerAdapter {
    private List<View> pagers;

    public EmoJiContainerAdapter(List<View> pagers) {
        this.pagers = pagers;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pagers.get(position));
        return pagers.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the pager but stays in the list, so instantiateItem can add the same
        // view again when the page comes back.
        container.removeView((View) object);
    }
}
