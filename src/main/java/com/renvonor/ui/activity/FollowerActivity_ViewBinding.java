/*
 * Sets FollowerActivity's navigation bar, list, refresh layout and loading view from views found
 * by id in a given root view, and sets them back to null in unbind.
 */
package com.renvonor.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

public class FollowerActivity_ViewBinding<T extends FollowerActivity> implements Unbinder {
    protected T target;

    public FollowerActivity_ViewBinding(T target, View view) {
        this.target = target;
        // Each lookup throws, naming the field, if the id is missing or the view is of another
        // type, so a layout mismatch shows up when binding rather than at first use.
        target.navBar = Utils.findRequiredViewAsType(
                view, R.id.users_nav_bar, "field 'navBar'", NavigationBar.class);

        target.mRecyclerView = Utils.findRequiredViewAsType(
                view, R.id.users_rv_list, "field 'mRecyclerView'", RecyclerView.class);

        target.mRefreshView = Utils.findRequiredViewAsType(
                view, R.id.users_layout_refresh, "field 'mRefreshView'", SwipeRefreshLayout.class);

        target.mLoadingView = Utils.findRequiredViewAsType(
                view, R.id.users_lv_loading, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, because the first call nulls target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.navBar = null;

        target.mRecyclerView = null;

        target.mRefreshView = null;

        target.mLoadingView = null;


        // After this the binder holds no reference to the activity.
        this.target = null;
    }


}
