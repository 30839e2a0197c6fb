/*
 * Looks up each of DirectMessageChatFragment's seven view fields under the fragment's inflated
 * view and stores it there; unbind sets them back to null. Every lookup is required, so a layout
 * that lacks one of these ids, or has a view of another type under it, makes the constructor throw
 * instead of leaving a field null.
 */
package com.renvonor.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

/**
 * Binds the chat list, message field, send button, nav bar and loading view.
 */
public class DirectMessageChatFragment_ViewBinding<T extends DirectMessageChatFragment> implements Unbinder {
    protected T target;

    public DirectMessageChatFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // The nav bar is found under the transaction_nav_bar id, so this layout must use that id
        // for it.
        target.mNavBar = Utils.findRequiredViewAsType(source, R.id.transaction_nav_bar, "field 'mNavBar'", NavigationBar.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mLoadingView, "field 'mLoadingView'", LoadingView.class);
        target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EditText.class);
        target.sendButton = Utils.findRequiredViewAsType(source, R.id.sendButton, "field 'sendButton'", ImageView.class);
        target.llChat = Utils.findRequiredViewAsType(source, R.id.llChat, "field 'llChat'", LinearLayout.class);
        target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared only after all fields, so a second call finds it null and throws
        // before touching the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;
        target.mNavBar = null;
        target.mLoadingView = null;
        target.etMessage = null;
        target.sendButton = null;
        target.llChat = null;
        target.tvNoDataFound = null;

        this.target = null;
    }
}
