/*
 * Lists rooms from a caller-owned list of RoomInfo as rows showing the room image, a level image,
 * the nickname, a status line and a viewer count. getView reuses a holder stored under TagHelper
 * key 1 and sets the Roboto Medium font once per inflated row. A time of 0 means offline: the
 * status shows the offline string and the viewer count is hidden. Any other time shows a relative
 * time and the count. Each row's cols view gets its position under tag key 10 and this adapter as
 * touch listener, and onTouch turns ACTION_UP into onClickRoom with that position.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

public class ProfileListAdapter extends BaseAdapter implements View.OnTouchListener {

    private Context context;
    private List<RoomInfo> roomInfos;
    private LayoutInflater inflater;


    private OnClickRoomListener roomListListener;
    public ProfileListAdapter(Context context, List<RoomInfo> roomInfos, OnClickRoomListener roomListListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.roomListListener = roomListListener;
        this.roomInfos = roomInfos;
    }

    @Override
    public int getCount() {
        return roomInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the RoomInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        @BindView(R.id.live_item_col1)
        LinearLayout cols;
        @BindView(R.id.live_item_col1_imgv)
        ImageView liveImgvs;
        @BindView(R.id.live_item_col1_tv)
        TextView liveTvs;
        @BindView(R.id.live_item_col1_count_tv)
        TextView countTvs;
        @BindView(R.id.user_status)
        TextView userStatus;
        @BindView(R.id.live_profile_lvl_img)
        ImageView imgLevel;
        @BindView(R.id.live_item_viewers_count)
        LinearLayout viewersCountLl;


        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.new_ty_profile_live_list_item_new, null);
            vh = new ViewHolder(view);
            // The font is set only on inflation; recycled rows keep it because nothing else here
            // changes liveTvs' typeface.
            Typeface fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            vh.liveTvs.setTypeface(fontMedium);
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }

        RoomInfo roomInfo = roomInfos.get(position);

        ImageUtil.loadImageByUrl(vh.liveImgvs, ImageUtil.talent(context, roomInfo.getRoomimg(), roomInfo.getId(), "B"));
        ImageUtil.loadImageByUrl(vh.imgLevel, ImageUtil.userLvl(context, roomInfo.getLevel()));

        vh.liveTvs.setText(roomInfo.getNickname());
        // getRelativeTimeSpanString takes epoch milliseconds; a value one hour before now reads
        // like "1 hour ago" in the device locale.
        long updateTime = roomInfo.getTime();
        // Zero marks a room as offline, and the same test below hides the viewer count.
        if(updateTime == 0){
            vh.userStatus.setText(view.getResources().getString(R.string.offline));
        } else {
            vh.userStatus.setText(DateUtils.getRelativeTimeSpanString(updateTime));
        }

        // The position is re-tagged on every bind so a recycled row reports its current position;
        // onTouch casts this tag to Integer.
        TagHelper.setTag(vh.cols, 10, position);
        vh.cols.setOnTouchListener(this);

        // Both branches set visibility because a recycled row keeps whatever state its previous
        // room left.
        if(roomInfo.getTime() != 0){
            vh.viewersCountLl.setVisibility(View.VISIBLE);
            vh.countTvs.setText(String.valueOf(roomInfo.getCount()));
        } else {
            vh.viewersCountLl.setVisibility(View.GONE);
        }

        return view;
    }

    public interface OnClickRoomListener {
        void onClickRoom(View view, int position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                if(roomListListener != null) {
                    // Any ACTION_UP counts as a click, even after a drag, since no movement or
                    // bounds check is made.
                    roomListListener.onClickRoom(v, (Integer) TagHelper.getTag(v, 10));
                }
                break;
        }
        // Returning true consumes every event on cols, so no other click handling on that view
        // runs.
        return true;
    }

}
