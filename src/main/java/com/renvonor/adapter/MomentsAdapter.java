package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.util.DateUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

/**
 * Lists a user's moments in a ListView. Each row shows the detail text with emoticons, a formatted
 * creation date, the reply count and an optional picture. Rows are inflated once and their views
 * are cached in a ViewHolder under tag key 1. Recycled rows reuse the holder, so every field is
 * set again on each bind.
 */
public class MomentsAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private Context context;
    private List<MomentInfo> mMomentInfos;

    public MomentsAdapter(Context ctx,List<MomentInfo> momentinfos){
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.mMomentInfos = momentinfos;
    }

    @Override
    public int getCount() {
        return mMomentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mMomentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a new row pays for inflation and view lookups; a recycled row takes its holder from
        // the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_user_moment_item, null);
            holder.itemImgv = (ImageView) convertView.findViewById(R.id.moment_item_imgv);
            holder.detailTv = (TextView) convertView.findViewById(R.id.moment_item_detail);
            holder.dateTv = (TextView) convertView.findViewById(R.id.moment_item_date);
            holder.replyCountTv = (TextView) convertView.findViewById(R.id.moment_item_replycount);
            TagHelper.setTag(convertView, 1, holder);

        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        MomentInfo info = mMomentInfos.get(position);

        EmotionView.setEditText(context, holder.detailTv, info.getDetail());
        holder.dateTv.setText(DateUtil.getDate(info.getCreatetime()));
        // Concatenating with an empty string makes the reply count text. Passing the int alone to
        // setText would make it be read as a string resource id.
        holder.replyCountTv.setText(""+info.getReplynum());

        // A null or empty resource hides the picture. Visibility is set in both branches because a
        // recycled row keeps whatever the previous moment set.
        if (info.getResource() == null || "".equals(info.getResource())) {
            holder.itemImgv.setVisibility(View.GONE);
        }else{
            holder.itemImgv.setVisibility(View.VISIBLE);
            // Integer.valueOf needs userid to be a decimal integer string; anything else throws
            // NumberFormatException out of getView.
            ImageUtil.loadImageByUrl(holder.itemImgv, ImageUtil.album(context, info.getResource(), Integer.valueOf(info.getUserid()), "D"));
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView itemImgv;
        TextView detailTv;
        TextView dateTv;
        TextView replyCountTv;
    }
}
