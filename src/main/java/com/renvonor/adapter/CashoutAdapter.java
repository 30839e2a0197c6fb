/*
 * Adapts CashOutRecord entries to rows of ty_cashout_record_item. MyViewHolder looks up the four
 * text views once per inflated row, and onBindViewHolder formats a record into them each time a
 * row is shown or reused. The list is held by reference, so the screen changes it and then
 * notifies the adapter.
 */
package com.renvonor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.CashOutRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Cash-out history: apply date, coins, currency amount and status per CashOutRecord. Taps are
 * handled by the screen (RecyclerItemClickListener), which opens the record's details.
 */
public class CashoutAdapter extends RecyclerView.Adapter<CashoutAdapter.MyViewHolder> {

    private List<CashOutRecord> records;
    /**
     * One formatter per adapter, used only from onBindViewHolder. The pattern gives minute
     * precision on a 24-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv;
        TextView coinsTv;
        TextView currencyTv;
        TextView statusTv;

        public MyViewHolder(View view) {
            super(view);
            dateTv = (TextView) view.findViewById(R.id.cashout_record_date_tv);
            coinsTv = (TextView) view.findViewById(R.id.cashout_record_coins_tv);
            currencyTv = (TextView) view.findViewById(R.id.cashout_record_currency_tv);
            statusTv = (TextView) view.findViewById(R.id.cashout_record_status_tv);
        }
    }

    public CashoutAdapter(List<CashOutRecord> records) {
        this.records = records;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ty_cashout_record_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CashOutRecord record = records.get(position);
        // applytime is epoch milliseconds, shown in the device's time zone.
        holder.dateTv.setText(dateFormat.format(new Date(record.getApplytime())));
        // Concatenating with an empty string turns the number into text; setText with a bare int
        // would be taken as a string resource id.
        holder.coinsTv.setText(record.getShowmoney() + "");
        holder.currencyTv.setText(record.getCurrencymoney() + "");
        // Same labels as the record's detail dialog; other values show nothing.
        switch (record.getStatus()) {
            case 0:
                holder.statusTv.setText("Pending");
                break;
            case 1:
                holder.statusTv.setText("Processing");
                break;
            case 2:
                holder.statusTv.setText("Denied");
                break;
            case 3:
                holder.statusTv.setText("Success");
                break;
            // A reused row must be cleared here, or it would keep the previous record's status.
            default:
                holder.statusTv.setText("");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
