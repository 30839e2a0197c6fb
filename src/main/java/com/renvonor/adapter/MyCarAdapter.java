/*
 * Shows the user's cars in a ListView grid two per row. Each cell has an image and a two-line
 * price and validity text. getCount turns the car count into a row count. getView maps a row to
 * two list indexes, fills the first cell and fills or hides the second, and caches the row's views
 * in a ViewHolder under tag key 1.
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
import com.renvonor.model.entity.CarInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

public class MyCarAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CarInfo> mCarInfos;

    public MyCarAdapter(Context ctx, List<CarInfo> list) {
        this.context = ctx;
        this.mCarInfos = list;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // Rows are the car count divided by two, rounded up. For example, 5 cars give 2 + 1 = 3
        // rows, 4 cars give 2 rows, and an empty list gives 0.
        int count = mCarInfos.size() / 2;
        if (mCarInfos.size() % 2 != 0) {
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

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_shopping_mycar_item, null);

            // Index 0 in each holder array is the left column and index 1 is the right column.
            holder.colLlays[0] = (LinearLayout) convertView.findViewById(R.id.mycar_item_col1);
            holder.colLlays[1] = (LinearLayout) convertView.findViewById(R.id.mycar_item_col2);
            holder.iconimgvs[0] = (ImageView) convertView.findViewById(R.id.mycar_item_col1_iconimgv);
            holder.iconimgvs[1] = (ImageView) convertView.findViewById(R.id.mycar_item_col2_iconimgv);
            holder.descTvs[0] = (TextView) convertView.findViewById(R.id.mycar_item_col1_desc);
            holder.descTvs[1] = (TextView) convertView.findViewById(R.id.mycar_item_col2_desc);

            TagHelper.setTag(convertView, 1, holder);

        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        // Strings are read through the row view's context, while image URLs use the adapter's
        // context.
        Context ctx = convertView.getContext();

        // Row p shows list indexes 2p and 2p+1. For example, with 5 cars row 2 shows index 4, and
        // index 5 is out of range, so the right cell stays empty.
        int col1PosInList = position * 2;
        int col2PosInList = col1PosInList + 1;
        CarInfo col1Info = mCarInfos.get(col1PosInList);
        CarInfo col2Info = null;

        if (col2PosInList < mCarInfos.size()) {
            col2Info = mCarInfos.get(col2PosInList);
        }

        // Col 1
        ImageUtil.loadImageByUrl(holder.iconimgvs[0], ImageUtil.car(context, col1Info.getImg(), "A"));

        // The first line is the price with its unit. The second line is the validity label
        // followed by either the lifetime text or a day count.
        String desc1 = col1Info.getPrice() + ctx.getString(R.string.common_unit) + "\n" + ctx.getString(R.string.common_validity);
        // A negative validityDay means lifetime, and zero or more is shown as days. For example,
        // 30 gives "30 " and then the day string.
        if (col1Info.getValidityDay() < 0) {
            desc1 += ctx.getString(R.string.lifetime);
        } else {
            desc1 += col1Info.getValidityDay() + " " + ctx.getString(R.string.common_day);
        }

        holder.descTvs[0].setText(desc1);

        // Col 2
        if (col2Info != null) {
            // Visible is set again because a recycled row may have hidden this column for an odd
            // last row.
            holder.colLlays[1].setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(holder.iconimgvs[1], ImageUtil.car(context, col2Info.getImg(), "A"));
            String desc2 = col2Info.getPrice() + ctx.getString(R.string.common_unit) + "\n" + ctx.getString(R.string.common_validity);
            if (col2Info.getValidityDay() < 0) {
                desc2 += ctx.getString(R.string.lifetime);
            } else {
                desc2 += col2Info.getValidityDay() + " " + ctx.getString(R.string.common_day);
            }
            holder.descTvs[1].setText(desc2);
        } else {
            // Hides the right cell on the last row when the car count is odd.
            holder.colLlays[1].setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Fixed two-element arrays, one slot per column, filled once when the row is inflated.
     */
    static class ViewHolder {
        LinearLayout[] colLlays = new LinearLayout[2];
        ImageView[] iconimgvs = new ImageView[2];
        TextView[] descTvs = new TextView[2];
    }
}
