/*
 * Shows a cash-out screen that turns six fixed tiers (1000 to 50000) into coin prices by
 * multiplying each by a configured rate. onCreate binds the views, sets up the toolbar with a back
 * arrow, and then fills in the prices. Each tap first checks for a stored login. A logged-in user
 * with enough money goes to CashoutMethodActivity with the coin price in the "AMOUNT" extra;
 * otherwise a Snackbar appears. The info button opens a dialog, the menu opens the cash-out
 * records, and onDestroy releases the view bindings.
 */
package com.renvonor.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galmeto.priralix.R;
import com.renvonor.common.SystemConfig;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.Logger;
import com.renvonor.util.NumberUtil;
import com.renvonor.util.SPUtil;

public class CashOutActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cashOut1)
    TextView cashOut1;
    @BindView(R.id.cashOut2)
    TextView cashOut2;
    @BindView(R.id.cashOut3)
    TextView cashOut3;
    @BindView(R.id.cashOut4)
    TextView cashOut4;
    @BindView(R.id.cashOut5)
    TextView cashOut5;
    @BindView(R.id.cashOut6)
    TextView cashOut6;
    @BindView(R.id.coinsAmount)
    TextView coinsAmount;
    String currency = "KES";
    private Unbinder unbinder;
    //KSH Rate
    private int kshRate = 200;
    Dialog dialog;
    /**
     * Holds the dialog most recently built by dialogMessage, so the OK listener can reach it and
     * dismiss it.
     */
    AlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);
        unbinder = ButterKnife.bind(this);
        toolbar.setTitle(getString(R.string.cash_out));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.kk_title_back_icon);

        // This must come after ButterKnife.bind, because it writes into the bound TextViews;
        // before binding those fields are null.
        initializeCashoutRate();
    }

    /**
     * Reads the rate string from SystemConfig and parses it into kshRate, then shows each tier
     * price and the rate itself. The click handler reuses kshRate, so the prices shown and the
     * prices checked always come from the same value.
     */
    public void initializeCashoutRate() {
        String rate = SystemConfig.getConfigs(this).getCash_out_currency_rate();
        try {
            // Integer.valueOf throws NumberFormatException for a null, empty or non-numeric
            // string. The catch then restores the default of 200 so the screen still shows prices.
            kshRate = Integer.valueOf(rate);
        } catch (NumberFormatException e) {
            Logger.e("", e);
            kshRate = 200;
        }

        // Each tier is the base amount times the rate. For example, with a rate of 200 the first
        // tier shows 1000 * 200 = 200000 coins.
        cashOut1.setText(NumberUtil.format(1000 * kshRate));
        cashOut2.setText(NumberUtil.format(2000 * kshRate));
        cashOut3.setText(NumberUtil.format(5000 * kshRate));
        cashOut4.setText(NumberUtil.format(10000 * kshRate));
        cashOut5.setText(NumberUtil.format(20000 * kshRate));
        cashOut6.setText(NumberUtil.format(50000 * kshRate));

        // Shows the rate alone, which is the coin cost of one unit of the tier amounts.
        coinsAmount.setText(NumberUtil.format(kshRate));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This nulls the bound view fields and detaches the click listeners; any code that runs
        // after this must not touch the views.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick({R.id.bInfo, R.id.onekClick,
            R.id.twokClick, R.id.fivekClick, R.id.tenkClick,
            R.id.twentykClick, R.id.fiftykClick})
    public void clickRecharge(View view) {
        UserInfo userInfo = SPUtil.getUserLoginInfo(this);

        if (userInfo == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            switch (view.getId()) {
                case R.id.bInfo:
                    dialogMessage();
                    break;
                case R.id.onekClick:
                    // Compares the user's money with the tier's coin price. For example, with
                    // 250000 money at rate 200 the 1000 tier (200000) passes, but the 2000 tier
                    // (400000) shows "Not Enough Coins".
                    if (userInfo.getMoney().intValue() >= 1000 * kshRate) {
                        Intent oneKCashOut = new Intent(CashOutActivity.this, CashoutMethodActivity.class);
                        // The extra carries the coin price, not the tier amount, so the next
                        // screen receives 200000 rather than 1000 at rate 200.
                        oneKCashOut.putExtra("AMOUNT", 1000 * kshRate);
                        startActivity(oneKCashOut);
                    } else {
                        Snackbar.make(view, "Not Enough Coins", Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.twokClick:
                    if (userInfo.getMoney().intValue() >= 2000 * kshRate) {
                        Intent twoKCashOut = new Intent(CashOutActivity.this, CashoutMethodActivity.class);
                        twoKCashOut.putExtra("AMOUNT", 2000 * kshRate);
                        startActivity(twoKCashOut);
                    } else {
                        Snackbar.make(view, "Not Enough Coins", Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.fivekClick:
                    if (userInfo.getMoney().intValue() >= 5000 * kshRate) {
                        Intent fiveKCashout = new Intent(CashOutActivity.this, CashoutMethodActivity.class);
                        fiveKCashout.putExtra("AMOUNT", 5000 * kshRate);
                        startActivity(fiveKCashout);
                    } else {
                        Snackbar.make(view, "Not Enough Coins", Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tenkClick:
                    if (userInfo.getMoney().intValue() >= 10000 * kshRate) {
                        Intent tenKCashout = new Intent(CashOutActivity.this, CashoutMethodActivity.class);
                        tenKCashout.putExtra("AMOUNT", 10000 * kshRate);
                        startActivity(tenKCashout);
                    } else {
                        Snackbar.make(view, "Not Enough Coins", Snackbar.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.twentykClick:
                    if (userInfo.getMoney().intValue() >= 20000 * kshRate) {
                        Intent twentyK = new Intent(CashOutActivity.this, CashoutMethodActivity.class);
                        twentyK.putExtra("AMOUNT", 20000 * kshRate);
                        startActivity(twentyK);

                    } else {
                        Snackbar.make(view, "Not Enough Coins", Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.fiftykClick:
                    if (userInfo.getMoney().intValue() >= 50000 * kshRate) {
                        Intent fifty = new Intent(CashOutActivity.this, CashoutMethodActivity.class);
                        fifty.putExtra("AMOUNT", 50000 * kshRate);
                        startActivity(fifty);
                    } else {
                        Snackbar.make(view, "Not Enough Coins", Snackbar.LENGTH_SHORT).show();
                    }

                    break;

            }
        }

    }

    /**
     * Builds a new dialog from cashout_info_dialog on each call and stores it in alertDialog.
     * Because it is not cancelable, back and outside taps do not close it; only the OK view does.
     */
    private void dialogMessage() {

        AlertDialog.Builder dialogBuildercashOut = new AlertDialog.Builder(
                this);
        dialogBuildercashOut.setCancelable(false);
        View dialogViewcashOut = this.getLayoutInflater().inflate(
                R.layout.cashout_info_dialog, null);
        TextView ok = (TextView) dialogViewcashOut.findViewById(R.id.okClick);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the field, which points to the dialog created in this same
                // call, because the field is set before show.
                alertDialog.dismiss();
            }
        });
        dialogBuildercashOut.setView(dialogViewcashOut);
        alertDialog = dialogBuildercashOut.create();
        alertDialog.show();
    }

    /**
     * Returns true for every item, including ids that match no case, so all menu selections count
     * as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home arrow goes through onBackPressed, which simply finishes, so the arrow
                // and the back key act the same.
                onBackPressed();
                break;
            }
            case R.id.action_cashout: {
                startActivity(new Intent(CashOutActivity.this, CashoutRecordActivity.class));
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cashout_record_menu, menu);
        return true;
    }

}
