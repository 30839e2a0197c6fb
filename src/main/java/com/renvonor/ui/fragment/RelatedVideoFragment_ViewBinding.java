/*
 * Looks up RelatedVideoFragment's list view and root RelativeLayout under the inflated view and
 * throws when either is missing or of another type. unbind clears both fields and may be called
 * only once.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

/**
 * Binds the related video list and its root layout.
 */
public class RelatedVideoFragment_ViewBinding<T extends RelatedVideoFragment> implements Unbinder {
    protected T target;

    public RelatedVideoFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The channel video list screen's binding uses the same youtube_video_lv id; each binding
        // searches only within its own source view.
        target.youtube_video_lv = Utils.findRequiredViewAsType(source, R.id.youtube_video_lv, "field 'youtube_video_lv'", ListView.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.youtube_video_lv = null;
        target.mainLayout = null;

        this.target = null;
    }
}
