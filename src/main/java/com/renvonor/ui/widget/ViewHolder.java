package com.renvonor.ui.widget;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row helper of CommonAdapter: finds the row's child views by id once and caches them, so the
 * setters below work on the row this helper was created for.
 */
public class ViewHolder {
    private View convertView;
    private SparseArray<View> views = new SparseArray<>();

    ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
    }

    /**
     * resId 0 removes the background.
     */
    public void setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    public void setClickable(int viewId, boolean clickable) {
        getView(viewId).setClickable(clickable);
    }
}
