package com.renvonor.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvonor.util.TagHelper;

import java.util.List;

/**
 * ListView adapter that inflates layoutId for every row and hands the row's ViewHolder to the
 * subclass. The list is kept as given, so the caller changes it in place and calls
 * notifyDataSetChanged. A tap on a row is reported to onClick with the row's position.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    private LayoutInflater inflater;
    private int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getCount(List<T> data);

    public abstract void getView(int position, ViewHolder helper, List<T> data);

    public abstract void onClick(int position, View view, List<T> data);

    @Override
    public int getCount() {
        return getCount(data);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder helper;
        // The helper is cached under tag key 1, like the holders of the other adapters.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            helper = new ViewHolder(convertView);
            TagHelper.setTag(convertView, 1, helper);
        } else {
            helper = (ViewHolder) TagHelper.getTag(convertView, 1);
        }
        getView(position, helper, data);
        // Set on every bind because a recycled row shows another position.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAdapter.this.onClick(position, v, data);
            }
        });
        return convertView;
    }
}
