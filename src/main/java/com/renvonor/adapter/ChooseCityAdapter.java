/*
 * Feeds an ExpandableListView from a list of CityGroup, with each group's name as a header row and
 * each entry of its getChild() list as a child row showing that entry's name. Both row kinds are
 * recycled through convertView, and the row's TextView is cached on the row under TagHelper key 1
 * so a reused row skips findViewById. Counts and names are read from the list on every call rather
 * than copied, so the rows reflect the list's contents whenever the list view asks again.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.CityGroup;
import com.renvonor.util.TagHelper;

import java.util.List;

/**
 * Areas grouped by region: a group row per CityGroup, a child row per entry of getChild(). Group
 * and child positions index straight into the caller's list.
 */
public class ChooseCityAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, exactly as the caller passed it; the adapter never changes it.
     */
    private List<CityGroup> cityGroups;

    public ChooseCityAdapter(Context context, List<CityGroup> cityGroups) {
        this.inflater = LayoutInflater.from(context);
        this.cityGroups = cityGroups;
    }

    @Override
    public int getGroupCount() {
        return cityGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having zero children, so it still shows as a
        // header that expands to nothing.
        List<?> child = cityGroups.get(groupPosition).getChild();
        return child == null ? 0 : child.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cityGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the entry without a null check; getChildrenCount reports 0 for a null child list,
        // so child positions exist only when the list is present.
        return cityGroups.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so child ids repeat across groups; hasStableIds returning false
        // tells the list not to rely on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView nameTv;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ty_me_choose_city_group_item, parent, false);
            nameTv = (TextView) convertView.findViewById(R.id.choose_city_group_tv);
            // Stores the TextView on a newly inflated row under key 1; the else branch reads it
            // back from a recycled row, so both branches must use the same key.
            TagHelper.setTag(convertView, 1, nameTv);
        } else {
            nameTv = (TextView) TagHelper.getTag(convertView, 1);
        }
        // The text is set on every call because a recycled row may still show another group's
        // name.
        nameTv.setText(cityGroups.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView nameTv;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ty_me_choose_city_child_item, parent, false);
            nameTv = (TextView) convertView.findViewById(R.id.choose_city_child_tv);
            TagHelper.setTag(convertView, 1, nameTv);
        } else {
            nameTv = (TextView) TagHelper.getTag(convertView, 1);
        }
        // Rebound each time for the same reason as the group row, here with the entry's own name.
        nameTv.setText(cityGroups.get(groupPosition).getChild().get(childPosition).getName());
        return convertView;
    }

    /**
     * Children must be selectable, or the list never calls the screen's child-click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
