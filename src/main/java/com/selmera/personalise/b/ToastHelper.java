package com.selmera.personalise.b;

import android.content.Context;
import android.widget.Toast;

/**
 * toast帮助类
 * <p>
 * 复用同一个Toast实例
 * */
public class ToastHelper {
    private static Toast toast;

    public static void showShort(Context context, String msg) {
        // The first call fixes the shared Toast's context; later calls swap the text and set the
        // duration again, so showLong after showShort is long.
        if (toast == null)
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        else
            toast.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLong(Context context, String msg) {
        if (toast == null)
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        else
            toast.setText(msg);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
