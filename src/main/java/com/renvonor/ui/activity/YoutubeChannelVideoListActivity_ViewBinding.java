/*
 * Connects a YoutubeChannelVideoListActivity to its layout: the constructor finds each required
 * view under source, stores it in the activity's fields and sends clicks on the bBack view to the
 * activity's onClick. unbind clears those fields, removes that listener and drops the activity.
 * The constructor throws at the first view that is missing or of the wrong type, and unbind may
 * run only once.
 */
package com.renvonor.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

/**
 * Binds the channel video list, toolbar, title and loading view, and the back button's click.
 */
public class YoutubeChannelVideoListActivity_ViewBinding<T extends YoutubeChannelVideoListActivity> implements Unbinder {
    protected T target;

    // Click views are named view_<id name>, not view<id number>, as R ids are not fixed numbers.
    private View view_bBack;

    public YoutubeChannelVideoListActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.youtube_video_lv = Utils.findRequiredViewAsType(source, R.id.youtube_video_lv, "field 'youtube_video_lv'", ListView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", LoadingView.class);
        // bBack is fetched untyped first because it has two uses: it is cast into homeBtn, whose
        // field name differs from the id, and it is kept in view_bBack to carry the click
        // listener.
        view = Utils.findRequiredView(source, R.id.bBack, "field 'homeBtn' and method 'onClick'");
        target.homeBtn = Utils.castView(view, R.id.bBack, "field 'homeBtn'", ImageView.class);
        view_bBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.youtube_video_lv_title = Utils.findRequiredViewAsType(source, R.id.categoryTitle, "field 'youtube_video_lv_title'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.youtube_video_lv = null;
        target.loadingView = null;
        target.homeBtn = null;
        target.youtube_video_lv_title = null;

        // The listener captures the activity, so removing it stops the view from holding the
        // activity once the binding is gone.
        view_bBack.setOnClickListener(null);
        view_bBack = null;

        this.target = null;
    }
}
