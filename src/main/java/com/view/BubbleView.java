/*
 * Runs a rising, fading image per startAnimation call inside a RelativeLayout;
 * setDefaultDrawableList must load the image set first, or each call does nothing.
 */
package com.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.liveplayer.utils.DensityUtil;
import com.obbedex.easyemoji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The praise animation: each praise sends one image, picked at random, from the bottom centre up
 * across the area; it fades on the way and is removed when it arrives.
 */
public class BubbleView extends RelativeLayout {
    private final List<Drawable> drawables = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Used for resources and dp sizes; setContext can swap it after construction.
     */
    private Context context;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDefaultDrawableList() {
        int[] ids = {R.drawable.live_ic_donuts, R.drawable.live_ic_glasses, R.drawable.live_ic_good,
                R.drawable.live_ic_kele, R.drawable.live_ic_love1, R.drawable.live_ic_love2,
                R.drawable.live_ic_love3, R.drawable.live_ic_love4, R.drawable.live_ic_love5,
                R.drawable.live_ic_love6, R.drawable.live_ic_sandwich};
        drawables.clear();
        for (int id : ids) {
            drawables.add(context.getResources().getDrawable(id));
        }
    }

    public void startAnimation(int width, int height) {
        if (drawables.isEmpty()) {
            return;
        }
        int size = DensityUtil.dp2px(context, 32f);
        final ImageView bubble = new ImageView(getContext());
        bubble.setImageDrawable(drawables.get(random.nextInt(drawables.size())));
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(bubble, params);
        // A 32 dp bubble starts at the bottom centre; moving it by size - height brings its top to
        // the top edge, and the sideways drift stays within half the spare width each way. With
        // height 800 px, width 400 px and size 64 px it rises 736 px and drifts up to 168 px
        // either side.
        bubble.animate()
                .translationY(size - height)
                .translationX((random.nextFloat() - 0.5f) * Math.max(width - size, 0))
                .alpha(0f)
                .setDuration(2500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the bubble at the end keeps finished bubbles from piling up as
                        // children.
                        removeView(bubble);
                    }
                });
    }
}
