/*
 * Looks up VideoProfileFragment's list, loading view and ivMore label under the inflated view and
 * clears them in unbind, which throws if it is called a second time.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

/**
 * Binds the profile video list, its loading view and the more label.
 */
public class VideoProfileFragment_ViewBinding<T extends VideoProfileFragment> implements Unbinder {
    protected T target;

    public VideoProfileFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The list is found under the platform id android.R.id.list, not an app id, so the layout
        // must give its ListView that id.
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.room_list_ldv, "field 'mLoadingView'", LoadingView.class);
        // The view under ivMore must be a TextView, or the cast fails and binding throws.
        target.ivMore = Utils.findRequiredViewAsType(source, R.id.ivMore, "field 'ivMore'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mLoadingView = null;
        target.ivMore = null;

        this.target = null;
    }
}
