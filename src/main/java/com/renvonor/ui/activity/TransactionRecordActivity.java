/*
 * Lists coin movements between two yyyy-MM-dd dates in a RecyclerView. onCreate sets up the nav
 * bar and the list, then loads the past year up to today; the filter button opens a date range
 * picker whose choice starts a new load. Each load runs the query on the io scheduler and handles
 * the reply on the main thread, refilling the shared record list, notifying the adapter and
 * toggling the no-data label. TransactionAdapter renders that list as time, remark and signed
 * amount.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.galmeto.priralix.R;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.TopUpRecord;
import com.renvonor.ui.WrapContentLinearLayoutManager;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The logged-in user's bill (top-ups and every other coin movement) for a date range: the last
 * year at first, another range from the bFilter date range picker.
 */
public class TransactionRecordActivity extends BaseActivity {

    @BindView(R.id.transaction_nav_bar)
    NavigationBar mNavBar;

    @BindView(R.id.tvNoDataFound)
    TextView tvNoDataFound;

    /**
     * Found by id in onCreate rather than bound; loadTransactions uses it, so the first load must
     * come after this lookup.
     */
    private LoadingView mLoadingView;

    private RecyclerView recyclerView;

    private TransactionAdapter mAdapter;

    /**
     * Filled in place by loadTransactions; the adapter keeps this same instance.
     */
    private List<TopUpRecord> recordList = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_transaction_record_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavBar.titleTv.setText(R.string.transaction_record);
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        // Back only finishes the activity; no result is set.
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoadingView = (LoadingView) findViewById(R.id.mLoadingView);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mAdapter = new TransactionAdapter(recordList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Initial Load
        loadTransactions(getLastYearDate(), getCurrentDate());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning from another activity counts as a new view of this
        // screen.
        GAUtil.sendScreen(getApplication(), "Transaction Record");
    }

    /**
     * Dates are yyyy-MM-dd strings; every bill type is asked for. A successful response replaces
     * the list; a refused one (for example an expired session) shows the server's message.
     */
    private void loadTransactions(String startDate, String endDate) {
        // Shown before the request and hidden in each callback, on success, refusal and error
        // alike.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        // subscribeOn(io) keeps the network call off the main thread; observeOn(mainThread) brings
        // the reply back so the callbacks may touch views and the adapter. The subscription goes
        // into the inherited compositeSubscription.
        compositeSubscription.add(HttpApi.getInstance().getService().queryTransactions(startDate, endDate, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<TopUpRecord>>>() {
                    @Override
                    public void call(QueryResp<List<TopUpRecord>> resp) {
                        mLoadingView.setVisibility(View.GONE);
                        // When isSucc is false, the old rows and the no-data label are left as
                        // they were; only a toast is shown.
                        if (resp.isSucc()) {
                            recordList.clear();
                            // A null record list counts as empty: the list stays cleared and the
                            // no-data label is shown.
                            if (resp.getRecord() != null) {
                                recordList.addAll(resp.getRecord());
                            }
                            mAdapter.notifyDataSetChanged();

                            if (recordList.isEmpty()) {
                                tvNoDataFound.setVisibility(View.VISIBLE);
                            } else {
                                tvNoDataFound.setVisibility(View.GONE);
                            }
                        } else {
                            ToastHelper.showToast(TransactionRecordActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error the observable emits lands here; the list keeps its previous
                        // rows and the label keeps its state.
                        Logger.e("", throwable);
                        mLoadingView.setVisibility(View.GONE);
                        ToastHelper.showToast(TransactionRecordActivity.this, "Network error!");
                    }
                }));
    }

    /**
     * Opens the date range picker from the bFilter button; the chosen range is loaded.
     */
    @OnClick({R.id.bFilter})
    public void onClick(View view) {
        // bFilter is the only id wired through @OnClick.
        switch (view.getId()) {
            case R.id.bFilter:
                SmoothDateRangePickerFragment smoothDateRangePickerFragment =
                        SmoothDateRangePickerFragment.newInstance(
                                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                                    @Override
                                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                                               int yearStart, int monthStart,
                                                               int dayStart, int yearEnd,
                                                               int monthEnd, int dayEnd) {
                                        // The picker hands over months zero-based; dateToString
                                        // turns them into the two-digit MM field.
                                        String startDate = dateToString(yearStart, monthStart, dayStart);
                                        String endDate = dateToString(yearEnd, monthEnd, dayEnd);
                                        // A chosen range replaces the list on success, just as the
                                        // initial load does.
                                        loadTransactions(startDate, endDate);
                                    }
                                });
                smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
                break;
        }
    }

    /**
     * month is zero-based, as the picker gives it (Calendar.MONTH).
     */
    private String dateToString(int year, int month, int day) {
        // Starts from the current instant and overwrites only year, month and day; the time of day
        // stays but the format drops it. For example, month 0 and day 5 format as MM "01" and dd
        // "05".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private String getCurrentDate() {
        // Today in the device's default time zone, the end of the initial range.
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    private String getLastYearDate() {
        // Calendar.add clamps the day, so on a leap day the start becomes the last day of February
        // one year earlier.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * One bill row: time, remark and the signed coin amount.
     */
    static class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

        private List<TopUpRecord> records;
        /**
         * One formatter per adapter, used only from onBindViewHolder on the main thread, since
         * SimpleDateFormat is not thread safe.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView dateTv;
            TextView remarkTv;
            TextView moneyTv;

            ViewHolder(View view) {
                super(view);
                // Views are looked up once per holder and reused each time the holder is rebound.
                dateTv = (TextView) view.findViewById(R.id.transaction_record_date_tv);
                remarkTv = (TextView) view.findViewById(R.id.transaction_record_remark_tv);
                moneyTv = (TextView) view.findViewById(R.id.transaction_record_money_tv);
            }
        }

        TransactionAdapter(List<TopUpRecord> records) {
            this.records = records;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ty_transaction_record_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TopUpRecord record = records.get(position);
            // createtime is epoch milliseconds, shown in the device's time zone.
            holder.dateTv.setText(dateFormat.format(new Date(record.getCreatetime())));
            // A null remark shows as an empty string, so a recycled row does not keep the previous
            // record's text.
            holder.remarkTv.setText(record.getRemark() == null ? "" : record.getRemark());
            // Money is signed: coins added show "+100", coins taken "-100".
            String money = (record.getMoney() > 0 ? "+" : "") + record.getMoney();
            // The common_unit string is appended after the number; a zero amount gets no sign, for
            // example "0" followed by the unit.
            holder.moneyTv.setText(money + holder.itemView.getContext().getString(R.string.common_unit));
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so it reflects each clear and addAll in
            // loadTransactions once notifyDataSetChanged is called.
            return records.size();
        }
    }
}
