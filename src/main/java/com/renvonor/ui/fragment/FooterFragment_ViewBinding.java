/*
 * Connects FooterFragment's view fields to the views of an inflated layout, and later clears them.
 * The constructor looks up each id in source, checks its type and throws when a required view is
 * missing. unbind sets the same fields back to null and may run only once per binding.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class FooterFragment_ViewBinding<T extends FooterFragment> implements Unbinder {
  protected T target;

  public FooterFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.getLive = Utils.findRequiredViewAsType(source, R.id.footer_get_live, "field 'getLive'", ImageView.class);
    target.home = Utils.findRequiredViewAsType(source, R.id.footer_home, "field 'home'", LinearLayout.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.footer_profile, "field 'profile'", LinearLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.footer_profile_iv, "field 'profileImageView'", ImageView.class);
    target.homeImageView = Utils.findRequiredViewAsType(source, R.id.footer_home_iv, "field 'homeImageView'", ImageView.class);
    target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_footerhome, "field 'tvHome'", TextView.class);
    target.tvProfile = Utils.findRequiredViewAsType(source, R.id.tv_footerprofile, "field 'tvProfile'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.getLive = null;
    target.home = null;
    target.profile = null;
    target.profileImageView = null;
    target.homeImageView = null;
    target.tvHome = null;
    target.tvProfile = null;

    // Dropping the target reference is what marks these bindings as cleared.
    this.target = null;
  }
}
