/*
 * Shows live-room online users as RecyclerView items of round avatars, with a rank badge on the
 * first three items when they have a positive score. The static notifyUserRankChanged rebuilds the
 * shared UserRankInfo list from the online users and the current ranking scores, sorts it by score
 * from highest to lowest and refreshes the adapter. That method and the constructor must be given
 * the same list object. Each bound avatar carries its UserInfo as a tag under key 21, which
 * ViewHolder.clickUser reads back before calling the OnClickOnlineUserListener.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserRankInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.priralix.socket.bean.FansInfo;

public class LiveUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so the in-place changes from notifyUserRankChanged are what this adapter
     * displays.
     */
    private List<UserRankInfo> mUserRanks;
    private OnClickOnlineUserListener mListener;

    public LiveUserAdapter(Context context, List<UserRankInfo> mOnlineUsers, OnClickOnlineUserListener l) {
        this.context = context;
        this.mListener = l;
        this.mUserRanks = mOnlineUsers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_user, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final UserInfo userInfo = mUserRanks.get(position).getUserInfo();
        // Tags the avatar with the user it now shows, so a click on a recycled view reports the
        // current user and not a previous one.
        TagHelper.setTag(holder.userImage, 21, userInfo);
        ImageUtil.loadImageByUrlTextUser(context, userInfo.getNickname(), userInfo.getNickname(), holder.tileSize, holder.tileSize, holder.userImage,
                ImageUtil.headForTextImage(context, userInfo.getHeadimg(), userInfo.getId(), "A"));
        // Hidden first because holders are recycled; a view that had the first badge would
        // otherwise keep it when rebound to a lower item.
        holder.userRank.setVisibility(View.GONE);

        // The list is sorted by descending score, so positions 0 to 2 hold the highest scores. For
        // example, scores 50, 20 and 0 give badges on the first two items only.
        if (mUserRanks.get(position).getScore() > 0) {           // 有排行分数时才显示前三名图标
            if (position == 0) {
                holder.userRank.setImageResource(R.drawable.hot_level_1);
                holder.userRank.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                holder.userRank.setImageResource(R.drawable.hot_level_2);
                holder.userRank.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                holder.userRank.setImageResource(R.drawable.hot_level_3);
                holder.userRank.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public int getItemCount() {
        return mUserRanks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.live_user_image)                                 // 直播间用户头像
                CircleImageView userImage;

        @BindView(R.id.live_user_rank)
        ImageView userRank;

        @BindDimen(R.dimen.letter_tile_size)                            // 文字头像尺寸
                int tileSize;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.live_user_image)
        public void clickUser(View view) {
            LiveUserAdapter.OnClickOnlineUserListener listener = LiveUserAdapter.this.mListener; // 获取在线监听
            // The listener is used without a null check, so the adapter needs a non-null listener
            // when avatars can be clicked.
            listener.onClickOnlineUser((UserInfo) TagHelper.getTag(view, 21));
        }
    }

    /**
     * Static and synchronized on the class, so two refreshes cannot interleave clearing and
     * refilling the list. A null or empty online list leaves the list empty. It is still sorted
     * and the adapter is still notified.
     */
    public static synchronized void notifyUserRankChanged(List<UserInfo> onlineUserList,
                                                          List<FansInfo> currentRankingList, List<UserRankInfo> mUserRanks, LiveUserAdapter onlineUserAdapter) {
        mUserRanks.clear();
        if (onlineUserList != null && !onlineUserList.isEmpty()) {
            for (UserInfo userInfo : onlineUserList) {
                UserRankInfo rankInfo = new UserRankInfo();
                rankInfo.setUserInfo(userInfo);

                // A user with no matching ranking entry keeps the score of a fresh UserRankInfo.
                if (currentRankingList != null && !currentRankingList.isEmpty()) {
                    for (FansInfo info : currentRankingList) {
                        // Sender ids are compared by value with equals, so every FansInfo must
                        // have a non-null sender id. Only the first match sets the score.
                        if (info.getSenderId().equals(userInfo.getId())) {
                            rankInfo.setScore(info.getScore());
                            break;
                        }
                    }
                }
                mUserRanks.add(rankInfo);
            }
        }
        // Orders by score from highest to lowest. For example, scores 5, 30 and 12 become 30, 12
        // and 5. Collections.sort is stable, so equal scores keep their online-list order.
        Collections.sort(mUserRanks, new Comparator<UserRankInfo>() {
            @Override
            public int compare(UserRankInfo rankInfoLHS, UserRankInfo rankInfoRHS) {
                return (rankInfoRHS.getScore() - rankInfoLHS.getScore());
            }
        });

        // A full refresh is used because the whole list was rebuilt and reordered.
        onlineUserAdapter.notifyDataSetChanged();
    }

    public interface OnClickOnlineUserListener {
        public void onClickOnlineUser(UserInfo user);
    }
}
