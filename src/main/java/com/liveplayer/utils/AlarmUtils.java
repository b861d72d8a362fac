/*
 * Shows styled toasts through one shared static Toast: show() cancels whatever is up via
 * forceHide, builds a padded white-on-colour TextView as the toast's custom view, and keeps the
 * new toast so the next call or forceHide can cancel it.
 */
package com.liveplayer.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One toast at a time: a new one replaces the one showing. Success toasts are green, error toasts
 * red, bottom toasts dark grey at the bottom of the screen.
 */
public class AlarmUtils {
    private static final int SUCCESS_COLOR = 0xE02E7D32;
    private static final int ERROR_COLOR = 0xE0C62828;
    private static final int BOTTOM_COLOR = 0xE0333333;
    private static Toast toast;

    public static void showSuccessToast(Context context, String text) {
        show(context, text, SUCCESS_COLOR, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(Context context, String text) {
        show(context, text, ERROR_COLOR, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    /**
     * show runs on the given Handler's thread, so callers on a worker thread pass a main-thread
     * Handler; the other two show on the caller's thread.
     */
    public static void showBottomToast(final Context context, final String text, final int duration, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(context, text, BOTTOM_COLOR, Gravity.BOTTOM, duration);
            }
        });
    }

    public static void forceHide() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void show(Context context, String text, int color, int gravity, int duration) {
        forceHide();
        // 12 dp of padding on every side; at density 2 that is 24 px.
        int padding = DensityUtil.dp2px(context, 12f);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(padding, padding, padding, padding);
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        // Bottom toasts sit 64 dp above the bottom edge; centred ones get no offset.
        toast.setGravity(gravity, 0, gravity == Gravity.BOTTOM ? DensityUtil.dp2px(context, 64f) : 0);
        toast.show();
    }
}
