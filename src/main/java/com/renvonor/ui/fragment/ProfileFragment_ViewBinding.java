/*
 * Binds the views of a profile layout to the fields of a ProfileFragment and routes taps on twelve
 * of those views to its onClicks method. The constructor looks up each required view under the
 * source view, casts it to the field's type and assigns it to the target, then attaches a
 * debouncing click listener where a method is bound. The twelve clickable views are also kept in
 * this binding's own fields so that unbind can later detach their listeners. unbind clears the
 * target's view fields, removes those listeners and forgets the target, so it may be called once
 * only.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;

/**
 * T lets the same binding code fill the fields of ProfileFragment or of a subclass of it.
 */
public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind reads a null here as
   * bindings already cleared.
   */
  protected T target;

  /**
   * Each of these fields holds one view that has a click listener, so unbind can remove it; bound
   * views without a listener are not kept here.
   */
  private View view2131230790;

  private View view2131230784;

  private View view2131230786;

  private View view2131230852;

  private View view2131230996;

  private View view2131230995;

  private View view2131230987;

  private View view2131230791;

  private View view2131230788;

  private View view2131230998;

  private View view2131230997;

  private View view2131230789;

  /**
   * Each lookup throws if the view is missing from source or has another type, and the quoted text
   * names the field or method for that error, so the layout must contain every id used here.
   */
  public ProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.momentsLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_moments, "field 'momentsLayout'", LinearLayout.class);
    target.mMomentImgv = Utils.findRequiredViewAsType(source, R.id.userinfo_moments_imgv, "field 'mMomentImgv'", ImageView.class);
    target.mMomentDetailTv = Utils.findRequiredViewAsType(source, R.id.userinfo_moments_detail, "field 'mMomentDetailTv'", TextView.class);
    target.mReplyCountTv = Utils.findRequiredViewAsType(source, R.id.userinfo_moments_reply, "field 'mReplyCountTv'", TextView.class);
    target.albumLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_album, "field 'albumLayout'", LinearLayout.class);
    target.userInfoLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_info, "field 'userInfoLayout'", LinearLayout.class);
    // A view that is both a field and a click target is looked up once and then cast, so the field
    // and the listener refer to the same View object.
    View view = Utils.findRequiredView(source, R.id.userinfo_album_llay, "field 'mAlbum' and method 'onClicks'");
    target.mAlbum = Utils.castView(view, R.id.userinfo_album_llay, "field 'mAlbum'", LinearLayout.class);
    view2131230790 = view;
    // ButterKnife's DebouncingOnClickListener drops a rapid repeat tap instead of passing it on
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener passes the tapped view to the same onClicks method, so that method has to
        // tell the sources apart, for example by view id.
        target.onClicks(p0);
      }
    });
    target.mRoomLevelImgv = Utils.findRequiredViewAsType(source, R.id.userinfo_roomlevel_imgv, "field 'mRoomLevelImgv'", ImageView.class);
    target.mRoomLevelImgv2 = Utils.findRequiredViewAsType(source, R.id.userinfo_roomlevel_imgv2, "field 'mRoomLevelImgv2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.me_img_head_imgv, "field 'mAvatarImgv' and method 'onClicks'");
    target.mAvatarImgv = Utils.castView(view, R.id.me_img_head_imgv, "field 'mAvatarImgv'", CircleImageView.class);
    view2131230784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.me_tv_login_name_new, "field 'mUserName'", TextView.class);
    target.mAccountTv = Utils.findRequiredViewAsType(source, R.id.me_tv_tyaccount, "field 'mAccountTv'", TextView.class);
    target.vipImageView = Utils.findRequiredViewAsType(source, R.id.me_vip_imageview, "field 'vipImageView'", ImageView.class);
    target.mLevelImgv = Utils.findRequiredViewAsType(source, R.id.userinfo_level_imgv, "field 'mLevelImgv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.me_faq, "field 'meFaq' and method 'onClicks'");
    target.meFaq = Utils.castView(view, R.id.me_faq, "field 'meFaq'", ImageView.class);
    view2131230786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    target.mLevelImgv2 = Utils.findRequiredViewAsType(source, R.id.userinfo_level_imgv2, "field 'mLevelImgv2'", ImageView.class);
    target.mUserLvlBar = Utils.findRequiredViewAsType(source, R.id.mProgressLevel, "field 'mUserLvlBar'", ProgressBar.class);
    target.mRoomLvlBar = Utils.findRequiredViewAsType(source, R.id.userinfo_roomlevel_pbar, "field 'mRoomLvlBar'", ProgressBar.class);
    target.mVIPLv = Utils.findRequiredViewAsType(source, R.id.userinfo_vip_lv, "field 'mVIPLv'", ListView.class);
    target.vipLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_vip, "field 'vipLayout'", LinearLayout.class);
    target.mTalentLayout = Utils.findRequiredViewAsType(source, R.id.userinfo_talent_lvl, "field 'mTalentLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.me_tv_signin, "field 'mSignInTv' and method 'onClicks'");
    target.mSignInTv = Utils.castView(view, R.id.me_tv_signin, "field 'mSignInTv'", TextView.class);
    view2131230852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_tv_login_name_layout, "field 'mNameLayout' and method 'onClicks'");
    target.mNameLayout = Utils.castView(view, R.id.me_tv_login_name_layout, "field 'mNameLayout'", RelativeLayout.class);
    view2131230995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    target.mIdTv = Utils.findRequiredViewAsType(source, R.id.userinfo_id_tv, "field 'mIdTv'", TextView.class);
    target.receivedTkTv = Utils.findRequiredViewAsType(source, R.id.profile_tk_received, "field 'receivedTkTv'", TextView.class);
    target.sentTkTv = Utils.findRequiredViewAsType(source, R.id.profile_sent_tk, "field 'sentTkTv'", TextView.class);
    target.llVideos = Utils.findRequiredViewAsType(source, R.id.llVideos, "field 'llVideos'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.me_top_up_record, "field 'topUpRecordLayout' and method 'onClicks'");
    target.topUpRecordLayout = Utils.castView(view, R.id.me_top_up_record, "field 'topUpRecordLayout'", LinearLayout.class);
    view2131230996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    // From here on, the views only take clicks: no target field is set, and only this binding's
    // own field keeps the reference for unbind.
    view = Utils.findRequiredView(source, R.id.button_topup, "method 'onClicks'");
    view2131230791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cashout, "method 'onClicks'");
    view2131230788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_store, "method 'onClicks'");
    view2131230998 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_task, "method 'onClicks'");
    view2131230997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_settings, "method 'onClicks'");
    view2131230789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clickMoments, "method 'onClicks'");
    view2131230987 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicks(p0);
      }
    });
    // Not a view binding: the dimension is read once through the source view's resources, and
    // getDimensionPixelSize gives a whole pixel count.
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  /**
   * Undoes the constructor; a second call throws instead of silently doing nothing.
   */
  @Override
  public void unbind() {
    // The local copy keeps the target usable through the whole method even after the field is
    // nulled at the end.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these fields stops the fragment from keeping the old view hierarchy reachable after
    // its views are gone.
    target.momentsLayout = null;
    target.mMomentImgv = null;
    target.mMomentDetailTv = null;
    target.mReplyCountTv = null;
    target.albumLayout = null;
    target.userInfoLayout = null;
    target.mAlbum = null;
    target.mRoomLevelImgv = null;
    target.mRoomLevelImgv2 = null;
    target.mAvatarImgv = null;
    target.mUserName = null;
    target.mAccountTv = null;
    target.vipImageView = null;
    target.mLevelImgv = null;
    target.meFaq = null;
    target.mLevelImgv2 = null;
    target.mUserLvlBar = null;
    target.mRoomLvlBar = null;
    target.mVIPLv = null;
    target.vipLayout = null;
    target.mTalentLayout = null;
    target.mSignInTv = null;
    target.mNameLayout = null;
    target.mIdTv = null;
    target.receivedTkTv = null;
    target.sentTkTv = null;
    target.llVideos = null;
    target.topUpRecordLayout = null;

    // Each anonymous listener holds the constructor's final target parameter, so nulling the field
    // at the end would not release it; removing the listener breaks the link from the view to the
    // fragment.
    view2131230790.setOnClickListener(null);
    view2131230790 = null;
    view2131230784.setOnClickListener(null);
    view2131230784 = null;
    view2131230786.setOnClickListener(null);
    view2131230786 = null;
    view2131230852.setOnClickListener(null);
    view2131230852 = null;
    view2131230995.setOnClickListener(null);
    view2131230995 = null;
    view2131230996.setOnClickListener(null);
    view2131230996 = null;
    view2131230791.setOnClickListener(null);
    view2131230791 = null;
    view2131230788.setOnClickListener(null);
    view2131230788 = null;
    view2131230998.setOnClickListener(null);
    view2131230998 = null;
    view2131230997.setOnClickListener(null);
    view2131230997 = null;
    view2131230789.setOnClickListener(null);
    view2131230789 = null;
    view2131230987.setOnClickListener(null);
    view2131230987 = null;

    // Setting the field to null is what makes a later unbind call fail the check at its start.
    this.target = null;
  }
}
