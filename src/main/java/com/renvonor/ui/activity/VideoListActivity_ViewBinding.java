/*
 * Fills the three view fields of a VideoListActivity from the given root view, failing at once
 * when any id is missing, and unbind clears them again. target is held between the two calls.
 */
package com.renvonor.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

/**
 * Binds the video list, its pull-to-refresh layout and loading view.
 */
public class VideoListActivity_ViewBinding<T extends VideoListActivity> implements Unbinder {
    protected T target;

    public VideoListActivity_ViewBinding(T target, View source) {
        this.target = target;

        // android.R.id.list is the platform id, so the layout must give the list that id.
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
        target.mSwipeRefLayout = Utils.findRequiredViewAsType(source, R.id.room_swiperl, "field 'mSwipeRefLayout'", SwipeRefreshLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mSwipeRefLayout = null;
        target.mLoadingView = null;

        this.target = null;
    }
}
