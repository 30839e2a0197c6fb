/*
 * Lays out VIP offers two per row. Row n shows list items 2n and 2n+1, each with an icon loaded
 * from ImageUtil.vip and a price followed by the common unit string. With an odd number of offers,
 * the second column of the last row is hidden. The adapter itself listens for clicks on each
 * column and reports the list index stored on the column under tag key 10 to the
 * VipAdapterListener.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.VipInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;

import java.util.List;

public class VipAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<VipInfo> mVipInfos;

    private LayoutInflater inflater;

    private VipAdapterListener vipAdapterListener;

    /**
     * Index 0 holds the left column's views and index 1 the right column's.
     */
    static class ViewHolder {
        LinearLayout[] colLlays = new LinearLayout[2];
        ImageView[] iconimgvs = new ImageView[2];
        TextView[] priceTvs = new TextView[2];
    }

    public VipAdapter(Context context, List<VipInfo> mVipInfos, VipAdapterListener
            vipAdapterListener) {
        this.context = context;
        this.mVipInfos = mVipInfos;
        this.vipAdapterListener = vipAdapterListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Rounds up: 5 offers give 5 / 2 = 2, plus 1 for the remainder, so 3 rows; an empty list
        // gives 0 rows.
        int count = mVipInfos.size() / 2;

        if (mVipInfos.size() % 2 != 0) {
            count += 1;
        }
        return count;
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.ty_shopping_vip_item, null);

            viewHolder.colLlays[0] = (LinearLayout) view.findViewById(R.id.vip_item_col1);
            viewHolder.colLlays[1] = (LinearLayout) view.findViewById(R.id.vip_item_col2);

            viewHolder.iconimgvs[0] = (ImageView) view.findViewById(R.id.vip_item_col1_iconimgv);
            viewHolder.iconimgvs[1] = (ImageView) view.findViewById(R.id.vip_item_col2_iconimgv);

            viewHolder.priceTvs[0] = (TextView) view.findViewById(R.id.vip_item_col1_pricetv);
            viewHolder.priceTvs[1] = (TextView) view.findViewById(R.id.vip_item_col2_pricetv);

            // Columns are made clickable once, when the row view is first created.
            viewHolder.colLlays[0].setClickable(true);
            viewHolder.colLlays[1].setClickable(true);

            TagHelper.setTag(view, 1, viewHolder);
        } else {
            // Expects any recycled view to have come from this method and to carry its holder
            // under key 1.
            viewHolder = (ViewHolder) TagHelper.getTag(view, 1);
        }

        // set data
        int index1 = position * 2;
        // Example: position 2 covers indexes 4 and 5; with 5 offers, index 5 is out of range, so
        // vipInfo2 stays null.
        int index2 = position * 2 + 1;

        VipInfo vipInfo1 = mVipInfos.get(index1);
        VipInfo vipInfo2 = null;
        if (index2 < mVipInfos.size()) {
            vipInfo2 = mVipInfos.get(index2);
        }

        // Logs the icon address built for the first offer in the row.
        Logger.d(ImageUtil.vip(context, vipInfo1.getId()));
        ImageUtil.loadImageByUrl(viewHolder.iconimgvs[0], ImageUtil.vip(context, vipInfo1.getId()));
        viewHolder.priceTvs[0].setText(vipInfo1.getPrice() + view.getContext().getResources()
                .getString(R.string.common_unit));
        // The list index, not the row position, is stored, so onClick can report exactly which
        // offer was picked.
        TagHelper.setTag(viewHolder.colLlays[0], 10, index1);
        viewHolder.colLlays[0].setOnClickListener(this);

        if (vipInfo2 != null) {
            viewHolder.colLlays[1].setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(viewHolder.iconimgvs[1], ImageUtil.vip(context, vipInfo2.getId()));
            viewHolder.priceTvs[1].setText(vipInfo2.getPrice() + view.getContext().getResources()
                    .getString(R.string.common_unit));
            TagHelper.setTag(viewHolder.colLlays[1], 10, index2);
            viewHolder.colLlays[1].setOnClickListener(this);
        } else {
            // Hiding matters for recycled rows that last showed two offers; the hidden column
            // keeps its old tag and listener but cannot receive clicks while gone.
            viewHolder.colLlays[1].setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        // This listener is attached to a column only after its key 10 tag is set; the (int) cast
        // unboxes the stored Integer.
        int position = (int) TagHelper.getTag(view, 10);

        // vipAdapterListener is not null-checked, so it must be set before the first click.
        vipAdapterListener.clickVipItem(position);
    }


    public interface VipAdapterListener {
        void clickVipItem(int position);
    }
}
