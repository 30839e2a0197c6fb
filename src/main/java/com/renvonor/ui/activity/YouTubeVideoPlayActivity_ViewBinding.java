/*
 * Binds eleven view fields of YouTubeVideoPlayActivity by ID, using one required, type-checked
 * lookup per field; it attaches no click listeners. A missing ID or a view of the wrong type fails
 * in the constructor. unbind clears target before nulling the fields and then uses a local copy,
 * so a second call still hits the null check and throws.
 */
package com.renvonor.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class YouTubeVideoPlayActivity_ViewBinding<T extends YouTubeVideoPlayActivity> implements Unbinder {
  protected T target;

  public YouTubeVideoPlayActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", ImageView.class);
    target.dislike = Utils.findRequiredViewAsType(source, R.id.dislike, "field 'dislike'", ImageView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    // Uses the title ID from com.facebook.R, matching the field's declaration in the activity.
    target.title = Utils.findRequiredViewAsType(source, com.facebook.R.id.title, "field 'title'", TextView.class);
    target.likecount = Utils.findRequiredViewAsType(source, R.id.likecount, "field 'likecount'", TextView.class);
    target.dislikecount = Utils.findRequiredViewAsType(source, R.id.dislikecount, "field 'dislikecount'", TextView.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.channelTitle, "field 'channelTitle'", TextView.class);
    target.back_btn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'back_btn'", ImageView.class);
    target.fullLayout = Utils.findRequiredViewAsType(source, R.id.fullLayout, "field 'fullLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled; the local copy keeps the fields reachable for the
    // lines below.
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.like = null;
    target.dislike = null;
    target.count = null;
    target.title = null;
    target.likecount = null;
    target.dislikecount = null;
    target.channelTitle = null;
    target.back_btn = null;
    target.fullLayout = null;
  }
}
