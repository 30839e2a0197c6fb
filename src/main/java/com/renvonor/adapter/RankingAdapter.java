/*
 * Shows a list of FansInfo rows for a ranking, each with avatar, nickname, level badge, a rank
 * number and, only when the signed-in user is the talent passed in, the fan's score. getView
 * inflates or reuses a row, keeps its ViewHolder under tag key 1 and its position under key 10,
 * and registers the adapter as the row's touch listener. onTouch reads key 10 back to report which
 * row was released to the OnClickRoomListener. The list is kept by reference, not copied.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

import net.priralix.socket.bean.FansInfo;

public class RankingAdapter extends BaseAdapter implements View.OnTouchListener {
    private LayoutInflater inflater;
    private OnClickRoomListener roomListListener;
    /**
     * Backing rows; getCount and getView read this list directly, so its size sets the row count.
     */
    private List<FansInfo> fanInfos;
    private Context context;
    /**
     * Owner of the ranking; its id is compared with the logged-in user's id to decide whether
     * scores are shown.
     */
    private UserInfo talentInfo;

    public RankingAdapter(Context context, List<FansInfo> fanInfos, OnClickRoomListener roomListListener,
                          UserInfo talentInfo) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.roomListListener = roomListListener;
        this.fanInfos = fanInfos;
        this.talentInfo = talentInfo;

    }

    @Override
    public int getCount() {
        return fanInfos.size();
    }

    /**
     * Returns the position rather than the FansInfo, so callers index the list themselves.
     */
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
        if (view == null) {
            view = inflater.inflate(R.layout.new_fanranking_listitem, null);
            vh = new ViewHolder(view);
            // The holder is kept under key 1 so a recycled convertView reuses its bound children
            // instead of looking them up again.
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }

        // The position is rewritten on every bind because a reused row may now show a different
        // entry, and onTouch reads it back.
        TagHelper.setTag(view, 10, position);
        view.setOnTouchListener(this);

        FansInfo fansInfo = fanInfos.get(position);
        Typeface typeFace = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        vh.name.setTypeface(typeFace);

        Typeface fontLight = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Roboto-Light.ttf");
        vh.totalTk.setTypeface(fontLight);

        vh.name.setText(fansInfo.getNickname());

        // The score shows only when a user is logged in and that user's id equals talentInfo's id;
        // otherwise the score text and diamond icon are hidden.
        if (SPUtil.getUserLoginInfo(context) != null && talentInfo.getId().equals(SPUtil.getUserLoginInfo(context).getId())) {
            vh.totalTk.setText(String.valueOf(fansInfo.getScore()));
        } else {
            vh.totalTk.setVisibility(View.GONE);
            vh.ivDiamond.setVisibility(View.GONE);
        }

        int k = position;
        // The displayed rank is offset by four, so position 0 reads "4" and position 5 reads "9".
        vh.indexTv.setText(String.valueOf(k + 4));
        vh.indexTv.setVisibility(View.VISIBLE);
        vh.indexIv.setVisibility(View.GONE);

        // The avatar is loaded at tileSize by tileSize, with the nickname passed as both text
        // arguments and the fan's image and sender id given to headForTextImage with "A".
        ImageUtil.loadImageByUrlTextUser(context, fansInfo.getNickname(), fansInfo.getNickname(), vh.tileSize,
                vh.tileSize, vh.userImage, ImageUtil.headForTextImage(context, fansInfo.getImg(), fansInfo.getSenderId(), "A"));

        // getLevel returns a boxed number that is unboxed here before userLvl maps it to a badge
        // image.
        ImageUtil.loadImageByUrl(vh.level, ImageUtil.userLvl(context, fansInfo.getLevel().intValue()));

        return view;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_UP)
            if (roomListListener != null)
                roomListListener.onClickRoom(v, (Integer) TagHelper.getTag(v, 10));

        return true;
    }

    /**
     * ButterKnife.bind in the constructor fills these fields, so it must run on a view inflated
     * from the ranking row layout.
     */
    static class ViewHolder {
        @BindView(R.id.image_iv)
        ImageView userImage;
        @BindView(R.id.ivDiamond)
        ImageView ivDiamond;
        @BindView(R.id.name_tv)
        TextView name;
        @BindDimen(R.dimen.letter_tile_size)
        int tileSize;
        @BindView(R.id.tk_tv)
        TextView totalTk;
        @BindView(R.id.index_tv)
        TextView indexTv;
        @BindView(R.id.level_iv)
        ImageView level;
        @BindView(R.id.index_iv)
        ImageView indexIv;
        @BindDrawable(R.drawable.hot_level_1)
        Drawable level1;
        @BindDrawable(R.drawable.hot_level_2)
        Drawable level2;
        @BindDrawable(R.drawable.hot_level_3)
        Drawable level3;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the touched row view and its list position.
     */
    public interface OnClickRoomListener {
        void onClickRoom(View view, int index);
    }

}
