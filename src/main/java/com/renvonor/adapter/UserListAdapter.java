/*
 * Shows a paged list of users in a RecyclerView. getItemViewType marks null entries as load-more
 * rows, and onCreateViewHolder inflates either the spinner layout or the user row.
 * onBindViewHolder fills the user row and attaches its tap handler. The isTalent flag, fixed at
 * construction, decides which level field and which ImageUtil level lookup every row uses. A tap
 * starts UserInfoActivity with the user's id in the extra intent_extra_userid.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.util.ImageUtil;

import java.util.List;

/**
 * List of users (e.g. followers): avatar, nickname and level image per UserInfo; a tap opens
 * that user's profile. A null entry, which the screen appends while more pages may follow, is the
 * load-more row (a spinner).
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only null versus non-null decides the type, so a spinner appears at whatever position the
     * screen puts a null.
     */
    private static final int TYPE_LOAD_MORE = 0;
    private static final int TYPE_USER = 1;

    /**
     * The caller's list, shared by reference; adding or removing the null placeholder there
     * changes what this adapter reports on its next call.
     */
    private List<UserInfo> userInfos;
    private Context context;
    /**
     * true when the users are talents: the row then shows the room (talent) level instead of the
     * user level.
     */
    private boolean isTalent;

    /**
     * Looks up the row's views once at creation, so binding a recycled row skips findViewById.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImgv;
        TextView nameTv;
        ImageView levelImgv;
        int tileSize;

        UserViewHolder(View view) {
            super(view);
            avatarImgv = (ImageView) view.findViewById(R.id.user_follower_avatar_imgv);
            nameTv = (TextView) view.findViewById(R.id.user_follower_name_tv);
            levelImgv = (ImageView) view.findViewById(R.id.user_follower_level_imgv);
            // Pixel size from the dimension resource, passed as both width and height when loading
            // the avatar.
            tileSize = view.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    public UserListAdapter(List<UserInfo> userInfos, Context context, boolean isTalent) {
        this.userInfos = userInfos;
        this.context = context;
        this.isTalent = isTalent;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, three users followed by a null give types USER, USER, USER, LOAD_MORE.
        return userInfos.get(position) == null ? TYPE_LOAD_MORE : TYPE_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.ty_common_load_more_item, parent, false));
        }
        return new UserViewHolder(inflater.inflate(R.layout.ty_user_follower_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Load-more rows have no data to bind.
        if (!(holder instanceof UserViewHolder)) {
            return;
        }
        UserViewHolder vh = (UserViewHolder) holder;
        // Declared final so the click listener below can capture it.
        final UserInfo userInfo = userInfos.get(position);

        // The head image and the user id go through headForTextImage, and the nickname and tile
        // size go straight to the loader.
        ImageUtil.loadImageByUrlTextUser(context, userInfo.getNickname(), userInfo.getNickname(), vh.tileSize,
                vh.tileSize, vh.avatarImgv, ImageUtil.headForTextImage(context, userInfo.getHeadimg(), userInfo.getId(), "A"));
        vh.nameTv.setText(userInfo.getNickname());
        // Talent rows take roomlevel with talentLvl, other rows take level with userLvl; mixing
        // them up would show the wrong badge set.
        if (isTalent) {
            ImageUtil.loadImageByUrl(vh.levelImgv, ImageUtil.talentLvl(context, userInfo.getRoomlevel()));
        } else {
            ImageUtil.loadImageByUrl(vh.levelImgv, ImageUtil.userLvl(context, userInfo.getLevel()));
        }

        // A new listener is set on every bind and replaces the one a recycled row carried, so a
        // tap opens the user the row shows now.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the adapter's context, not from the clicked view's
                // context.
                Intent it = new Intent(context, UserInfoActivity.class);
                it.putExtra("intent_extra_userid", userInfo.getId());
                context.startActivity(it);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Includes the null placeholder whenever the list holds one.
        return userInfos.size();
    }
}
