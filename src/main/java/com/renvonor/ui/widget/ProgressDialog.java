/*
 * Untitled dialog with a custom theme and layout; setMessage replaces its message text. Call
 * setMessage only after construction, because the layout is set in the constructor.
 */
package com.renvonor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galmeto.priralix.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_progress_dialog);
    }

    public void setMessage(String msg) {
        ((TextView) findViewById(R.id.progress_dialog_msg)).setText(msg);
    }
}
