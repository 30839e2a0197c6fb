/*
 * Shows Wi-Fi scan results as rows, each with its SSID, a signal icon that also shows whether the
 * network is open, and a marker for the connected or connecting network. The owner sets the
 * current SSID and the scan result being connected through the two setters, and then rebinds.
 * onBindViewHolder compares each row against that state. Each row stores its position in a view
 * tag at bind time, and the holder's click handler reads it back to report that position to the
 * listener.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.util.TagHelper;
import com.renvonor.util.WifiUtil;

import java.util.List;

public class WifiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ScanResult> mWifiResults;
    private Context mContext;
    private String currentSsid;
    /**
     * Scan result being joined; rows are matched against its SSID, not against the object itself.
     */
    private ScanResult connectingWifi;
    private OnItemClickListener mOnItemClickListener;

    public WifiAdapter(List<ScanResult> wifiResults, Context context, OnItemClickListener onItemClickListener){

        mWifiResults = wifiResults;
        mContext = context;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wifi_item,
                        parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The position is stored under key 10 on the row layout so that click can read it back
        // from the clicked view; it holds the position as of the last bind.
        TagHelper.setTag(viewHolder.mWifiItem, 10, position);
        ScanResult wifiResult = mWifiResults.get(position);
        viewHolder.mSsid.setText(WifiUtil.getSsid(wifiResult.SSID));
        // Maps the RSSI to four buckets, 0 to 3, so the default branch handles level 3; for
        // example, a strong signal picks wifi_3 or wifi_lock_3.
        int nSigLevel = WifiManager.calculateSignalLevel(wifiResult.level, 4);
        // Any security label other than "Open" selects the padlock icon variant.
        String nScanResultCapabilities = WifiUtil.getScanResultSecurity(wifiResult);
        switch(nSigLevel){
            case 0:
                if(nScanResultCapabilities.equals("Open"))
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_0);
                else
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_lock_0);
                break;
            case 1:
                if(nScanResultCapabilities.equals("Open"))
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_1);
                else
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_lock_1);
                break;
            case 2:
                if(nScanResultCapabilities.equals("Open"))
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_2);
                else
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_lock_2);
                break;
            default:
                if(nScanResultCapabilities.equals("Open"))
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_3);
                else
                    viewHolder.mItemImage.setImageResource(R.mipmap.wifi_lock_3);
                break;
        }
        // This is checked before the connecting test, so a row that matches both the current SSID
        // and the connecting network shows only the check mark.
        if(WifiUtil.getSsid(wifiResult.SSID).equals(currentSsid)) {
            viewHolder.mItemChecked.setVisibility(View.VISIBLE);
            viewHolder.connectingItem.setVisibility(View.GONE);
        } else if(connectingWifi != null && WifiUtil.getSsid(wifiResult.SSID).equals(WifiUtil.getSsid(connectingWifi.SSID))) {
            viewHolder.mItemChecked.setVisibility(View.GONE);
            viewHolder.connectingItem.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mItemChecked.setVisibility(View.GONE);
            viewHolder.connectingItem.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mWifiResults.size();
    }

    /**
     * Inner rather than static, so click can read the adapter's listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.wifi_item_layout)
        RelativeLayout mWifiItem;
        @BindView(R.id.wifi_item_image)
        ImageView mItemImage;
        @BindView(R.id.wifi_item_checked)
        ImageView mItemChecked;
        @BindView(R.id.wifi_item_connecting)
        LoadingView connectingItem;
        @BindView(R.id.wifi_item_ssid)
        TextView mSsid;

        public ViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.wifi_item_layout)
        public void click(View v)
        {
            if (mOnItemClickListener != null)
            {
                // Unboxes the position stored in onBindViewHolder under the same key.
                int position = (Integer) TagHelper.getTag(v, 10);
                mOnItemClickListener.onItemClick(v, position);
            }
        }

        @OnLongClick(R.id.wifi_item_layout)
        public boolean longClick(View v)
        {

            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * Only stores the value; rows change once the adapter is rebound or notified.
     */
    public void setCurrentSsid(String ssid) {
        this.currentSsid = ssid;
    }

    /**
     * Passing null clears the connecting marker on the next bind.
     */
    public void setConnectingWifi(ScanResult connectingWifi) {
        this.connectingWifi = connectingWifi;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(View view, int position);
    }
}
