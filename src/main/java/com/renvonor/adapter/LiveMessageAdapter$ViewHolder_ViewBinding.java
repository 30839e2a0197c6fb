/*
 * Fills a LiveMessageAdapter.ViewHolder's view fields by looking up each id under the row's root
 * view, and clears them again on unbind. The constructor does every lookup at once, so the
 * holder's views, its two fixed-size image arrays and its pixel tile size are all set before any
 * bind code uses them. unbind works once per instance: it nulls each view field it set and drops
 * the target, and a second call throws.
 */
package com.renvonor.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

/**
 * Generic over the holder type so a subclass of ViewHolder can reuse these bindings; it writes the
 * holder's package-private fields directly, which requires it to be in the same package.
 */
public class LiveMessageAdapter$ViewHolder_ViewBinding<T extends LiveMessageAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  public LiveMessageAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing under source or the view
    // is not of the given class. A layout change that drops or retypes one of these views
    // therefore breaks holder creation rather than a later bind.
    target.chatBoxLayout = Utils.findRequiredViewAsType(source, R.id.chat_box_ll, "field 'chatBoxLayout'", LinearLayout.class);
    target.chatMsgFl = Utils.findRequiredViewAsType(source, R.id.chat_msg, "field 'chatMsgFl'", FrameLayout.class);
    target.chatMsgTv = Utils.findRequiredViewAsType(source, R.id.chat_content_tv, "field 'chatMsgTv'", TextView.class);
    target.chatSimpleTv = Utils.findRequiredViewAsType(source, R.id.chat_simple_tv, "field 'chatSimpleTv'", TextView.class);
    target.chatSimpleLl = Utils.findRequiredViewAsType(source, R.id.chat_simple, "field 'chatSimpleLl'", LinearLayout.class);
    target.chatDiceLl = Utils.findRequiredViewAsType(source, R.id.chat_dice, "field 'chatDiceLl'", LinearLayout.class);
    target.chatLotteryLl = Utils.findRequiredViewAsType(source, R.id.chat_lottery, "field 'chatLotteryLl'", LinearLayout.class);
    target.chatDiceMsg = Utils.findRequiredViewAsType(source, R.id.chat_dice_tv, "field 'chatDiceMsg'", TextView.class);
    target.chatLotteryMsg = Utils.findRequiredViewAsType(source, R.id.chat_lottery_issue_tv, "field 'chatLotteryMsg'", TextView.class);
    target.chatFollowLl = Utils.findRequiredViewAsType(source, R.id.chat_follow, "field 'chatFollowLl'", LinearLayout.class);
    target.giftLl = Utils.findRequiredViewAsType(source, R.id.chat_gift, "field 'giftLl'", LinearLayout.class);
    target.giftSenderTv = Utils.findRequiredViewAsType(source, R.id.chat_gift_sender_tv, "field 'giftSenderTv'", TextView.class);
    target.giftCountTv = Utils.findRequiredViewAsType(source, R.id.chat_gift_count_tv, "field 'giftCountTv'", TextView.class);
    target.giftIv = Utils.findRequiredViewAsType(source, R.id.chat_gift_iv, "field 'giftIv'", ImageView.class);
    target.chatFollowTalentTv = Utils.findRequiredViewAsType(source, R.id.chat_follow_tv, "field 'chatFollowTalentTv'", TextView.class);
    target.bFollowTopButton = Utils.findRequiredViewAsType(source, R.id.follow_top_button, "field 'bFollowTopButton'", ImageView.class);
    // The six dice views are gathered in id order 1 to 6, so chatDices[i] holds die i+1; the
    // adapter indexes this array from 0 to 5.
    target.chatDices = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.chat_dice_1, "field 'chatDices'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.chat_dice_2, "field 'chatDices'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.chat_dice_3, "field 'chatDices'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.chat_dice_4, "field 'chatDices'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.chat_dice_5, "field 'chatDices'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.chat_dice_6, "field 'chatDices'", ImageView.class));
    // Three ball views in id order; the adapter writes one lottery digit into each element.
    target.chatLotteryBalls = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.chat_ball_1, "field 'chatLotteryBalls'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.chat_ball_2, "field 'chatLotteryBalls'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.chat_ball_3, "field 'chatLotteryBalls'", ImageView.class));
    // The tile size is read once here, in pixels for the current display density; it is a
    // primitive, so unbind leaves it as is.
    Resources res = source.getResources();
    target.tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Stops a second unbind, or an unbind after the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chatBoxLayout = null;
    target.chatMsgFl = null;
    target.chatMsgTv = null;
    target.chatSimpleTv = null;
    target.chatSimpleLl = null;
    target.chatDiceLl = null;
    target.chatLotteryLl = null;
    target.chatDiceMsg = null;
    target.chatLotteryMsg = null;
    target.chatFollowLl = null;
    target.giftLl = null;
    target.giftSenderTv = null;
    target.giftCountTv = null;
    target.giftIv = null;
    target.chatFollowTalentTv = null;
    target.bFollowTopButton = null;
    target.chatDices = null;
    target.chatLotteryBalls = null;

    // Clearing the target last makes any later unbind call hit the guard above.
    this.target = null;
  }
}
