/*
 * Binds seven views of a profile room row by id into the holder's fields, throwing if any id is
 * missing or holds another view type. unbind nulls all seven fields and the target, so a second
 * call throws IllegalStateException.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class ProfileListAdapter$ViewHolder_ViewBinding<T extends ProfileListAdapter.ViewHolder> implements Unbinder {
  /**
   * Null once unbind has run.
   */
  protected T target;

  public ProfileListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imgLevel = Utils.findRequiredViewAsType(source, R.id.live_profile_lvl_img, "field 'imgLevel'", ImageView.class);
    target.cols = Utils.findRequiredViewAsType(source, R.id.live_item_col1, "field 'cols'", LinearLayout.class);
    target.liveImgvs = Utils.findRequiredViewAsType(source, R.id.live_item_col1_imgv, "field 'liveImgvs'", ImageView.class);
    target.liveTvs = Utils.findRequiredViewAsType(source, R.id.live_item_col1_tv, "field 'liveTvs'", TextView.class);
    target.countTvs = Utils.findRequiredViewAsType(source, R.id.live_item_col1_count_tv, "field 'countTvs'", TextView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
    // ProfileListAdapter toggles this container's visibility, while countTvs holds the number
    // itself.
    target.viewersCountLl = Utils.findRequiredViewAsType(source, R.id.live_item_viewers_count, "field 'viewersCountLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgLevel = null;
    target.cols = null;
    target.liveImgvs = null;
    target.liveTvs = null;
    target.countTvs = null;
    target.userStatus = null;
    target.viewersCountLl = null;

    // Clearing target makes the binding single-use.
    this.target = null;
  }
}
