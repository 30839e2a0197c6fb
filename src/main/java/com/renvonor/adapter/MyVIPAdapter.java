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
import com.renvonor.model.entity.UserVIPInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

/**
 * Shows the user's VIP memberships in a ListView grid two per row. Each cell has an icon and a
 * two-line price and validity text. getCount turns the membership count into a row count. getView
 * maps a row to two list indexes, fills the left cell and fills or hides the right one, and reuses
 * views cached in a ViewHolder under tag key 1.
 */
public class MyVIPAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UserVIPInfo> mVIPInfos;

    public MyVIPAdapter(Context ctx, List<UserVIPInfo> list) {
        this.context = ctx;
        this.mVIPInfos = list;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {

        // Rows are the membership count divided by two, rounded up. For example, 3 entries give 1
        // + 1 = 2 rows, 2 give 1 row, and none give 0.
        int count = mVIPInfos.size() / 2;
        if (mVIPInfos.size() % 2 != 0) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New rows are inflated and looked up once; recycled rows take their holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_shopping_myvip_item, null);

            holder.colLlays[0] = (LinearLayout) convertView.findViewById(R.id.myvip_item_col1);
            holder.colLlays[1] = (LinearLayout) convertView.findViewById(R.id.myvip_item_col2);
            holder.iconimgvs[0] = (ImageView) convertView.findViewById(R.id.myvip_item_col1_iconimgv);
            holder.iconimgvs[1] = (ImageView) convertView.findViewById(R.id.myvip_item_col2_iconimgv);
            holder.descTvs[0] = (TextView) convertView.findViewById(R.id.myvip_item_col1_desc);
            holder.descTvs[1] = (TextView) convertView.findViewById(R.id.myvip_item_col2_desc);

            TagHelper.setTag(convertView, 1, holder);

        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        // Row p shows list indexes 2p and 2p+1. For example, with 3 entries row 1 shows index 2
        // alone, because index 3 is out of range.
        int col1PosInList = position * 2;
        int col2PosInList = col1PosInList + 1;
        UserVIPInfo col1Info = mVIPInfos.get(col1PosInList);
        UserVIPInfo col2Info = null;

        if (col2PosInList < mVIPInfos.size()) {
            col2Info = mVIPInfos.get(col2PosInList);
        }

        // Col 1
        ImageUtil.loadImageByUrl(holder.iconimgvs[0], ImageUtil.vip(context, col1Info.getName()));
        // The first line is the price with its unit. The second line is the validity label
        // followed by either the lifetime text or a day count.
        String desc1 = col1Info.getPrice() + context.getString(R.string.common_unit) + "\n" + context.getString(R.string.common_validity);
        // A negative validityDay is shown as lifetime after a space, and zero or more as days. For
        // example, 7 gives "7 " and then the day string.
        if (col1Info.getValidityDay() < 0) {
            desc1 += " " + context.getString(R.string.lifetime);
        } else {
            desc1 += col1Info.getValidityDay() + " " + context.getString(R.string.common_day);
        }
        holder.descTvs[0].setText(desc1);

        // Both branches set the right cell's visibility, because a recycled row may carry the
        // hidden state from an odd last row.
        if (col2Info != null) {
            holder.colLlays[1].setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(holder.iconimgvs[1], ImageUtil.vip(context, col2Info.getName()));
            String desc2 = col2Info.getPrice() + context.getString(R.string.common_unit) + "\n" + context.getString(R.string.common_validity);
            if (col2Info.getValidityDay() < 0) {
                desc2 += " " + context.getString(R.string.lifetime);
            } else {
                desc2 += col2Info.getValidityDay() + " " + context.getString(R.string.common_day);
            }
            holder.descTvs[1].setText(desc2);
        } else {
            // Hides the right cell on the last row when the membership count is odd.
            holder.colLlays[1].setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Fixed two-element arrays hold the left and right column views of one row.
     */
    static class ViewHolder {
        LinearLayout[] colLlays = new LinearLayout[2];
        ImageView[] iconimgvs = new ImageView[2];
        TextView[] descTvs = new TextView[2];
    }
}
