/*
 * Shows the user's cash-out records in a list for a date range. It first loads the past year, then
 * any range picked in a date-range picker. onCreate builds the list around the shared cashoutList,
 * which the adapter reads and which loadCashoutData clears and refills on the main thread before
 * notifying the adapter. The bFilter button and the filter menu item both open the same picker,
 * and its chosen dates go through dateToString into loadCashoutData. Tapping a row calls
 * dialogFunction, which reads the same list by position and shows that record's details in an
 * alert dialog.
 */
package com.renvonor.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.galmeto.priralix.R;
import com.renvonor.adapter.CashoutAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.CashOutRecord;
import com.renvonor.ui.WrapContentLinearLayoutManager;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.RecyclerItemClickListener;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CashoutRecordActivity extends BaseActivity {

    @BindView(R.id.transaction_nav_bar)
    NavigationBar mNavBar;

    @BindView(R.id.tvNoDataFound)
    TextView tvNoDataFound;

    private RecyclerView recyclerView;

    private CashoutAdapter mAdapter;

    /**
     * Shared with the adapter by reference, so it is changed in place with clear and addAll;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<CashOutRecord> cashoutList = new ArrayList<>();
    @BindView(R.id.mLoadingView)
    LoadingView mLoadingView;
    /**
     * Not bound by annotation; onCreate looks it up by id and installs it as the support action
     * bar.
     */
    Toolbar toolbar;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cashout_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound fields, such as mLoadingView, are used directly after this call, so it must
        // run before any of them are touched.
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The loading view stays visible until a successful response arrives; a failed request or
        // an unsuccessful response leaves it shown.
        mLoadingView.showLoadingView();

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.cashout));
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose press arrives as android.R.id.home in onOptionsItemSelected
        // and finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The adapter gets the list instance itself, so later in-place updates to cashoutList
        // appear after notifyDataSetChanged.
        mAdapter = new CashoutAdapter(cashoutList);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);




        // Initial Load
        loadCashoutData(getLastYearDate(), getCurrentDate());

        // Row taps are caught by a touch listener on the RecyclerView, not in the adapter, and the
        // tapped position is passed straight to dialogFunction as an index into cashoutList.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialogFunction(position);
            }
        }));

    }


    /**
     * Requests the records between startDate and endDate, both yyyy-MM-dd strings, with the call
     * made on the io scheduler and the result handled on the main thread. The subscription is
     * added to the inherited compositeSubscription. If a second call starts before the first
     * returns, both requests are in flight, and whichever finishes last decides what is shown.
     */
    private void loadCashoutData(String startDate, String endDate) {

        compositeSubscription.add(HttpApi.getInstance().getService().queryCashOutRecords(startDate, endDate, null, -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<CashOutRecord>>>() {
                    @Override
                    public void call(QueryResp<List<CashOutRecord>> resp) {
                        // Only a successful response touches the list; otherwise the handler
                        // returns with the previous records and the loading view left as they
                        // were.
                        if (resp.isSucc()) {

                            // Clearing first makes the list hold only the latest range's records
                            // rather than piling them up across filters.
                            cashoutList.clear();
                            List<CashOutRecord> info = resp.getRecord();

                            cashoutList.addAll(info);
                            mAdapter.notifyDataSetChanged();
                            mLoadingView.setVisibility(View.GONE);

                            // Toggled after every successful load, so a range with no records
                            // shows the empty text and a later range with records hides it again.
                            if(cashoutList.isEmpty()){
                                tvNoDataFound.setVisibility(View.VISIBLE);
                            }
                            else {
                                tvNoDataFound.setVisibility(View.GONE);
                            }

                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged and toasted; the list keeps its previous content.
                        Logger.e("", throwable);
                        ToastHelper.showToast(CashoutRecordActivity.this, "Network error!");
                    }
                }));


    }

    /**
     * Handles the bFilter button, which the generated binding wires to this method; it builds the
     * same date-range picker as the filter menu item.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @OnClick({R.id.bFilter})
    public void onClick(View view) {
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
                                        // grab the date range and reload
                                        String startDate = dateToString(yearStart, monthStart, dayStart);
                                        String endDate = dateToString(yearEnd, monthEnd, dayEnd);
                                        // The picked range replaces the current list once the
                                        // response arrives.
                                        loadCashoutData(startDate, endDate);
                                    }
                                });

                smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
                break;

        }

    }


    /**
     * Builds a yyyy-MM-dd string from picker values by setting year, month and day on a calendar
     * that starts at the current time. The time of day stays in the calendar but the format drops
     * it. Calendar.MONTH is zero-based, so month 0 formats as 01 and month 11 as 12.
     */
    public String dateToString(int year, int month, int day) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // The default locale and time zone are used here, the same ones Calendar.getInstance used,
        // so the formatted day matches the fields that were set.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(calendar.getTime());
    }


    /**
     * Shows one record's details in a dialog inflated from layout_cashout_detail. If position is
     * outside cashoutList, the get call throws and the catch blocks run. That path, like a null
     * record, only shows the no_record_server toast.
     */
    public void dialogFunction(int position) {
        try {
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
            View mView = layoutInflaterAndroid.inflate(R.layout.layout_cashout_detail, null);
            TextView bDate = (TextView) mView.findViewById(R.id.bDate);
            TextView bId = (TextView) mView.findViewById(R.id.bId);
            TextView bCoins = (TextView) mView.findViewById(R.id.bCoins);
            TextView bCurrency = (TextView) mView.findViewById(R.id.bCurrency);
            TextView bSource = (TextView) mView.findViewById(R.id.bSource);
            TextView bChannel = (TextView) mView.findViewById(R.id.bChannel);


            CashOutRecord transactionRecord = cashoutList.get(position);

            if (transactionRecord != null) {
                // Concatenating with an empty string turns the id and amounts into text whatever
                // their types.
                bId.setText(transactionRecord.getId() + "");
                bCoins.setText(transactionRecord.getShowmoney() + "");
                bCurrency.setText(transactionRecord.getCurrencymoney() + "");


                // applytime is passed to Date(long), so it is read as milliseconds since the epoch
                // and shown to the second in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault());
                String date = sdf.format(new Date(transactionRecord.getApplytime()));
                bDate.setText(date);


                // Detail given as a plain string is shown as is.
                if (transactionRecord.getDetail() instanceof String) {
                    bChannel.setText((String) transactionRecord.getDetail());

                } else {
                    // Otherwise the channel comes from the request type.
                    if (transactionRecord.getRequest() != null) {

                        // This branch is also reached when detail is null, since null is never an
                        // instance of String. Only types "1" and "2" set a label; any other type
                        // leaves bChannel with the text from the layout.
                        switch (transactionRecord.getRequest().getType()) {
                            case "1": //Bank
                                bChannel.setText("Bank account");
                                break;

                            case "2": //M-Pesa
                                bChannel.setText("M-Pesa account");
                                break;
                        }
                    }else {
                        bChannel.setText("Unknown");

                    }

                }


                // Statuses 0 to 3 map to labels; any other value leaves bSource with the text from
                // the layout.
                switch (transactionRecord.getStatus()) {
                    case 0:
                        bSource.setText("Pending");
                        break;
                    case 1:
                        bSource.setText("Processing");
                        break;
                    case 2:
                        bSource.setText("Denied");
                        break;

                    case 3:
                        bSource.setText("Success");
                        break;

                }


                // Cancelable, so the back button closes the dialog as well as Okay, whose listener
                // adds nothing beyond the default dismissal.
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
                alertDialogBuilderUserInput.setView(mView);
                alertDialogBuilderUserInput.setCancelable(true)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                            }
                        });

                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();

            } else {
                ToastHelper.showToast(this, getResources().getString(R.string.no_record_server));
            }

        } catch (NullPointerException p) {
            ToastHelper.showToast(this, getResources().getString(R.string.no_record_server));

        } catch (Exception e) {
            ToastHelper.showToast(this, getResources().getString(R.string.no_record_server));
        }

    }

    /**
     * Today's date as yyyy-MM-dd in the default time zone, used as the end of the first range; the
     * println only writes the current time to standard output.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * The date one year before today, used as the start of the first range. Calendar.add moves the
     * day to the last valid day of the month when that day does not exist a year earlier.
     */
    public String getLastYearDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the filter item that onOptionsItemSelected handles under R.id.filter.
        getMenuInflater().inflate(R.menu.transaction_record_menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, even ones not matched here, and never calls the superclass
        // handler.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                break;

            case R.id.filter:
                SmoothDateRangePickerFragment smoothDateRangePickerFragment =
                        SmoothDateRangePickerFragment.newInstance(
                                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                                    @Override
                                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                                               int yearStart, int monthStart,
                                                               int dayStart, int yearEnd,
                                                               int monthEnd, int dayEnd) {
                                        // grab the date range and reload
                                        String startDate = dateToString(yearStart, monthStart, dayStart);
                                        String endDate = dateToString(yearEnd, monthEnd, dayEnd);
                                        // Same flow as the bFilter handler: the chosen range is
                                        // formatted and reloaded into the list.
                                        loadCashoutData(startDate, endDate);
                                    }
                                });

                smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
                break;
        }
        return true;
    }
}
