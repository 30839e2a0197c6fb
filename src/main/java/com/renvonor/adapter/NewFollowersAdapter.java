/*
 * Fills a ranked list of new-follower rows from a caller-owned list of NewFollowersInfo, recycling
 * each row's ViewHolder through TagHelper tag key 1. getView sets the nickname in a bold font and
 * the follower count in a light font. It marks positions 0 to 2 with rank drawables and later
 * positions with a 1-based number, then loads an avatar with a text tile fallback. onTouch turns
 * ACTION_UP into onClickRoom, passing the Integer stored under tag key 10 of the touched view.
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
import com.renvonor.model.entity.NewFollowersInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

/**
 * 新粉丝列表适配器
 */
public class NewFollowersAdapter extends BaseAdapter implements View.OnTouchListener {

    private Context context;
    /**
     * Held by reference, so callers that change it must call notifyDataSetChanged before getCount
     * and getView see the change.
     */
    private List<NewFollowersInfo> followerInfos;
    private LayoutInflater inflater;


    private OnClickRoomListener roomListListener;
    public NewFollowersAdapter(Context context, List<NewFollowersInfo> infos, OnClickRoomListener roomListListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.roomListListener = roomListListener;
        this.followerInfos = infos;
    }

    @Override
    public int getCount() {
        return followerInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the NewFollowersInfo; the entry has to be read from the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views and resources are bound once per inflated row by ButterKnife.bind, so recycled rows
     * skip the lookups.
     */
    static class ViewHolder {
        @BindView(R.id.image_iv)
        ImageView userImage;
        @BindView(R.id.name_tv)
        TextView name;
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

        /**
         * Pixel size used as both width and height of the avatar tile.
         */
        @BindDimen(R.dimen.letter_tile_size) int tileSize;

        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        View view = convertView;

        if (view == null) {
            // Inflated with a null parent, so the row root does not take layout params from the
            // list.
            view = inflater.inflate(R.layout.new_fanranking_listitem, null);
            vh = new ViewHolder(view);
            // Key 1 must match the key read back for recycled rows; a convertView without this tag
            // yields no holder and the field access below fails.
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }

        NewFollowersInfo followerInfo = followerInfos.get(position);
        //Typeface
        Typeface typeFaceBold = Typeface.createFromAsset(view.getContext()
                .getAssets(), "fonts/Lato-Bold.ttf");
        vh.name.setTypeface(typeFaceBold);

        Typeface typeFaceLight = Typeface.createFromAsset(view.getContext()
                .getAssets(), "fonts/Lato-Light.ttf");
        vh.totalTk.setTypeface(typeFaceLight);




        vh.name.setText(followerInfo.getNickname());
        vh.totalTk.setText(String.valueOf(followerInfo.getFollowers()));

        // Every branch sets both indexTv and indexIv visibility because a recycled row may still
        // carry the other state. Example: position 4 shows the text "5" and hides the image, while
        // position 0 shows level1 and hides the text.
        switch (position) {
            case 0:
                vh.indexIv.setImageDrawable(vh.level1);
                vh.indexTv.setVisibility(View.GONE);
                vh.indexIv.setVisibility(View.VISIBLE);
                break;
            case 1:
                vh.indexIv.setImageDrawable(vh.level2);
                vh.indexTv.setVisibility(View.GONE);
                vh.indexIv.setVisibility(View.VISIBLE);
                break;
            case 2:
                vh.indexIv.setImageDrawable(vh.level3);
                vh.indexTv.setVisibility(View.GONE);
                vh.indexIv.setVisibility(View.VISIBLE);
                break;
            default:
                vh.indexTv.setText(String.valueOf((position + 1)));
                vh.indexTv.setVisibility(View.VISIBLE);
                vh.indexIv.setVisibility(View.GONE);
                break;
        }




        // The nickname is passed as both text arguments for the fallback tile, tileSize gives both
        // dimensions, and headForTextImage builds the image source from the head image, the id and
        // the literal "A".
        ImageUtil.loadImageByUrlTextUser(context, followerInfo.getNickname(), followerInfo.getNickname(), vh.tileSize,
                vh.tileSize, vh.userImage, ImageUtil.headForTextImage(context, followerInfo.getHeadimg(), followerInfo.getId(), "A"));



        return view;
    }

    public interface OnClickRoomListener {
        public void onClickRoom(View view, int position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP triggers the callback; the cast throws if tag key 10 on the view does not
        // hold an Integer.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (roomListListener != null) {
                    roomListListener.onClickRoom(v, (Integer) TagHelper.getTag(v, 10));
                }
                break;
        }
        // Returning true consumes every event, including down and move, so no other touch handling
        // on the view runs.
        return true;
    }

}
