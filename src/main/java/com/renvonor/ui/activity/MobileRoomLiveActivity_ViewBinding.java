/*
 * Links the views of a live-room layout to fields of a MobileRoomLiveActivity and sends their
 * clicks back to it. The constructor runs once against an inflated view tree. It finds each view
 * by resource id, casts it to the field's declared type and stores it on the target. For clickable
 * controls it adds a debouncing listener that forwards to the target's single onClick. Controls
 * that are only click targets are kept in this object's own fields so their listeners can be
 * removed later. unbind clears those view fields and listeners and must run only once per binding,
 * because a second call throws.
 */
package com.renvonor.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.pili.pldroid.player.widget.PLVideoView;
import com.renvonor.ui.hearts.BubbleSurface;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.LoadingView;

import pl.droidsonroids.gif.GifImageView;

/**
 * T lets a subclass of MobileRoomLiveActivity reuse this binder; every assignment goes through
 * members that the bound type T must expose, and they must be visible from this package for the
 * assignments to compile.
 */
public class MobileRoomLiveActivity_ViewBinding<T extends MobileRoomLiveActivity> implements Unbinder {
  /**
   * Held until unbind so it can null the same activity's fields; unbind sets it to null last and
   * uses that null as the sign that unbinding has already happened.
   */
  protected T target;

  /**
   * Each View field here keeps a control whose listener this object installed, so unbind can
   * detach it later; a plain View type is enough because only setOnClickListener is called on it.
   */
  private View transparentImageView;

  private View transparentImage2View;

  private View chatBtnView;

  private View followTopButtonView;

  private View talentImageView;

  private View liveDialogFollowView;

  private View liveDialogUnfollowView;

  private View liveDialogChatView;

  private View roomManagerTvView;

  private View imGiftView;

  private View unreadMsgLlView;

  private View directMessageIconView;

  private View cancelTVView;

  private View screenRecordDialogView;

  private View screenshotBtnView;

  private View videoShareIVView;

  private View screenDialogCloseView;

  /**
   * The lottery button is held both here and as the typed field buyLottery on the activity; this
   * copy exists only so unbind can remove its listener.
   */
  private View buyLotteryView;

  private View mobileRoomDialogCloseView;

  private View mobileRoomUserDialogBgBtnView;

  private View mobileRoomChatSendBtnView;

  private View fanRankingFlView;

  private View shareFacebookBtnView;

  private View shareInstaBtnView;

  private View shareTwitterBtnView;

  private View videoDialogCloseView;

  private View videoShareInstaBtnView;

  private View mobileRoomMsgDialogChatView;

  private View videoShareFacebookBtnView;

  private View videoShareTwitterBtnView;

  private View screenDialogCloseLandView;

  private View shareFacebookBtnLandView;

  private View shareInstaBtnLandView;

  private View shareTwitterBtnLandView;

  /**
   * These share-target views are wired only for clicks and never stored on the activity, so these
   * fields are the binder's only handle on them.
   */
  private View shareFacebookView;

  private View shareInstagramView;

  private View shareWhatsappView;

  private View shareSkypeView;

  private View shareMessengerView;

  private View shareSnapchatView;

  private View shareTwitterView;

  /**
   * Binds in a fixed order from top to bottom; if any lookup or cast fails, it throws out of the
   * constructor, leaving fields bound before that point set and later ones untouched, with no
   * Unbinder returned to release them.
   */
  public MobileRoomLiveActivity_ViewBinding(final T target, View source) {
    // Kept for unbind; the anonymous listeners below capture the final parameter target directly,
    // so clearing this field later does not by itself stop a listener that is still attached.
    this.target = target;

    // findRequiredViewAsType searches under source for the id and casts the result; the quoted
    // text names the field in the exception thrown when the view is missing or has another type.
    target.plVideoView = Utils.findRequiredViewAsType(source, R.id.pl_video_view, "field 'plVideoView'", PLVideoView.class);
    target.liveTip = Utils.findRequiredViewAsType(source, R.id.liveTip, "field 'liveTip'", ImageView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    // For a control that is both a field and a click target, the view is found once without a type
    // and then cast separately, so one lookup serves the field, the listener and the private field
    // used by unbind.
    View view = Utils.findRequiredView(source, R.id.transparent_image, "field 'transparentImage' and method 'onClick'");
    // castView checks the actual widget class; for example, a TextView placed under
    // transparent_image would throw here with field 'transparentImage' in the message.
    target.transparentImage = Utils.castView(view, R.id.transparent_image, "field 'transparentImage'", ImageView.class);
    transparentImageView = view;
    // DebouncingOnClickListener ignores a click that arrives before its re-enable post has run on
    // the main thread; the guard is shared by all such listeners, so two controls tapped in the
    // same frame fire only the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every control funnels into this one method, so the clicked view p0 is all the activity
        // has to tell which control was pressed.
        target.onClick(p0);
      }
    });
    // The local variable view is reused for each clickable control; what lasts past the
    // constructor is the copy in the matching private field.
    view = Utils.findRequiredView(source, R.id.transparent_image2, "field 'transparentImage2' and method 'onClick'");
    target.transparentImage2 = Utils.castView(view, R.id.transparent_image2, "field 'transparentImage2'", ImageView.class);
    transparentImage2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field name does not follow the id; lookups go only by the id, and the quoted name only
    // affects the error text.
    view = Utils.findRequiredView(source, R.id.mobile_room_chat_btn, "field 'mChatBtn' and method 'onClick'");
    target.mChatBtn = Utils.castView(view, R.id.mobile_room_chat_btn, "field 'mChatBtn'", ImageView.class);
    chatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views that are not click targets are found and cast in one call and get no private field,
    // since unbind only has to null the activity's copy.
    target.roomBg = Utils.findRequiredViewAsType(source, R.id.mobile_room_bg, "field 'roomBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.follow_top_button, "field 'bFollowTopButton' and method 'onClick'");
    target.bFollowTopButton = Utils.castView(view, R.id.follow_top_button, "field 'bFollowTopButton'", ImageView.class);
    followTopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressLevel = Utils.findRequiredViewAsType(source, R.id.mProgressLevel, "field 'mProgressLevel'", ProgressBar.class);
    target.roomNoLive = Utils.findRequiredViewAsType(source, R.id.mobile_room_no_live, "field 'roomNoLive'", TextView.class);
    target.msgRv = Utils.findRequiredViewAsType(source, R.id.mobile_room_messages, "field 'msgRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mobile_room_talent_image, "field 'talentImage' and method 'onClick'");
    // The cast here is to CircleImageView, so the layout must place that widget or a subclass of
    // it at this id, not a plain ImageView.
    target.talentImage = Utils.castView(view, R.id.mobile_room_talent_image, "field 'talentImage'", CircleImageView.class);
    talentImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.talentName = Utils.findRequiredViewAsType(source, R.id.mobile_room_talent_name, "field 'talentName'", TextView.class);
    target.roomOnlineTx = Utils.findRequiredViewAsType(source, R.id.mobile_room_online_number, "field 'roomOnlineTx'", TextView.class);
    target.roomOnlineRv = Utils.findRequiredViewAsType(source, R.id.mobile_room_online, "field 'roomOnlineRv'", RecyclerView.class);
    target.liveDialogName = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_name, "field 'liveDialogName'", TextView.class);
    target.liveDialogUserid = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_userid, "field 'liveDialogUserid'", TextView.class);
    target.liveDialogSex = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_user_sex, "field 'liveDialogSex'", ImageView.class);
    target.liveDialogAvatar = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_avatar, "field 'liveDialogAvatar'", CircleImageView.class);
    target.dialogUserDesc = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_user_desc, "field 'dialogUserDesc'", TextView.class);
    target.dialogFollowCount = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_follow_count, "field 'dialogFollowCount'", TextView.class);
    target.dialogFansCount = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_fans_count, "field 'dialogFansCount'", TextView.class);
    // The follow, unfollow and chat buttons of the user card are separate views, each with its own
    // listener, and all of them reach the same onClick.
    view = Utils.findRequiredView(source, R.id.mobile_room_dialog_follow, "field 'liveDialogFollow' and method 'onClick'");
    target.liveDialogFollow = Utils.castView(view, R.id.mobile_room_dialog_follow, "field 'liveDialogFollow'", Button.class);
    liveDialogFollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_room_dialog_unfollow, "field 'liveDialogUnfollow' and method 'onClick'");
    target.liveDialogUnfollow = Utils.castView(view, R.id.mobile_room_dialog_unfollow, "field 'liveDialogUnfollow'", Button.class);
    liveDialogUnfollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_room_dialog_chat, "field 'liveDialogChat' and method 'onClick'");
    target.liveDialogChat = Utils.castView(view, R.id.mobile_room_dialog_chat, "field 'liveDialogChat'", Button.class);
    liveDialogChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // liveUserDialog is the container of the user card bound above and gets no listener here; its
    // close and background buttons are wired in the click-only section further down.
    target.liveUserDialog = Utils.findRequiredViewAsType(source, R.id.mobile_room_user_dialog, "field 'liveUserDialog'", RelativeLayout.class);
    // Although a TextView, roomManagerTv becomes a click target here, because setOnClickListener
    // also marks a view as clickable.
    view = Utils.findRequiredView(source, R.id.mobile_room_user_dialog_manage, "field 'roomManagerTv' and method 'onClick'");
    target.roomManagerTv = Utils.castView(view, R.id.mobile_room_user_dialog_manage, "field 'roomManagerTv'", TextView.class);
    roomManagerTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The chat EditText is bound without a listener; its send control, mobile_room_chat_send_btn,
    // is wired in the click-only section.
    target.liveChatEt = Utils.findRequiredViewAsType(source, R.id.mobile_room_chat_et, "field 'liveChatEt'", EditText.class);
    target.liveChatLayout = Utils.findRequiredViewAsType(source, R.id.mobile_room_chat_layout, "field 'liveChatLayout'", LinearLayout.class);
    target.liveChatClickLayout = Utils.findRequiredViewAsType(source, R.id.mobile_room_chat_click_layout, "field 'liveChatClickLayout'", RelativeLayout.class);
    target.liveGiftLy = Utils.findRequiredViewAsType(source, R.id.mobile_room_gift_layout, "field 'liveGiftLy'", FrameLayout.class);
    target.liveMsgLy = Utils.findRequiredViewAsType(source, R.id.mobile_room_msg_rl, "field 'liveMsgLy'", RelativeLayout.class);
    target.giftRv = Utils.findRequiredViewAsType(source, R.id.mobile_room_gift_rv, "field 'giftRv'", RecyclerView.class);
    target.dialogUserLevel = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_user_level, "field 'dialogUserLevel'", ImageView.class);
    target.bottomOprLayout = Utils.findRequiredViewAsType(source, R.id.mobile_room_chat_msg_layout, "field 'bottomOprLayout'", FrameLayout.class);
    // The portrait and landscape gift views are both required lookups, so the layout bound here
    // must contain both ids or the constructor throws.
    target.mobileRoomGiftView = Utils.findRequiredViewAsType(source, R.id.mobile_room_gift_view, "field 'mobileRoomGiftView'", MobileRoomGiftView.class);
    target.mobileRoomGiftViewLand = Utils.findRequiredViewAsType(source, R.id.mobile_room_gift_view_land, "field 'mobileRoomGiftViewLand'", MobileRoomGiftViewLand.class);
    target.totalTkTV = Utils.findRequiredViewAsType(source, R.id.total_tk_tv, "field 'totalTkTV'", TextView.class);
    target.fanRankingContainer = Utils.findRequiredViewAsType(source, R.id.fan_ranking_container, "field 'fanRankingContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.mobile_room_gift_btn, "field 'imGift' and method 'onClick'");
    target.imGift = Utils.castView(view, R.id.mobile_room_gift_btn, "field 'imGift'", ImageView.class);
    imGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.streamLoading, "field 'mLoadingView'", LoadingView.class);
    target.tkSentTv = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_fans_tk_sent_count, "field 'tkSentTv'", TextView.class);
    target.tkReceivedTv = Utils.findRequiredViewAsType(source, R.id.mobile_room_dialog_tk_received_count, "field 'tkReceivedTv'", TextView.class);
    // The whole unread-messages row, a LinearLayout, is the click target, while unreadMsgTv inside
    // it is bound only for its text.
    view = Utils.findRequiredView(source, R.id.chat_box_unread_msg, "field 'unreadMsgLl' and method 'onClick'");
    target.unreadMsgLl = Utils.castView(view, R.id.chat_box_unread_msg, "field 'unreadMsgLl'", LinearLayout.class);
    unreadMsgLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.unreadMsgTv = Utils.findRequiredViewAsType(source, R.id.chat_box_unread_count, "field 'unreadMsgTv'", TextView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.room_close_button, "field 'closeButton'", ImageView.class);
    target.bubbleSurface = Utils.findRequiredViewAsType(source, R.id.image_surface, "field 'bubbleSurface'", BubbleSurface.class);
    // room_share_btn gets a field but no listener in this binder, so any click handling for it has
    // to be attached somewhere else.
    target.room_share_btn = Utils.findRequiredViewAsType(source, R.id.mobile_room_share_btn, "field 'room_share_btn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.mobile_room_direct_msg_btn, "field 'directMessageIcon' and method 'onClick'");
    target.directMessageIcon = Utils.castView(view, R.id.mobile_room_direct_msg_btn, "field 'directMessageIcon'", ImageView.class);
    directMessageIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.firstTip = Utils.findRequiredViewAsType(source, R.id.first_tip, "field 'firstTip'", RelativeLayout.class);
    target.ivTop = Utils.findRequiredViewAsType(source, R.id.ivTop, "field 'ivTop'", ImageView.class);
    target.ivBottom = Utils.findRequiredViewAsType(source, R.id.ivBottom, "field 'ivBottom'", ImageView.class);
    target.customShareLayout = Utils.findRequiredViewAsType(source, R.id.share_intent_layout, "field 'customShareLayout'", LinearLayout.class);
    target.lotteryBallsLayout = Utils.findRequiredViewAsType(source, R.id.lottery_balls_layout, "field 'lotteryBallsLayout'", LinearLayout.class);
    target.gifPointing = Utils.findRequiredViewAsType(source, R.id.gifPointing, "field 'gifPointing'", GifImageView.class);
    // diceFrame is bound to the generic id frame; the lookup returns only the first view found
    // with an id, so if the id appears more than once under source, one of those views is used.
    target.diceFrame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'diceFrame'", FrameLayout.class);
    target.pressAndHoldTV = Utils.findRequiredViewAsType(source, R.id.pressAndHoldTV, "field 'pressAndHoldTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancelTV, "field 'cancelTV' and method 'onClick'");
    target.cancelTV = Utils.castView(view, R.id.cancelTV, "field 'cancelTV'", TextView.class);
    cancelTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.screenshotLayout = Utils.findRequiredViewAsType(source, R.id.room_screenshot_rl, "field 'screenshotLayout'", RelativeLayout.class);
    target.screenShotDialog = Utils.findRequiredViewAsType(source, R.id.screenShotDialog, "field 'screenShotDialog'", RelativeLayout.class);
    // screenRecordDialog is a RelativeLayout container with its own listener, so a tap anywhere on
    // it reaches onClick unless a child view handles the touch first.
    view = Utils.findRequiredView(source, R.id.screen_record_dialog, "field 'screenRecordDialog' and method 'onClick'");
    target.screenRecordDialog = Utils.castView(view, R.id.screen_record_dialog, "field 'screenRecordDialog'", RelativeLayout.class);
    screenRecordDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.takeScreenShotIV = Utils.findRequiredViewAsType(source, R.id.takeScreenShotIV, "field 'takeScreenShotIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.screenshot_btn, "field 'screenshotBtn' and method 'onClick'");
    target.screenshotBtn = Utils.castView(view, R.id.screenshot_btn, "field 'screenshotBtn'", ImageView.class);
    screenshotBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.uploadSpeedLL = Utils.findRequiredViewAsType(source, R.id.uploadSpeedLL, "field 'uploadSpeedLL'", LinearLayout.class);
    target.waterMarkScreenshot = Utils.findRequiredViewAsType(source, R.id.waterMarkScreenshot, "field 'waterMarkScreenshot'", RelativeLayout.class);
    target.recordIV = Utils.findRequiredViewAsType(source, R.id.recordIV, "field 'recordIV'", ImageView.class);
    // This plain VideoView is separate from the PLVideoView bound first, with a different id and
    // field.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.screenRecordLayout = Utils.findRequiredViewAsType(source, R.id.room_screen_record_rl, "field 'screenRecordLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.video_share_IV, "field 'video_share_IV' and method 'onClick'");
    target.video_share_IV = Utils.castView(view, R.id.video_share_IV, "field 'video_share_IV'", ImageView.class);
    videoShareIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recordingVideoRL = Utils.findRequiredViewAsType(source, R.id.recordingVideoRL, "field 'recordingVideoRL'", RelativeLayout.class);
    target.progressVideo = Utils.findRequiredViewAsType(source, R.id.progressVideo, "field 'progressVideo'", ProgressBar.class);
    target.recordVideoBar = Utils.findRequiredViewAsType(source, R.id.record_video_bar, "field 'recordVideoBar'", RelativeLayout.class);
    // screen_dialog_close has both a field and a listener, while its landscape counterpart
    // screen_dialog_closeLand is wired for clicks only.
    view = Utils.findRequiredView(source, R.id.screen_dialog_close, "field 'screen_dialog_close' and method 'onClick'");
    target.screen_dialog_close = Utils.castView(view, R.id.screen_dialog_close, "field 'screen_dialog_close'", ImageView.class);
    screenDialogCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.screenshotLoadingView = Utils.findRequiredViewAsType(source, R.id.screen_shot_lv, "field 'screenshotLoadingView'", LoadingView.class);
    target.gomaLottoInfoTv = Utils.findRequiredViewAsType(source, R.id.goma_lotto_info_tv, "field 'gomaLottoInfoTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lottery_btn, "field 'buyLottery' and method 'onClick'");
    target.buyLottery = Utils.castView(view, R.id.lottery_btn, "field 'buyLottery'", Button.class);
    buyLotteryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The landscape screenshot views are bound as fields only; their close control is set up in
    // the click-only section.
    target.screenShotDialogLand = Utils.findRequiredViewAsType(source, R.id.screenShotDialogLand, "field 'screenShotDialogLand'", RelativeLayout.class);
    target.takeScreenShotIVLand = Utils.findRequiredViewAsType(source, R.id.takeScreenShotIVLand, "field 'takeScreenShotIVLand'", ImageView.class);
    // lotteryBall1 to lotteryBall3 are bound here and again into lotteryBalls at the end, so both
    // point at the same three view objects.
    target.lotteryBall1 = Utils.findRequiredViewAsType(source, R.id.ball1, "field 'lotteryBall1'", ImageView.class);
    target.lotteryBall2 = Utils.findRequiredViewAsType(source, R.id.ball2, "field 'lotteryBall2'", ImageView.class);
    target.lotteryBall3 = Utils.findRequiredViewAsType(source, R.id.ball3, "field 'lotteryBall3'", ImageView.class);
    // From here on, controls are bound only for clicks: the description names just the method, the
    // activity gets no field, and this object's private field is the only handle unbind has to
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.mobile_room_dialog_close, "method 'onClick'");
    mobileRoomDialogCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_room_user_dialog_bg_btn, "method 'onClick'");
    mobileRoomUserDialogBgBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_room_chat_send_btn, "method 'onClick'");
    mobileRoomChatSendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fan_ranking_fl, "method 'onClick'");
    fanRankingFlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Portrait share buttons; the ids with the Land suffix further down are separate views, and
    // each one needs its own listener.
    view = Utils.findRequiredView(source, R.id.shareFacebookBtn, "method 'onClick'");
    shareFacebookBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareInstaBtn, "method 'onClick'");
    shareInstaBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareTwitterBtn, "method 'onClick'");
    shareTwitterBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The video dialog's close and share buttons follow the same pattern; the mixed-case ids such
    // as VideoShareInstaBtn must match the layout exactly.
    view = Utils.findRequiredView(source, R.id.video_dialog_close, "method 'onClick'");
    videoDialogCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.VideoShareInstaBtn, "method 'onClick'");
    videoShareInstaBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_room_msg_dialog_chat, "method 'onClick'");
    mobileRoomMsgDialogChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoShareFacebookBtn, "method 'onClick'");
    videoShareFacebookBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.VideoShareTwitterBtn, "method 'onClick'");
    videoShareTwitterBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Ids with the Land suffix are views separate from their portrait counterparts, and all of
    // them are required lookups in the layout bound here.
    view = Utils.findRequiredView(source, R.id.screen_dialog_closeLand, "method 'onClick'");
    screenDialogCloseLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareFacebookBtnLand, "method 'onClick'");
    shareFacebookBtnLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareInstaBtnLand, "method 'onClick'");
    shareInstaBtnLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareTwitterBtnLand, "method 'onClick'");
    shareTwitterBtnLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each share_ entry gets its own listener, and the share target is decided inside onClick from
    // the view that was passed.
    view = Utils.findRequiredView(source, R.id.share_facebook, "method 'onClick'");
    shareFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_instagram, "method 'onClick'");
    shareInstagramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_whatsapp, "method 'onClick'");
    shareWhatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_skype, "method 'onClick'");
    shareSkypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_messenger, "method 'onClick'");
    shareMessengerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_snapchat, "method 'onClick'");
    shareSnapchatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_twitter, "method 'onClick'");
    shareTwitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each ball id is looked up again for the array, and arrayOf keeps them in the order given, so
    // index 0 is ball1 and index 2 is ball3.
    target.lotteryBalls = Utils.arrayOf(Utils.<ImageView>findRequiredViewAsType(source, R.id.ball1, "field 'lotteryBalls'", ImageView.class), Utils.<ImageView>findRequiredViewAsType(source, R.id.ball2, "field 'lotteryBalls'", ImageView.class), Utils.<ImageView>findRequiredViewAsType(source, R.id.ball3, "field 'lotteryBalls'", ImageView.class));
    // getDimensionPixelSize converts the dimension resource to whole pixels for the current
    // display; for example, a 40dp value at density 2.0 gives 80. It does not depend on the views
    // bound above.
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  /**
   * Releases the bindings so the activity no longer holds the view tree and no view listener still
   * refers to the activity.
   */
  @Override
  public void unbind() {
    // Read into a local variable so the check and all clearing below use one reference, while
    // this.target is nulled only at the end.
    T target = this.target;
    // A second call finds target already null and throws here instead of failing later on null
    // fields, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every view field the constructor assigned on the activity, so any later access from
    // the activity sees null; tileSize is a primitive and is not reset here.
    target.plVideoView = null;
    target.liveTip = null;
    target.topLayout = null;
    target.transparentImage = null;
    target.transparentImage2 = null;
    target.mChatBtn = null;
    target.roomBg = null;
    target.bFollowTopButton = null;
    target.mProgressLevel = null;
    target.roomNoLive = null;
    target.msgRv = null;
    target.talentImage = null;
    target.talentName = null;
    target.roomOnlineTx = null;
    target.roomOnlineRv = null;
    target.liveDialogName = null;
    target.liveDialogUserid = null;
    target.liveDialogSex = null;
    target.liveDialogAvatar = null;
    target.dialogUserDesc = null;
    target.dialogFollowCount = null;
    target.dialogFansCount = null;
    target.liveDialogFollow = null;
    target.liveDialogUnfollow = null;
    target.liveDialogChat = null;
    target.liveUserDialog = null;
    target.roomManagerTv = null;
    target.liveChatEt = null;
    target.liveChatLayout = null;
    target.liveChatClickLayout = null;
    target.liveGiftLy = null;
    target.liveMsgLy = null;
    target.giftRv = null;
    target.dialogUserLevel = null;
    target.bottomOprLayout = null;
    target.mobileRoomGiftView = null;
    target.mobileRoomGiftViewLand = null;
    target.totalTkTV = null;
    target.fanRankingContainer = null;
    target.imGift = null;
    target.mLoadingView = null;
    target.tkSentTv = null;
    target.tkReceivedTv = null;
    target.unreadMsgLl = null;
    target.unreadMsgTv = null;
    target.closeButton = null;
    target.bubbleSurface = null;
    target.room_share_btn = null;
    target.directMessageIcon = null;
    target.firstTip = null;
    target.ivTop = null;
    target.ivBottom = null;
    target.customShareLayout = null;
    target.lotteryBallsLayout = null;
    target.gifPointing = null;
    target.diceFrame = null;
    target.pressAndHoldTV = null;
    target.cancelTV = null;
    target.screenshotLayout = null;
    target.screenShotDialog = null;
    target.screenRecordDialog = null;
    target.takeScreenShotIV = null;
    target.screenshotBtn = null;
    target.uploadSpeedLL = null;
    target.waterMarkScreenshot = null;
    target.recordIV = null;
    target.videoView = null;
    target.screenRecordLayout = null;
    target.video_share_IV = null;
    target.recordingVideoRL = null;
    target.progressVideo = null;
    target.recordVideoBar = null;
    target.screen_dialog_close = null;
    target.screenshotLoadingView = null;
    target.gomaLottoInfoTv = null;
    target.buyLottery = null;
    target.screenShotDialogLand = null;
    target.takeScreenShotIVLand = null;
    target.lotteryBall1 = null;
    target.lotteryBall2 = null;
    target.lotteryBall3 = null;
    // lotteryBalls is cleared as a whole array reference, and its entries are the same views as
    // lotteryBall1 to lotteryBall3 cleared just above.
    target.lotteryBalls = null;

    // Removing each listener breaks the link from the view to the anonymous listener, which
    // captures the activity; clearing the field then drops this object's hold on the view.
    transparentImageView.setOnClickListener(null);
    transparentImageView = null;
    transparentImage2View.setOnClickListener(null);
    transparentImage2View = null;
    chatBtnView.setOnClickListener(null);
    chatBtnView = null;
    followTopButtonView.setOnClickListener(null);
    followTopButtonView = null;
    talentImageView.setOnClickListener(null);
    talentImageView = null;
    liveDialogFollowView.setOnClickListener(null);
    liveDialogFollowView = null;
    liveDialogUnfollowView.setOnClickListener(null);
    liveDialogUnfollowView = null;
    liveDialogChatView.setOnClickListener(null);
    liveDialogChatView = null;
    roomManagerTvView.setOnClickListener(null);
    roomManagerTvView = null;
    imGiftView.setOnClickListener(null);
    imGiftView = null;
    unreadMsgLlView.setOnClickListener(null);
    unreadMsgLlView = null;
    directMessageIconView.setOnClickListener(null);
    directMessageIconView = null;
    cancelTVView.setOnClickListener(null);
    cancelTVView = null;
    screenRecordDialogView.setOnClickListener(null);
    screenRecordDialogView = null;
    screenshotBtnView.setOnClickListener(null);
    screenshotBtnView = null;
    videoShareIVView.setOnClickListener(null);
    videoShareIVView = null;
    screenDialogCloseView.setOnClickListener(null);
    screenDialogCloseView = null;
    buyLotteryView.setOnClickListener(null);
    buyLotteryView = null;
    // The click-only controls are detached in the same way; without their private fields, their
    // listeners could not be reached here.
    mobileRoomDialogCloseView.setOnClickListener(null);
    mobileRoomDialogCloseView = null;
    mobileRoomUserDialogBgBtnView.setOnClickListener(null);
    mobileRoomUserDialogBgBtnView = null;
    mobileRoomChatSendBtnView.setOnClickListener(null);
    mobileRoomChatSendBtnView = null;
    fanRankingFlView.setOnClickListener(null);
    fanRankingFlView = null;
    shareFacebookBtnView.setOnClickListener(null);
    shareFacebookBtnView = null;
    shareInstaBtnView.setOnClickListener(null);
    shareInstaBtnView = null;
    shareTwitterBtnView.setOnClickListener(null);
    shareTwitterBtnView = null;
    videoDialogCloseView.setOnClickListener(null);
    videoDialogCloseView = null;
    videoShareInstaBtnView.setOnClickListener(null);
    videoShareInstaBtnView = null;
    mobileRoomMsgDialogChatView.setOnClickListener(null);
    mobileRoomMsgDialogChatView = null;
    videoShareFacebookBtnView.setOnClickListener(null);
    videoShareFacebookBtnView = null;
    videoShareTwitterBtnView.setOnClickListener(null);
    videoShareTwitterBtnView = null;
    screenDialogCloseLandView.setOnClickListener(null);
    screenDialogCloseLandView = null;
    shareFacebookBtnLandView.setOnClickListener(null);
    shareFacebookBtnLandView = null;
    shareInstaBtnLandView.setOnClickListener(null);
    shareInstaBtnLandView = null;
    shareTwitterBtnLandView.setOnClickListener(null);
    shareTwitterBtnLandView = null;
    shareFacebookView.setOnClickListener(null);
    shareFacebookView = null;
    shareInstagramView.setOnClickListener(null);
    shareInstagramView = null;
    shareWhatsappView.setOnClickListener(null);
    shareWhatsappView = null;
    shareSkypeView.setOnClickListener(null);
    shareSkypeView = null;
    shareMessengerView.setOnClickListener(null);
    shareMessengerView = null;
    shareSnapchatView.setOnClickListener(null);
    shareSnapchatView = null;
    shareTwitterView.setOnClickListener(null);
    shareTwitterView = null;

    // Set to null last, so the guard at the top of unbind rejects any further call.
    this.target = null;
  }
}
