/*
 * Renders room cards from one of two sources chosen by the constructor: a list of RecommendInfo,
 * whose cover RoomInfo is taken for each row, or a plain list of RoomInfo. The isRecommend flag
 * set there decides which list getCount and getView read, and only that list is assigned. getView
 * reuses rows through a holder stored under tag key 1 and fills in name, viewer count, live or
 * offline status, category and two images. It also stores the position under key 10 on the card
 * layout, so the card's click listener can pass it to OnClickRoomListener.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.util.StringUtils;
import com.galmeto.priralix.R;
import com.renvonor.model.entity.RecommendInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

public class RoomListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private OnClickRoomListener roomListListener;
    /**
     * Selects the data source; it is true only through the recommendations constructor.
     */
    private boolean isRecommend = false;
    private List<RoomInfo> roomInfos;
    /**
     * Set only when isRecommend is true; roomInfos stays null in that case, and the reverse holds
     * for the other constructor.
     */
    private List<RecommendInfo> mRecommends;
    private Context context;

    public RoomListAdapter(Context context, OnClickRoomListener roomListListener, List<RecommendInfo> recommends) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.roomListListener = roomListListener;
        isRecommend = true;
        mRecommends = recommends;
    }

    public RoomListAdapter(Context context, List<RoomInfo> roomInfos, OnClickRoomListener roomListListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.roomListListener = roomListListener;
        this.roomInfos = roomInfos;
        isRecommend = false;
    }

    @Override
    public int getCount() {
        if (isRecommend)
            return mRecommends.size();
        else
            return roomInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view = convertView;
        RoomInfo roomInfo;

        if (view == null) {
            view = inflater.inflate(R.layout.ty_hot_list_item_new, null);
            vh = new ViewHolder(view);

            // Fonts are applied once per inflated row, so recycled rows keep the Medium typeface
            // without reloading the asset.
            Typeface fontMedium = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
            vh.liveTvs.setTypeface(fontMedium);
            vh.countTvs.setTypeface(fontMedium);
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
            if (vh == null)//old view from cache, do not refresh
                return view;
        }

        // In recommend mode each entry is unwrapped to its cover RoomInfo, so the rest of the
        // binding works on RoomInfo in both modes.
        if (isRecommend) {
            roomInfo = mRecommends.get(position).getRoomCoverInfo();
        } else {
            roomInfo = roomInfos.get(position);
        }

        vh.liveTvs.setText(roomInfo.getNickname());
        // A count of zero hides the number instead of showing "0".
        if (roomInfo.getCount() == 0) {
            vh.countTvs.setVisibility(View.GONE);
        } else {
            vh.countTvs.setVisibility(View.VISIBLE);
            vh.countTvs.setText(String.valueOf(roomInfo.getCount()));
        }

        // The position goes on the card, not the row, because the click listener sits on the card;
        // each bind replaces the previous listener with a new one.
        TagHelper.setTag(vh.roomListLayout, 10, position);
        vh.roomListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomListListener != null)
                    roomListListener.onClickRoom(v, (Integer) TagHelper.getTag(v, 10));
            }
        });

        // A time of zero marks the room offline: offline icon shown, viewer icon hidden. Otherwise
        // the live icon and viewer icon are set and the count is made visible and filled in.
        if (roomInfo.getTime() == 0) {
            vh.ivStatus.setImageResource(R.drawable.offline_icon);
            vh.tvCat.setText(roomInfo.getTalentCategory());
            vh.viewIcons.setVisibility(View.GONE);
            vh.ivStatus.setVisibility(View.VISIBLE);
        } else {
            vh.ivStatus.setImageResource(R.drawable.live_icon);
            vh.countTvs.setVisibility(View.VISIBLE);
            vh.countTvs.setText(String.valueOf(roomInfo.getCount()));
            vh.tvCat.setText(roomInfo.getTalentCategory());
            vh.viewIcons.setVisibility(View.VISIBLE);
        }


        // Category visibility follows its text: StringUtils.isBlank is true for null, empty or
        // whitespace-only text, so such a category hides the label even for a live room.
        if (!StringUtils.isBlank(roomInfo.getTalentCategory())) {
            vh.tvCat.setVisibility(View.VISIBLE);
        } else {
            vh.tvCat.setVisibility(View.GONE);
        }

        // This runs after the status branch because that branch makes the count visible for live
        // rooms; it hides the count again when it is zero, so a live room with count 0 shows no
        // number.
        if (roomInfo.getCount() == 0)
            vh.countTvs.setVisibility(View.GONE);
        // The cover comes from roomimg with "D" and the profile circle from headimg with "A". Both
        // are keyed by room id and sized tileSize square.
        ImageUtil.loadImageByUrlTextUser(context, roomInfo.getNickname(), roomInfo.getNickname(), vh.tileSize,
                vh.tileSize, vh.liveImgvs, ImageUtil.talentForTextImage(context, roomInfo.getRoomimg(), roomInfo.getId(),"D"));

        ImageUtil.loadImageByUrlTextUser(context, roomInfo.getNickname(), roomInfo.getNickname(), vh.tileSize,
                vh.tileSize, vh.imgCircle, ImageUtil.headForTextImage(context, roomInfo.getHeadimg(), roomInfo.getId(),"A"));

        return view;
    }

    /**
     * ButterKnife.bind fills these fields from the ty_hot_list_item_new row in the constructor.
     */
    static class ViewHolder {
        @BindView(R.id.room_list_layout)
        RelativeLayout roomListLayout;
        @BindView(R.id.room_list_item1_name)
        TextView liveTvs;
        @BindView(R.id.room_list_item1_views)
        TextView countTvs;
        @BindView(R.id.room_list_item1_status)
        ImageView ivStatus;
        @BindView(R.id.room_list_item1_image)
        ImageView liveImgvs;
        @BindView(R.id.room_list_item1_profile_icon)
        ImageView viewIcons;
        @BindDimen(R.dimen.letter_tile_size)
        int tileSize;
        @BindView(R.id.room_list_item1_profile_img)
        ImageView imgCircle;
        @BindView(R.id.room_list_item1_cat)
        TextView tvCat;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface OnClickRoomListener {
        void onClickRoom(View view, int index);
    }

}
