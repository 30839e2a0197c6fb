/*
 * Connects ProfileActivity's view fields to views in the inflated layout and reads the tile size
 * dimension; unbind clears the view fields again.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.NavigationBar;

public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  protected T target;

  public ProfileActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is absent or has another type, and the quoted field
    // description names the field in that error.
    target.mPosterLayout = Utils.findRequiredViewAsType(source, R.id.profile_poster_ll, "field 'mPosterLayout'", LinearLayout.class);
    target.mPosterIv = Utils.findRequiredViewAsType(source, R.id.profile_poster, "field 'mPosterIv'", CircleImageView.class);
    target.mAvatarImgv = Utils.findRequiredViewAsType(source, R.id.profile_avatarimgv, "field 'mAvatarImgv'", CircleImageView.class);
    target.mNickNameTv = Utils.findRequiredViewAsType(source, R.id.profile_nickname, "field 'mNickNameTv'", TextView.class);
    target.mSexImgv = Utils.findRequiredViewAsType(source, R.id.profile_sex, "field 'mSexImgv'", ImageView.class);
    target.mAreaTv = Utils.findRequiredViewAsType(source, R.id.profile_area, "field 'mAreaTv'", TextView.class);
    target.mBirthDayTv = Utils.findRequiredViewAsType(source, R.id.profile_birthday, "field 'mBirthDayTv'", TextView.class);
    target.mEmailTv = Utils.findRequiredViewAsType(source, R.id.profile_email, "field 'mEmailTv'", TextView.class);
    target.mNbar = Utils.findRequiredViewAsType(source, R.id.profile_nav_bar, "field 'mNbar'", NavigationBar.class);

    // getDimensionPixelSize converts the dimension to whole pixels for tileSize.
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call sets target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only view fields are cleared; tileSize keeps its value.
    target.mPosterLayout = null;
    target.mPosterIv = null;
    target.mAvatarImgv = null;
    target.mNickNameTv = null;
    target.mSexImgv = null;
    target.mAreaTv = null;
    target.mBirthDayTv = null;
    target.mEmailTv = null;
    target.mNbar = null;

    this.target = null;
  }
}
