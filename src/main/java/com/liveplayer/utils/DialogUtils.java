/*
 * Shows a two-button AlertDialog and reports the choice through a UrlCallBack.
 */
package com.liveplayer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {
    /** A confirm dialog: confirm answers OkDown, cancel answers CancelDown. */
    public static void alarmDialog(Activity activity, String title, String content, final UrlCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.OkDown("");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.CancelDown("");
                    }
                })
                .show();
    }
}
