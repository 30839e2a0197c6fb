/*
 * Adapts a list of AwardInfo to a RecyclerView. onCreateViewHolder inflates ty_award_info_item,
 * MyViewHolder looks up its two text views once per row, and onBindViewHolder fills them from the
 * entry at the bound position.
 */
package com.renvonor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.AwardInfo;

import java.util.List;

/**
 * Past lottery results: one row per AwardInfo with its term code and winning number. The list is
 * the caller's, refilled in place before notifyDataSetChanged.
 */
public class AwardInfoAdapter extends RecyclerView.Adapter<AwardInfoAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later changes appear after a notify call.
     */
    private List<AwardInfo> awardInfos;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView termcodeTv;
        TextView wincodeTv;

        public MyViewHolder(View view) {
            super(view);
            termcodeTv = (TextView) view.findViewById(R.id.award_info_termcode_tv);
            wincodeTv = (TextView) view.findViewById(R.id.award_info_wincode_tv);
        }
    }

    public AwardInfoAdapter(List<AwardInfo> awardInfos) {
        this.awardInfos = awardInfos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ty_award_info_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, and both read the same list.
        AwardInfo info = awardInfos.get(position);
        holder.termcodeTv.setText(info.getTermcode());
        holder.wincodeTv.setText(info.getWincode());
    }

    @Override
    public int getItemCount() {
        return awardInfos.size();
    }
}
