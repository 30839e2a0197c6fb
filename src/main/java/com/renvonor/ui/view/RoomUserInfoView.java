/*
 * Shows a card with a room's avatar, level badge, nickname and id, fading in on show() and out on
 * hidden(). load() must run before the card is tapped, because the tap opens UserInfoActivity with
 * the id of the RoomInfo that load() stored. Tapping the surrounding area hides the card, and
 * hiding notifies the optional listener first.
 */
package com.renvonor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;

/**
 * 房间用户信息界面
 */
public class RoomUserInfoView extends LinearLayout {
    /**
     * Set by load(); the card's tap handler reads its id, so load() must come before any tap.
     */
    private RoomInfo mRoomInfo;
    private RoomUserInfoViewListener roomUserInfoViewListener;

    public RoomUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ty_room_userinfo_layout, this);
        // Taps on the surrounding area dismiss the view.
        findViewById(R.id.userinfo_other_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hidden();
            }
        });
        findViewById(R.id.room_userinfo_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getContext(), UserInfoActivity.class);
                // The user screen receives the room's id under the key intent_extra_userid.
                it.putExtra("intent_extra_userid", mRoomInfo.getId());
                getContext().startActivity(it);
            }
        });
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setFillAfter(false);
        // With no end listener, the view stays visible after the fade-in, and fill-after off
        // leaves no alpha change behind.
        animation.setDuration(400);
        startAnimation(animation);
    }

    /**
     * 隐藏
     */
    public void hidden() {

        // The listener is told at the start of hiding, before the fade-out has run.
        if (roomUserInfoViewListener != null) {
            roomUserInfoViewListener.hidden();
        }

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fill-after is off, so setting GONE is what keeps the view hidden once the fade
                // ends.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * 加载数据
     */
    public void load(RoomInfo room) {
        mRoomInfo = room;
        CircleImageView avatarImgv = (CircleImageView) findViewById(R.id.room_userinfo_avatorimgv);
        TextView nameTv = (TextView) findViewById(R.id.room_userinfo_username);
        TextView idTv = (TextView) findViewById(R.id.room_userinfo_id);
        ImageView levelImgv = (ImageView) findViewById(R.id.room_userinfo_level_imgv);

        // The badge and avatar images load from URLs that ImageUtil builds from the room's level,
        // and from its head image and id.
        ImageUtil.loadImageByUrl(levelImgv, ImageUtil.talentLvl(getContext(), mRoomInfo.getRoomlevel()));
        ImageUtil.loadImageByUrl(avatarImgv, ImageUtil.head(getContext(), mRoomInfo.getHeadimg(), mRoomInfo.getId(), "A"));
        nameTv.setText(mRoomInfo.getNickname());
        // The id is concatenated with an empty string to turn it into text.
        idTv.setText("" + mRoomInfo.getId());
    }

    public interface RoomUserInfoViewListener {
        void hidden();
    }

    public void setRoomUserInfoViewListener(RoomUserInfoViewListener roomUserInfoViewListener) {
        this.roomUserInfoViewListener = roomUserInfoViewListener;
    }

}
