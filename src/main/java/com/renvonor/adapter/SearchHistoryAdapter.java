/*
 * Lists saved search keys, each with a delete button. getView reuses rows through a holder under
 * tag key 1 and stores the row position on the delete button under key 10. A tap reads that
 * position, deletes the matching record through DBManager's search helper, removes it from the
 * list and asks the list to redraw. Any exception on that path is logged rather than thrown.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.db.DBManager;
import com.renvonor.model.entity.SearchInfo;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This is the list the caller passed in, and deletes modify it in place, so the caller's list
     * shrinks too.
     */
    private List<SearchInfo> searchInfos;

    public SearchHistoryAdapter(Context context, List<SearchInfo> searchInfos) {
        inflater = LayoutInflater.from(context);
        this.searchInfos = searchInfos;
    }

    @Override
    public int getCount() {
        return searchInfos.size();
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
            // Children are looked up by hand with findViewById rather than through a binding
            // class.
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.ty_user_search_item, null);
            vh.keyTv = (TextView) view.findViewById(R.id.search_item_key);
            vh.deleIbtn = (ImageButton) view.findViewById(R.id.search_item_dele_btn);
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }
        vh.keyTv.setText(searchInfos.get(position).getSearchKey());
        // The tag is refreshed on every bind so a recycled button deletes the entry it now shows.
        TagHelper.setTag(vh.deleIbtn, 10, position);
        vh.deleIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int index = (Integer) TagHelper.getTag(v, 10);
                    // The database record is deleted before the in-memory entry, so if the
                    // deletion throws, the entry stays on screen.
                    DBManager.getInstance().searchDbHelper.delete(searchInfos.get(index));
                    searchInfos.remove(index);
                    // Rebinding the visible rows rewrites each button's position tag after the
                    // shift; for example, removing index 2 moves the former index 3 to 2.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.e("", e);
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView keyTv;
        ImageButton deleIbtn;
    }

}
