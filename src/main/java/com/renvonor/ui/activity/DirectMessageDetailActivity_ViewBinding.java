/*
 * Connects DirectMessageDetailActivity to its layout. The constructor looks up eight views by id
 * in source and stores each one in the activity field of the same name, and unbind sets those
 * fields back to null. Utils.findRequiredViewAsType throws an exception naming the field when a
 * view is missing or has another type, so the layout must contain every one of these ids.
 */
package com.renvonor.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

public class DirectMessageDetailActivity_ViewBinding<T extends DirectMessageDetailActivity> implements Unbinder {
    protected T target;

    public DirectMessageDetailActivity_ViewBinding(T target, View source) {
        // The target is kept so that unbind can clear the same fields later.
        this.target = target;

        target.mNavBar = Utils.findRequiredViewAsType(source, R.id.transaction_nav_bar, "field 'mNavBar'", NavigationBar.class);
        target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EditText.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mLoadingView, "field 'mLoadingView'", LoadingView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", TextView.class);
        target.sendButton = Utils.findRequiredViewAsType(source, R.id.sendButton, "field 'sendButton'", ImageView.class);
        target.chatBottomLL = Utils.findRequiredViewAsType(source, R.id.chatBottomLL, "field 'chatBottomLL'", LinearLayout.class);
        target.activity_transaction_record = Utils.findRequiredViewAsType(source, R.id.activity_transaction_record, "field 'activity_transaction_record'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mNavBar = null;
        target.etMessage = null;
        target.mLoadingView = null;
        target.recyclerView = null;
        target.tvNoDataFound = null;
        target.sendButton = null;
        target.chatBottomLL = null;
        target.activity_transaction_record = null;

        // Dropping the reference lets the activity be collected after unbinding.
        this.target = null;
    }
}
