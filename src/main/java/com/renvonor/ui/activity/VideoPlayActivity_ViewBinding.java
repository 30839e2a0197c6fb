/*
 * Wires a VideoPlayActivity to its layout. The constructor fills the loading view, video view,
 * labels and buttons, and routes taps on profile, follow, report, the likes row and close to
 * target.onClick. It also reads the tile size from the source's resources. unbind nulls those
 * fields and detaches the five click listeners, so it must follow the constructor exactly once.
 */
package com.renvonor.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

/**
 * Binds the player, its overlay labels and buttons, their clicks, and the letter tile size.
 */
public class VideoPlayActivity_ViewBinding<T extends VideoPlayActivity> implements Unbinder {
    protected T target;

    // Click views are named view_<id name>, not view<id number>, as R ids are not fixed numbers.
    private View view_ivProfile;
    private View view_ivFollow;
    private View view_ivReport;
    private View view_llLikes;
    private View view_ivClose;

    /**
     * findRequiredView and findRequiredViewAsType throw when an id is absent from source, so every
     * listed id must exist in the layout.
     */
    public VideoPlayActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_video, "field 'loadingView'", LoadingView.class);
        // Each of the five clickable views is found once, cast into its field, kept in its view_
        // field for unbind, and given a debouncing listener. All of them share target.onClick,
        // which tells them apart by the view passed in.
        view = Utils.findRequiredView(source, R.id.ivProfile, "field 'ivProfile' and method 'onClick'");
        target.ivProfile = Utils.castView(view, R.id.ivProfile, "field 'ivProfile'", ImageView.class);
        view_ivProfile = view;
        // DebouncingOnClickListener ignores further taps until it re-enables itself after the
        // current one, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivFollow, "field 'ivFollow' and method 'onClick'");
        target.ivFollow = Utils.castView(view, R.id.ivFollow, "field 'ivFollow'", ImageView.class);
        view_ivFollow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ivLike, tvStatus and the other labels only need their fields, with no listener.
        target.ivLike = Utils.findRequiredViewAsType(source, R.id.ivLike, "field 'ivLike'", ImageView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivReport, "field 'ivReport' and method 'onClick'");
        target.ivReport = Utils.castView(view, R.id.ivReport, "field 'ivReport'", ImageView.class);
        view_ivReport = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvLikes = Utils.findRequiredViewAsType(source, R.id.tvLikes, "field 'tvLikes'", TextView.class);
        view = Utils.findRequiredView(source, R.id.llLikes, "field 'llLikes' and method 'onClick'");
        target.llLikes = Utils.castView(view, R.id.llLikes, "field 'llLikes'", LinearLayout.class);
        view_llLikes = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvViewers = Utils.findRequiredViewAsType(source, R.id.tvViewers, "field 'tvViewers'", TextView.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.VideoView, "field 'mVideoView'", VideoView.class);
        view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClick'");
        target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
        view_ivClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize rounds the dimension to whole pixels, and any nonzero size gives
        // at least one.
        target.tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws here, because the first call ends by nulling target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.loadingView = null;
        target.ivProfile = null;
        target.ivFollow = null;
        target.ivLike = null;
        target.tvStatus = null;
        target.ivReport = null;
        target.tvName = null;
        target.tvLikes = null;
        target.llLikes = null;
        target.tvViewers = null;
        target.tvError = null;
        target.mVideoView = null;
        target.ivClose = null;

        // Detaching each listener drops its reference to target, so the views no longer hold the
        // activity.
        view_ivProfile.setOnClickListener(null);
        view_ivProfile = null;
        view_ivFollow.setOnClickListener(null);
        view_ivFollow = null;
        view_ivReport.setOnClickListener(null);
        view_ivReport = null;
        view_llLikes.setOnClickListener(null);
        view_llLikes = null;
        view_ivClose.setOnClickListener(null);
        view_ivClose = null;

        this.target = null;
    }
}
