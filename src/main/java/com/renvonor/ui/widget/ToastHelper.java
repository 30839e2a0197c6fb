package com.renvonor.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the screens. Callers pass the activity (or service) they run in.
 */
public class ToastHelper {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
