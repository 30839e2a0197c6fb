/*
 * Shows user search results from a list of RoomInfo, each row with an avatar, the nickname and a
 * level badge. getView inflates a row and binds its ViewHolder once, then stores the holder under
 * tag key 1 for reuse. Every field is then read from the entry at that position on each bind, and
 * no click handling is set here.
 */
package com.renvonor.adapter;

import android.content.Context;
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
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    /**
     * Entries are read by position on every bind, so the list must still hold an item at each
     * position below getCount.
     */
    private List<RoomInfo> userInfos;
    private LayoutInflater inflater;
    private Context context;

    public SearchUserAdapter(Context context, List<RoomInfo> userInfos) {
        this.userInfos = userInfos;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return userInfos.size();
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
        if (view == null) {
            view = inflater.inflate(R.layout.ty_search_user_item, null);
            vh = new ViewHolder(view);
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }
        // The avatar is requested at tileSize square from the head image and the user id with "A",
        // with the nickname passed as both text arguments.
        ImageUtil.loadImageByUrlTextUser(context, userInfos.get(position).getNickname(), userInfos.get(position).getNickname(), vh.tileSize,
                vh.tileSize, vh.avatorCimgv, ImageUtil.headForTextImage(context, userInfos.get(position).getHeadimg(), userInfos.get(position).getId(), "A"));

        vh.nameTv.setText(userInfos.get(position).getNickname());
        // userLvl maps the level number from getLevel to an image source, which is then loaded
        // into the badge.
        ImageUtil.loadImageByUrl(vh.levelImgv, ImageUtil.userLvl(context, userInfos.get(position).getLevel()));
        return view;
    }

    /**
     * ButterKnife.bind fills these fields, and tileSize comes from the letter_tile_size dimension
     * in pixels.
     */
    static class ViewHolder {
        @BindView(R.id.search_user_avatorimgv)
        ImageView avatorCimgv;
        @BindView(R.id.search_user_anchortv)
        TextView nameTv;
        @BindView(R.id.search_user_rangklevel_imgv)
        ImageView levelImgv;
        @BindDimen(R.dimen.letter_tile_size)
        int tileSize;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
