/*
 * Shows a ranked list of followers in a RecyclerView. Each row shows the follower's nickname,
 * follower count and an avatar built from the head image or the nickname, plus a gold, silver or
 * bronze medal for the first three positions. The list given to the constructor is kept rather
 * than copied. Tapping an avatar reads back the NewFollowersInfo that onBindViewHolder stored on
 * that view under tag key 21 and passes it to the listener.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.NewFollowersInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

public class TopFollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NewFollowersInfo> mUsers;
    private OnClickOnlineUserListener mListener;

    public TopFollowersAdapter(Context context, List<NewFollowersInfo> mUsers, OnClickOnlineUserListener mListener) {
        this.context = context;
        this.mUsers = mUsers;
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_top_followers_list_items, parent, false);
        return new TopFollowersAdapter.ViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TopFollowersAdapter.ViewHolder viewHolder = (TopFollowersAdapter.ViewHolder) holder;

        // The item is stored on the avatar view itself, so clickUser hands back the user of the
        // row as it was last bound, even after the holder is recycled for another position.
        TagHelper.setTag(viewHolder.userImage, 21, mUsers.get(position));
        viewHolder.tvName.setText(mUsers.get(position).getNickname());
        // Concatenating with an empty string turns the count into text, so setText shows the
        // number itself.
        viewHolder.tvFollowers.setText(mUsers.get(position).getFollowers()+"");

        // Position alone picks the medal, so the list must already be in rank order. Position 0
        // shows level1, 1 shows level2 and 2 shows level3; from 3 on, the medal view is hidden,
        // which also removes a medal left over from a recycled row.
        switch (position) {
            case 0:
                viewHolder.ivLevel.setVisibility(View.VISIBLE);
                viewHolder.ivLevel.setImageDrawable(viewHolder.level1);

                break;
            case 1:
                viewHolder.ivLevel.setVisibility(View.VISIBLE);
                viewHolder.ivLevel.setImageDrawable(viewHolder.level2);
                break;
            case 2:
                viewHolder.ivLevel.setVisibility(View.VISIBLE);
                viewHolder.ivLevel.setImageDrawable(viewHolder.level3);
                break;
            default:
                viewHolder.ivLevel.setVisibility(View.GONE);
                break;

        }

        // The avatar is requested at tileSize by tileSize pixels, with the nickname given for both
        // text arguments and the image source built by headForTextImage from the head image, the
        // user id and "A".
        ImageUtil.loadImageByUrlTextUser(context, mUsers.get(position).getNickname(), mUsers.get
                (position).getNickname(), viewHolder.tileSize, viewHolder.tileSize, viewHolder.userImage,
                ImageUtil.headForTextImage(context, mUsers.get(position).getHeadimg(), mUsers.get
                        (position).getId(), "A"));

    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Non-static so that clickUser can reach the adapter's mListener; its fields are filled by
     * ButterKnife.bind through the matching binding class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.me_img_head_imgv)
        CircleImageView userImage;
        @BindView(R.id.name_tv)
        TextView tvName;
        @BindView(R.id.tvFollowers)
        TextView tvFollowers;
        @BindView(R.id.level_iv)
        ImageView ivLevel;
        @BindDrawable(R.drawable.gold_madell)
        Drawable level1;
        @BindDrawable(R.drawable.silvr_madell)
        Drawable level2;
        @BindDrawable(R.drawable.bronze_madell)
        Drawable level3;
        @BindDimen(R.dimen.letter_tile_size)
        int tileSize;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.me_img_head_imgv)
        public void clickUser(View view) {
            // mListener is not null-checked, so the adapter must be given a listener before any
            // avatar can be tapped.
            mListener.onClickOnlineUser((NewFollowersInfo) TagHelper.getTag(view,
                    21));
        }

    }

    public interface OnClickOnlineUserListener {
        void onClickOnlineUser(NewFollowersInfo onLineUser);
    }
}
