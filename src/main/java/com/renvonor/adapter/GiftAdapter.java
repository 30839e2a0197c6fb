package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

/**
 * One page of the gift grid: image, name and price per GiftInfo. Each cell carries its GiftInfo
 * under tag key 22. The selected cell is kept here and drawn with the selected background.
 */
public class GiftAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GiftInfo> giftInfos;
    private View selectedView;

    public GiftAdapter(Context context, List<GiftInfo> giftInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.giftInfos = giftInfos;
    }

    @Override
    public int getCount() {
        return giftInfos.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_gift_item, parent, false);
            holder.giftImgv = (ImageView) convertView.findViewById(R.id.gift_item_imgv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.gift_item_name_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.gift_item_price_tv);
            TagHelper.setTag(convertView, 1, holder);
        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        GiftInfo info = giftInfos.get(position);
        // Read back by GiftView when the cell is tapped; set on every bind for recycled cells.
        TagHelper.setTag(convertView, 22, info);

        ImageUtil.loadImageByUrl(holder.giftImgv, ImageUtil.gift(context, info.getImg(), "B"));
        holder.nameTv.setText(info.getName());
        holder.priceTv.setText(info.getPrice() + context.getString(R.string.common_unit));
        setBackground(convertView, convertView == selectedView);
        return convertView;
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(View selectedView) {
        this.selectedView = selectedView;
    }

    /**
     * Gives the cell the selected background, or removes it.
     */
    public void setBackground(View view, boolean selected) {
        if (selected) {
            view.setBackgroundResource(R.drawable.me_gift_item_selected_bg);
        } else {
            view.setBackgroundResource(0);
        }
    }

    static class ViewHolder {
        ImageView giftImgv;
        TextView nameTv;
        TextView priceTv;
    }
}
