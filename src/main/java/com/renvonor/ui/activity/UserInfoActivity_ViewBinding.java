/*
 * Binds the views of a user-info screen to fields of a UserInfoActivity, or a subclass, and later
 * releases them. The constructor looks up each view under the source view by resource id, checks
 * its type, and stores it on the target. It also reads one pixel dimension from resources.
 * unbind() reverses the view assignments and then drops the target reference, so each binding can
 * be unbound only once.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;

/**
 * The type parameter lets one binding class serve UserInfoActivity and its subclasses, with fields
 * assigned directly on the given type.
 */
public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind(). After that it is null, and unbind() uses that to
   * detect a second call.
   */
  protected T target;

  /**
   * Precondition: source must contain a view for every id below, each of the named type.
   * Utils.findRequiredViewAsType fails with an error that quotes the field description given here,
   * so a layout missing any of these ids stops construction at that line.
   */
  public UserInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.userinfo_nav, "field 'mNavBar'", NavigationBar.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.userinfo_ldv, "field 'mLoadingView'", LoadingView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_top, "field 'topLayout'", RelativeLayout.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_info, "field 'infoLayout'", LinearLayout.class);
    target.talentLvlLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_talent_lvl, "field 'talentLvlLayout'", LinearLayout.class);
    target.mAvatarImgv = Utils.findRequiredViewAsType(source, R.id.userinfo_avatar_imgv, "field 'mAvatarImgv'", CircleImageView.class);
    target.mUserLvlBar = Utils.findRequiredViewAsType(source, R.id.mProgressLevel, "field 'mUserLvlBar'", ProgressBar.class);
    target.mRoomLvlBar = Utils.findRequiredViewAsType(source, R.id.userinfo_roomlevel_pbar, "field 'mRoomLvlBar'", ProgressBar.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.userinfo_name_tv, "field 'mNameTv'", TextView.class);
    target.mAccountTv = Utils.findRequiredViewAsType(source, R.id.userinfo_username_tv, "field 'mAccountTv'", TextView.class);
    target.mAreaTv = Utils.findRequiredViewAsType(source, R.id.userinfo_area_tv, "field 'mAreaTv'", TextView.class);
    target.mLevelImgv = Utils.findRequiredViewAsType(source, R.id.userinfo_level_imgv, "field 'mLevelImgv'", ImageView.class);
    target.mLevelImgv2 = Utils.findRequiredViewAsType(source, R.id.userinfo_level_imgv2, "field 'mLevelImgv2'", ImageView.class);
    target.mRoomLevelImgv = Utils.findRequiredViewAsType(source, R.id.userinfo_roomlevel_imgv, "field 'mRoomLevelImgv'", ImageView.class);
    target.mRoomLevelImgv2 = Utils.findRequiredViewAsType(source, R.id.userinfo_roomlevel_imgv2, "field 'mRoomLevelImgv2'", ImageView.class);
    target.mLiveStatusTv = Utils.findRequiredViewAsType(source, R.id.userinfo_live_status_tv, "field 'mLiveStatusTv'", TextView.class);
    target.mRoomGoImg = Utils.findRequiredViewAsType(source, R.id.userinfo_live_go, "field 'mRoomGoImg'", ImageView.class);
    target.mFollowCountTv = Utils.findRequiredViewAsType(source, R.id.userinfo_follow_count, "field 'mFollowCountTv'", TextView.class);
    target.mFansCountTv = Utils.findRequiredViewAsType(source, R.id.userinfo_fans_count, "field 'mFansCountTv'", TextView.class);
    target.mVipImageView = Utils.findRequiredViewAsType(source, R.id.me_vip_imageview, "field 'mVipImageView'", ImageView.class);
    target.albumLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_album, "field 'albumLayout'", LinearLayout.class);
    target.mAlbumTitle = Utils.findRequiredViewAsType(source, R.id.userinfo_album_title, "field 'mAlbumTitle'", TextView.class);
    target.mAlbum = Utils.findRequiredViewAsType(source, R.id.userinfo_album_llay, "field 'mAlbum'", LinearLayout.class);
    target.momentsLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_moments, "field 'momentsLayout'", LinearLayout.class);
    target.mMomentImgv = Utils.findRequiredViewAsType(source, R.id.userinfo_moments_imgv, "field 'mMomentImgv'", ImageView.class);
    target.mMomentDetailTv = Utils.findRequiredViewAsType(source, R.id.userinfo_moments_detail, "field 'mMomentDetailTv'", TextView.class);
    target.mReplyCountTv = Utils.findRequiredViewAsType(source, R.id.userinfo_moments_reply, "field 'mReplyCountTv'", TextView.class);
    target.vipLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_vip, "field 'vipLayout'", LinearLayout.class);
    target.mVIPLv = Utils.findRequiredViewAsType(source, R.id.userinfo_vip_lv, "field 'mVIPLv'", ListView.class);
    target.carLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_cars, "field 'carLayout'", LinearLayout.class);
    target.mCarLv = Utils.findRequiredViewAsType(source, R.id.userinfo_lv, "field 'mCarLv'", ListView.class);
    // Not a view: getDimensionPixelSize converts the dimension to whole pixels for the current
    // display. Because it is a plain int, unbind() leaves it as it is.
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    // The field is copied to a local first, so the null check and all the clearing below act on
    // one value.
    T target = this.target;
    // A second unbind() call, or a call after construction failed, ends here instead of clearing
    // fields on a missing target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing each view reference lets the target object outlive its layout without keeping those
    // views reachable through these fields.
    target.mNavBar = null;
    target.mLoadingView = null;
    target.topLayout = null;
    target.infoLayout = null;
    target.talentLvlLayout = null;
    target.mAvatarImgv = null;
    target.mUserLvlBar = null;
    target.mRoomLvlBar = null;
    target.mNameTv = null;
    target.mAccountTv = null;
    target.mAreaTv = null;
    target.mLevelImgv = null;
    target.mLevelImgv2 = null;
    target.mRoomLevelImgv = null;
    target.mRoomLevelImgv2 = null;
    target.mLiveStatusTv = null;
    target.mRoomGoImg = null;
    target.mFollowCountTv = null;
    target.mFansCountTv = null;
    target.mVipImageView = null;
    target.albumLayout = null;
    target.mAlbumTitle = null;
    target.mAlbum = null;
    target.momentsLayout = null;
    target.mMomentImgv = null;
    target.mMomentDetailTv = null;
    target.mReplyCountTv = null;
    target.vipLayout = null;
    target.mVIPLv = null;
    target.carLayout = null;
    target.mCarLv = null;

    // Cleared last, after every view field, so a later unbind() call stops at the null check
    // above.
    this.target = null;
  }
}
