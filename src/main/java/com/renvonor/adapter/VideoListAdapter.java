/*
 * Feeds a list view with video tiles. Each row shows a thumbnail, the uploader's nickname, play
 * and like counts, and an optional caption. When a settings listener is given, each row also shows
 * a status badge and a privacy button. Rows are recycled through a ViewHolder stored on the view
 * under tag key 1. Row and privacy clicks report the position stored under tags 10 and 21 on each
 * bind to the matching listener interface, and the constructor used decides whether the privacy
 * controls appear.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VideoListAdapter extends BaseAdapter {

    private Context context;
    private List<VideoInfo> videoInfos;

    /**
     * May be null; a row click then does nothing.
     */
    private OnClickRoomListener roomListListener;

    private LayoutInflater inflater;
    /**
     * Stays null with the three-argument constructor, which hides the status badge and privacy
     * button on every row.
     */
    private OnClickSettings onClickSetting;

    public VideoListAdapter(Context context, List<VideoInfo> videoInfos, OnClickRoomListener
            roomListListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.roomListListener = roomListListener;
        this.videoInfos = videoInfos;

    }

    public VideoListAdapter(Context context, List<VideoInfo> videoInfos, OnClickRoomListener
            roomListListener, OnClickSettings onClickSetting) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.roomListListener = roomListListener;
        this.onClickSetting = onClickSetting;
        this.videoInfos = videoInfos;

    }

    @Override
    public int getCount() {
        return videoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the VideoInfo, so callers look the item up in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        VideoListAdapter.ViewHolder holder;

        if (view == null) {

            // With a null parent, the layout_ attributes on the tile's root are not applied
            // against the list.
            view = inflater.inflate(R.layout.md_video_tile, null);

            holder = new ViewHolder(view);

            // The font is loaded from assets only when a new row is created, not on recycling, and
            // only the nickname view uses it.
            Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            holder.liveTvs.setTypeface(typeFace);

            TagHelper.setTag(view, 1, holder);
        } else {

            holder = (VideoListAdapter.ViewHolder) TagHelper.getTag(view, 1);
            // A recycled view with no holder under key 1 is returned as is and keeps whatever it
            // showed before.
            if (holder == null) {
                return view;
            }
        }

        VideoInfo videoInfo = videoInfos.get(position);

        holder.liveImgvs.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The null check covers only the image load; a NullPointerException thrown inside the load
        // is logged instead of breaking the row.
        try {
            if (null != videoInfo) {

                ImageUtil.loadImageByUrl(holder.liveImgvs, videoInfo.getStandardImages());
            }
        } catch (NullPointerException e) {
            Logger.e("", e);
        }

        // nickname, play count and like count
        holder.liveTvs.setText(videoInfo.getNickName());
        holder.tvCat.setText(videoInfo.getPlays() + "");
        holder.tvLikes.setText(videoInfo.getLikes() + "");
        // Only -1, 0 and 1 are handled. Any other status keeps whatever
        // a recycled view last showed.
        switch (videoInfo.getStatus()) {
            case -1:
                holder.tvStatus.setBackgroundResource(R.drawable.rounded_rect);
                holder.tvStatus.setText("Deleted");
                break;
            case 0:
                holder.tvStatus.setBackgroundResource(R.drawable.rounded_rect);
                holder.tvStatus.setText("Public");
                break;
            case 1:
                holder.tvStatus.setBackgroundResource(R.drawable.rounded_rect_private);
                holder.tvStatus.setText("Private");
                break;
        }

        // Blank means null, empty or whitespace only; the caption view is then hidden, so the row
        // shrinks instead of showing an empty line.
        if(StringUtils.isNotBlank(videoInfo.getCaption())) {
            holder.videoCaption.setText(videoInfo.getCaption());
            holder.videoCaption.setVisibility(View.VISIBLE);
        }else {
            holder.videoCaption.setVisibility(View.GONE);
        }

        // Positions are stored on the views on every bind, so the listeners read the row's current
        // position rather than the one the view first showed.
        TagHelper.setTag(holder.videoItemLayout, 10, position);
        TagHelper.setTag(holder.ivPrivacy, 21, position);
        // A new listener replaces the previous one on every bind; it reports the card view and the
        // position stored under key 10.
        holder.videoItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (roomListListener != null) {
                    // The (int) cast unboxes the Integer stored under key 10.
                    roomListListener.onClickRoom(holder.videoItemLayout, (int) TagHelper.getTag(holder.videoItemLayout, 10));
                }

            }

        });

        // Both controls are switched together, and each branch sets visibility explicitly, so a
        // recycled view never keeps the other mode's state.
        if(onClickSetting != null) {
            holder.ivPrivacy.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.VISIBLE);

            holder.ivPrivacy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onClickSetting != null) {
                        onClickSetting.onClickSetting(holder.ivPrivacy, (int) TagHelper.getTag(holder.ivPrivacy, 21));
                    }
                }

            });
        }else {
            holder.ivPrivacy.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
        }

        return view;
    }

    public interface OnClickRoomListener {
        void onClickRoom(View view, int position);
    }

    public interface OnClickSettings {
        void onClickSetting(View view, int position);
    }
    /**
     * Its fields are filled by ButterKnife.bind through VideoListAdapter$ViewHolder_ViewBinding.
     */
    static class ViewHolder {

        @BindView(R.id.video_item_layout) CardView videoItemLayout;

        @BindView(R.id.room_list_item1_name) TextView liveTvs;
        @BindView(R.id.room_list_item1_caption) TextView videoCaption;

        @BindView(R.id.tvLikes) TextView tvLikes;

        @BindView(R.id.room_list_item1_image) ImageView liveImgvs;

        @BindView(R.id.ivPrivacy) ImageView ivPrivacy;

        @BindView(R.id.ivLike) ImageView ivLike;

        @BindDimen(R.dimen.letter_tile_size) int tileWidth;

        @BindDimen(R.dimen.letter_tile_main_height) int tileHeight;

        @BindView(R.id.tvCat) TextView tvCat;
        @BindView(R.id.tvStatus) TextView tvStatus;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
