/*
 * Renders the live room's chat feed in a RecyclerView, turning each DisplayMessage in a
 * caller-owned list into one row built from a single shared layout. Each row holds several
 * sections (gift, simple line, chat text, dice, lottery, follow). onBindViewHolder hides all of
 * them, then picks one by the message's runtime type and fills it. Taps on names pass a UserInfo
 * built from the message to OnClickOnlineUserChatListener, but the follow button calls the hosting
 * activity instead. kickForTime is adapter-wide state that the mute and kick notices read at bind
 * time.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.common.FontsOverride;
import com.renvonor.model.AppFollowMessage;
import com.renvonor.model.AppLotteryMessage;
import com.renvonor.model.AppMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.advancedice.Face;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;

import java.util.List;

import net.priralix.socket.message.DiceDisplayMessage;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.FollowDisplayMessage;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.LikeMessage;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.RoomManagerDisplayMessage;
import net.priralix.socket.message.RoomManagerMessage;
import net.priralix.socket.message.Text;

import org.apache.commons.lang3.StringUtils;

public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ball images by digit: index 0 to 9 maps a digit of a lottery outcome to its picture, so each
     * outcome digit must be 0-9.
     */
    public final int[] lotteryDrawable = {
            R.drawable.ball_zero,
            R.drawable.ball_one,
            R.drawable.ball_two,
            R.drawable.ball_three,
            R.drawable.ball_four,
            R.drawable.ball_five,
            R.drawable.ball_six,
            R.drawable.ball_seven,
            R.drawable.ball_eight,
            R.drawable.ball_nine
    };
    private Context context;
    /**
     * Held by reference, not copied. The caller adds messages to this list and must notify the
     * adapter, since getItemCount reads it directly.
     */
    private List<DisplayMessage> msgs;
    private OnClickOnlineUserChatListener listener;
    /**
     * Duration code read by the mute and kick notices. For mutes, 5 gives 5 minutes and 60 gives 1
     * hour; for kicks, -1 gives permanent and 60 gives 1 hour; every other value, in either case,
     * gives 1 day. Because one value serves the whole adapter, every notice row bound after a
     * change uses the new value, including older rows scrolled back into view.
     */
    int kickForTime;

    public void setKickForTime(int kickForTime) {
        this.kickForTime = kickForTime;
    }

    public int getKickForTime() {
        return kickForTime;
    }
    /**
     * The listener is called from row taps without a null check, so it must be non-null for those
     * taps to work.
     */
    public LiveMessageAdapter(Context context, List<DisplayMessage> msgs, OnClickOnlineUserChatListener listener) {
        this.context = context;
        this.msgs = msgs;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout and one view type; the message type only changes which section
        // is visible.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_live_message, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Resolves the row by testing the message against each type in the chain below, in order. The
     * first match wins, and a message matching none leaves the row with every section hidden.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception during the bind is logged. The row keeps whatever the bind set before
        // the throw.
        try {
            ViewHolder vh = (ViewHolder) holder;

            //Apply the font to the chat box
            Typeface robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            FontsOverride.applyFont(vh.chatBoxLayout, robotoRegular);

            setTextShadow(vh.chatBoxLayout);

            // Holders are recycled, so all six sections are hidden first; without this a row could
            // still show the section of the message it displayed before.
            vh.giftLl.setVisibility(View.GONE);
            vh.chatFollowLl.setVisibility(View.GONE);
            vh.chatSimpleLl.setVisibility(View.GONE);
            vh.chatMsgFl.setVisibility(View.GONE);
            vh.chatDiceLl.setVisibility(View.GONE);
            vh.chatLotteryLl.setVisibility(View.GONE);

            // Sender and receiver are built into UserInfo objects up front so the click listeners
            // below can hand them on. They are final because the anonymous listeners capture them.
            final UserInfo senderUserInfo = new UserInfo();
            senderUserInfo.setId(msgs.get(position).getFromUser());
            senderUserInfo.setNickname(msgs.get(position).getSender());
            senderUserInfo.setHeadimg(msgs.get(position).getSenderImg());
            senderUserInfo.setLevel(msgs.get(position).getSenderLevel());

            final UserInfo receiver = new UserInfo();
            receiver.setId(msgs.get(position).getToUser());
            receiver.setNickname(msgs.get(position).getReceiver());
            receiver.setHeadimg(msgs.get(position).getReceiverImg());
            receiver.setLevel(msgs.get(position).getReceiverLevel());

            if (msgs.get(position) instanceof Gift) {
                vh.giftLl.setVisibility(View.VISIBLE);
                Gift giftMsg = (Gift) msgs.get(position);
                vh.giftSenderTv.setText(giftMsg.getSender());
                ImageUtil.loadImageByUrl(vh.giftIv, ImageUtil.gift(context, giftMsg.getImgUrl(), "B"));
                // Example: getNum() of 3 shows "x 3".
                String count = "x " + giftMsg.getNum();
                vh.giftCountTv.setText(count);

                // Tapping the gift sender's name reports the sender to the listener.
                vh.giftSenderTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(senderUserInfo);
                    }
                });
            } else if (msgs.get(position) instanceof Enter) {
                vh.chatSimpleLl.setVisibility(View.VISIBLE);
                Enter enterMsg = (Enter) msgs.get(position);
                String text = enterMsg.getSender()+" entered this room";
                Spannable sb = new SpannableString(text);
                // Colours only the sender's name: the span runs from 0 to the sender's length, so
                // for sender "u1" only the first two characters of "u1 entered this room" are
                // tinted.
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.chat_box_user_name)), 0, enterMsg.getSender().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.chatSimpleTv.setText(sb);

                vh.chatSimpleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(senderUserInfo);
                    }
                });
            } else if (msgs.get(position) instanceof Text) {
                vh.chatMsgFl.setVisibility(View.VISIBLE);
                Text textMsg = (Text) msgs.get(position);
                vh.chatMsgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(senderUserInfo);
                    }
                });
                // Level and name are padded with fixed runs of spaces, and EmotionView.setEditText
                // receives the whole line. Example: level 5, sender "u1" and content "hi" give "
                // 5    u1 : hi".
                String senderText = "   " + textMsg.getSenderLevel() +"    "+ textMsg.getSender() + " : ";
                String contentText = textMsg.getContent();
                // The "@receiver: " prefix is inserted before the content only when the recipient
                // id is neither null nor -1 and the receiver name is not blank. In any other case
                // the plain line is shown.
                if (null == textMsg.getToUser() || Integer.valueOf(-1).equals(textMsg.getToUser()) || StringUtils.isBlank(textMsg.getReceiver())) {
                    EmotionView.setEditText(context,vh.chatMsgTv, senderText + contentText);
                } else {
                    EmotionView.setEditText(context,vh.chatMsgTv, senderText +
                            "@" + textMsg.getReceiver() + ": "+contentText);
                }

            } else if (msgs.get(position) instanceof Notice) {
                Notice noticeMsg = (Notice) msgs.get(position);
                // Only notices with event type EVENT_MESSAGE produce a visible row, and the click
                // listener is attached only inside this branch; other notice events leave every
                // section hidden.
                if (Notice.EVENT_MESSAGE == noticeMsg.getEventType()) {
                    vh.chatSimpleLl.setVisibility(View.VISIBLE);

                        switch (noticeMsg.getType()) {
                            case Notice.TYPE_GAG:
                                String updatedTextSilent;

                                // The mute duration text comes from the adapter's kickForTime, not
                                // from the notice itself.
                                if (getKickForTime() == 5) {
                                    updatedTextSilent = noticeMsg.getSender() + " muted "+noticeMsg.getReceiver()+" for 5 minutes";
                                } else if(getKickForTime() == 60){
                                    updatedTextSilent = noticeMsg.getSender() + " muted "+noticeMsg.getReceiver()+" for 1 hour";
                                } else
                                {
                                    updatedTextSilent = noticeMsg.getSender() + " muted "+noticeMsg.getReceiver()+" for 1 day";
                                }

                                vh.chatSimpleTv.setText(updatedTextSilent);

                                break;
                            case Notice.TYPE_KICK:

                                String updatedTextKickout;
                                // Kick texts use a different code set from mutes: -1 is permanent
                                // here, while 5 has no kick text and gives 1 day.
                                if (getKickForTime() == -1) {
                                    updatedTextKickout = noticeMsg.getSender() + " booted " + noticeMsg.getReceiver() + " out permanently";

                                } else if (getKickForTime() == 60) {
                                    updatedTextKickout = noticeMsg.getSender() + " booted " + noticeMsg.getReceiver() + " out for 1 hour";
                                } else {
                                    updatedTextKickout = noticeMsg.getSender() + " booted " + noticeMsg.getReceiver() + " out for 1 day";
                                }

                                vh.chatSimpleTv.setText(updatedTextKickout);

                            default:
                                break;
                        }

                vh.chatSimpleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(senderUserInfo);
                    }
                });

                }

            } else if (msgs.get(position) instanceof AppMessage) {
                AppMessage appMessage = (AppMessage) msgs.get(position);
                vh.chatSimpleLl.setVisibility(View.VISIBLE);
                String contentText = appMessage.getContent();
                // Clears any listener left from a previous row, because this holder's chatSimpleTv
                // is shared with the enter, notice, like, follow and manager rows, which all set
                // one.
                vh.chatSimpleTv.setOnClickListener(null);
                // The last character of the content is dropped before display, so "abc" shows as
                // "ab"; empty content throws, and the catch below only logs it.
                EmotionView.setEditText(context,vh.chatSimpleTv, contentText.substring(0,contentText.length()-1));

            } else if (msgs.get(position) instanceof AppLotteryMessage) {
                String str;

                AppLotteryMessage appLotteryMessage = (AppLotteryMessage) msgs.get(position);
                str = appLotteryMessage.getContent();
                vh.chatLotteryLl.setVisibility(View.VISIBLE);

                // Split the outcome into single digits
                String data[] = appLotteryMessage.getOutcome().split("(?!^)");

                vh.chatLotteryMsg.setText(str);

                // The regex (?!^) splits before every character except the first, so outcome "372"
                // gives {"3","7","2"}, and balls 0, 1 and 2 show lotteryDrawable[3], [7] and [2].
                // The outcome needs no more digits than there are ball views (three in this
                // layout), and each digit must parse to 0-9.
                for (int i = 0; i < data.length; i++) {

                    if (data.length > i) {
                        vh.chatLotteryBalls[i].setImageResource(lotteryDrawable[Integer.valueOf(data[i])]);
                    }
                }

            } else if (msgs.get(position) instanceof AppFollowMessage) {

                AppFollowMessage appFollowMessage = (AppFollowMessage) msgs.get(position);
                vh.chatFollowLl.setVisibility(View.VISIBLE);
                vh.bFollowTopButton.setVisibility(View.VISIBLE);
                String content = appFollowMessage.getContent();
                EmotionView.setEditText(context,vh.chatFollowTalentTv, content.substring(0,content.length()-1));

                // Screens with a density of 1.5 or lower get the follow text at 13sp; at higher
                // densities the size is not touched here.
                float mDensity = context.getResources().getDisplayMetrics().density;
                if (mDensity <= 1.5) {
                    vh.chatFollowTalentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }

                // The button calls the hosting activity directly, so the adapter's context must be
                // a MobileRoomLiveActivity. The cast runs at click time, outside the bind's try
                // block.
                vh.bFollowTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MobileRoomLiveActivity) context).followedButtonClicked();
                    }
                });

            } else if (msgs.get(position) instanceof LikeMessage) {
                vh.chatSimpleLl.setVisibility(View.VISIBLE);
                String text = msgs.get(position).getSender()+" likes this room";
                Spannable sb = new SpannableString(text);
                // Same sender-colouring span as the enter rows, applied to "<sender> likes this
                // room".
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.chat_box_user_name)), 0, msgs.get(position).getSender().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.chatSimpleTv.setText(sb);
                vh.chatSimpleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(senderUserInfo);
                    }
                });

            } else if (msgs.get(position) instanceof FollowDisplayMessage) {
                vh.chatSimpleLl.setVisibility(View.VISIBLE);

                // Each follow row shows the text the room set on its own message.
                vh.chatSimpleTv.setText(((FollowDisplayMessage) msgs.get(position)).getText());

                vh.chatSimpleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(senderUserInfo);
                    }
                });

            } else if (msgs.get(position) instanceof DiceDisplayMessage) {

                vh.chatDiceLl.setVisibility(View.VISIBLE);
                // Dice outcomes are pipe-separated values such as "2|5|6". The bracketed [|]
                // matches the pipe literally, whereas a bare "|" would be regex alternation and
                // split between every character.
                String data[] = ((DiceDisplayMessage) msgs.get(position)).getOutcome().split("[|]");

                // The count in the text is the number of values, so "2|5|6" from sender "u1" gives
                // "u1 rolled 3 dices: ".
                String text = msgs.get(position).getSender()+" rolled "+data.length+" dices: ";
                Spannable sb = new SpannableString(text);
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.chat_box_user_name)), 0, msgs.get(position).getSender().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.chatDiceMsg.setText(sb);

                // All six die views are visited so that those past the outcome are hidden; for
                // "2|5|6", views 0-2 show Face.face[1], [4] and [5], and views 3-5 are GONE. Die
                // values are 1-based, hence the -1 when indexing Face.face, and values after the
                // sixth are not shown.
                for (int i = 0; i < 6; i++) {

                    if (data.length > i) {
                        vh.chatDices[i].setImageResource(Face.face[Integer.valueOf(data[i]) - 1]);
                        vh.chatDices[i].setVisibility(View.VISIBLE);
                    } else {
                        vh.chatDices[i].setVisibility(View.GONE);
                    }
                }

                vh.chatDiceMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(senderUserInfo);
                    }
                });

            } else if (msgs.get(position) instanceof RoomManagerDisplayMessage) {
                RoomManagerDisplayMessage rmDisplayMessage = (RoomManagerDisplayMessage) msgs.get(position);

                vh.chatSimpleLl.setVisibility(View.VISIBLE);

                String text;
                // Only PROMOTE names the receiver; every other operate type shows one fixed text
                // with no name.
                if(rmDisplayMessage.getOperateType() == RoomManagerMessage.PROMOTE){
                    text = msgs.get(position).getReceiver()+" is Room Manager now.";
                } else {
                    text = "Your are no longer Room Manager.";
                }
                vh.chatSimpleTv.setText(text);

                // Unlike the other rows, a tap here reports the receiver rather than the sender.
                vh.chatSimpleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickOnlineUserChat(receiver);
                    }
                });

            }

        } catch (NullPointerException ex) {
            Logger.e("", ex);
        } catch (Exception ex) {
            Logger.e("", ex);
        }
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    /**
     * Walks the view tree under mContainer depth-first, giving each TextView a black shadow of
     * radius 2 offset 2px right and 2px down. Nested groups are reached by recursion, and a null
     * container does nothing.
     */
    private void setTextShadow(ViewGroup mContainer) {
        if (mContainer == null)
            return;

        try {
            int mCount = mContainer.getChildCount();
            for (int i = 0; i < mCount; i++) {
                View mChild = mContainer.getChildAt(i);

                if (mChild instanceof TextView) {
                    ((TextView) mChild).setShadowLayer(2, 2, 2, Color.BLACK);
                } else if (mChild instanceof ViewGroup) {
                    setTextShadow((ViewGroup) mChild);
                }
            }
        } catch (Exception ex) {
            Logger.e("", ex);
        }
    }

    /**
     * Receives the UserInfo built in onBindViewHolder from the tapped message: the id, nickname,
     * head image and level of the sender, or of the receiver for manager rows.
     */
    public interface OnClickOnlineUserChatListener {
        void onClickOnlineUserChat(UserInfo userInfo);
    }

    /**
     * Holds one row's views; every section of the layout is bound at construction, and
     * onBindViewHolder only toggles and fills them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The binding fills tileSize from the letter_tile_size dimension, converted to pixels.
         */
        @BindDimen(R.dimen.letter_tile_size)
        int tileSize;

        @BindView(R.id.chat_box_ll)
        LinearLayout chatBoxLayout;
        @BindView(R.id.chat_msg)
        FrameLayout chatMsgFl;
        @BindView(R.id.chat_content_tv)
        TextView chatMsgTv;
        @BindView(R.id.chat_simple_tv)
        TextView chatSimpleTv;
        @BindView(R.id.chat_simple)
        LinearLayout chatSimpleLl;
        @BindView(R.id.chat_dice)
        LinearLayout chatDiceLl;
        @BindView(R.id.chat_lottery)
        LinearLayout chatLotteryLl;
        @BindView(R.id.chat_dice_tv)
        TextView chatDiceMsg;
        @BindView(R.id.chat_lottery_issue_tv)
        TextView chatLotteryMsg;
        @BindView(R.id.chat_follow)
        LinearLayout chatFollowLl;
        @BindView(R.id.chat_gift)
        LinearLayout giftLl;
        @BindView(R.id.chat_gift_sender_tv)
        TextView giftSenderTv;
        @BindView(R.id.chat_gift_count_tv)
        TextView giftCountTv;
        @BindView(R.id.chat_gift_iv)
        ImageView giftIv;
        @BindView(R.id.chat_follow_tv)
        TextView chatFollowTalentTv;
        @BindView(R.id.follow_top_button)
        ImageView bFollowTopButton;
        @BindViews({R.id.chat_dice_1, R.id.chat_dice_2, R.id.chat_dice_3, R.id.chat_dice_4, R.id.chat_dice_5, R.id.chat_dice_6})
        ImageView[] chatDices;
        @BindViews({R.id.chat_ball_1, R.id.chat_ball_2, R.id.chat_ball_3})
        ImageView[] chatLotteryBalls;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding here fills every annotated field once, so a recycled holder keeps the same
            // view references for its whole lifetime.
            ButterKnife.bind(this, itemView);
        }
    }
}
