/*
 * Untitled dialog that shows a user's level, nickname, following and follower counts, and avatar.
 * setUserInfo fills it and makes the avatar open UserInfoActivity for that user's id. The content
 * view is set in the constructor, so setUserInfo can be called any time after construction.
 */
package com.renvonor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.util.ImageUtil;

public class ProfileDialog extends Dialog {
    /**
     * setUserInfo finds its views with findViewById and reads neither this field nor tileSize.
     */
    @BindView(R.id.ivProfile)
    ImageView ivProfile;
    @BindDimen(R.dimen.letter_tile_size)
    int tileSize;

    public ProfileDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_profile_dialog);
    }

    /**
     * Prepending "" turns each value into a String, so setText always receives text, whatever type
     * the getters return.
     */
    public void setUserInfo(final UserInfo userInfo) {
        ((TextView) findViewById(R.id.tvLevel)).setText("" + userInfo.getLevel());
        ((TextView) findViewById(R.id.tvName)).setText(userInfo.getNickname());
        ((TextView) findViewById(R.id.tvFollowing)).setText("" + userInfo.getConcern());
        ((TextView) findViewById(R.id.tvFollowers)).setText("" + userInfo.getFans());
        ImageUtil.loadImageByUrlTextUser(getContext(), userInfo.getNickname(), userInfo.getNickname(),
                60, 60,
                (ImageView) findViewById(R.id.ivProfile), ImageUtil.headForTextImage(getContext(), userInfo.getHeadimg(), userInfo.getId(), "B"));
        // The listener captures userInfo, so a later setUserInfo call replaces it with one for the
        // new user.
        findViewById(R.id.ivProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getContext(), UserInfoActivity.class);
                it.putExtra("intent_extra_userid", userInfo.getId());
                getContext().startActivity(it);
            }
        });
    }
}
