/*
 * Sells either a VIP level or a car, whichever object arrives in the intent extras, and charges it
 * against the user's balance. onCreate picks a list of price options from discount data stored in
 * SPUtil and shows one button per option. renderMonth paints the selected option and derives the
 * price text and the unit string. onClick changes the selection or opens payment. clickBuy sends
 * the purchase with that unit and, on success, deducts a locally computed amount from the stored
 * balance. onResume refreshes the balance from the server each time the screen returns.
 */
package com.renvonor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.payment.PaymentUtil;
import com.renvonor.model.BaseResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.CarInfo;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.VipInfo;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys. onCreate reads both, so whichever extra is non-null decides whether this
     * screen sells a VIP level or a car.
     */
    public static final String VIPINFO_KEY = "vipInfo";
    public static final String CARINFO_KEY = "carInfo";
    @BindView(R.id.buy_imgv)
    ImageView mItemImgv;
    @BindView(R.id.buy_name)
    TextView mNameTv;
    @BindView(R.id.buy_balance)
    TextView mBalanceTv;
    @BindView(R.id.buy_money)
    TextView mPriceTv;

    /**
     * The five option buttons, in layout order buy_item_1 to buy_item_5. Index i of this array is
     * paired with index i of prices throughout the class.
     */
    private Button[] mMonthsBtn = new Button[5];
    private VipInfo mVipInfo;
    private CarInfo mCarInfo;
    /**
     * Discount data read from SPUtil, and the price-option list chosen from it for the current
     * item. The list is keyed by the item id as a string, with the "-1" entry used as a fallback.
     */
    DiscountInfo discountInfo;
    List<DiscountInfo.PriceInfo> prices;
    /**
     * Shared by renderMonth, onClick and clickBuy. It starts at 0, so the first option is
     * preselected when the screen opens.
     */
    private int selectMonthIndex = 0;
    /**
     * Set by renderMonth to the selected option's unit string, and sent unchanged to buyVIP or
     * buyCar.
     */
    private String unit;

    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_shopping_buy_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read. The VIP block below runs first, so if both are present, the car
        // block's name, image and prices replace the VIP ones.
        mVipInfo = (VipInfo) getIntent().getSerializableExtra(VIPINFO_KEY);
        mCarInfo = (CarInfo) getIntent().getSerializableExtra(CARINFO_KEY);
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the dialog while a purchase request is
        // running.
        mProgressDialog.setCancelable(false);
        mMonthsBtn[0] = (Button) findViewById(R.id.buy_item_1);
        mMonthsBtn[1] = (Button) findViewById(R.id.buy_item_2);
        mMonthsBtn[2] = (Button) findViewById(R.id.buy_item_3);
        mMonthsBtn[3] = (Button) findViewById(R.id.buy_item_4);
        mMonthsBtn[4] = (Button) findViewById(R.id.buy_item_5);
        findViewById(R.id.buy_1_recharge).setOnClickListener(this);
        mMonthsBtn[0].setOnClickListener(this);
        mMonthsBtn[1].setOnClickListener(this);
        mMonthsBtn[2].setOnClickListener(this);
        mMonthsBtn[3].setOnClickListener(this);
        mMonthsBtn[4].setOnClickListener(this);
        // All five buttons start hidden. The loop below makes visible only the first prices.size()
        // of them.
        mMonthsBtn[0].setVisibility(View.GONE);
        mMonthsBtn[1].setVisibility(View.GONE);
        mMonthsBtn[2].setVisibility(View.GONE);
        mMonthsBtn[3].setVisibility(View.GONE);
        mMonthsBtn[4].setVisibility(View.GONE);
        if (mVipInfo != null) {
            ImageUtil.loadImageByUrl(mItemImgv, ImageUtil.vip(this, mVipInfo.getId()));
            // Level 1 shows the vip_1 string; any other level shows vip_2.
            if (mVipInfo.getLevel() == 1) {
                mNameTv.setText(getString(R.string.vip_1));
            } else {
                mNameTv.setText(getString(R.string.vip_2));
            }
            discountInfo = SPUtil.getVipDiscount(this);
            if (discountInfo != null && discountInfo.getPriceInfo() != null) {
                // The item id is turned into a map key, so id 7 looks up "7". A missing or empty
                // list falls back to the "-1" entry.
                prices = discountInfo.getPriceInfo().get(mVipInfo.getId() + "");
                if (prices == null || prices.isEmpty()) {
                    prices = discountInfo.getPriceInfo().get("-1");
                }
            }
        }
        if (mCarInfo != null) {
            ImageUtil.loadImageByUrl(mItemImgv, ImageUtil.car(this, mCarInfo.getImg(), "A"));
            mNameTv.setText(mCarInfo.getName());
            discountInfo = SPUtil.getCarDiscount(this);
            prices = discountInfo.getPriceInfo().get(mCarInfo.getId() + "");
            if (prices == null || prices.isEmpty()) {
                prices = discountInfo.getPriceInfo().get("-1");
            }
        }
        // Labels each visible button from its option's unit. Unit "-1" reads "LifeTime"; any other
        // unit is shown with "Month" appended, so "3" becomes "3Month".
        for (int i = 0; i < prices.size(); i++) {
            mMonthsBtn[i].setVisibility(View.VISIBLE);
            if ("-1".equals(prices.get(i).getUnit())) {
                mMonthsBtn[i].setText("LifeTime");
            } else {
                mMonthsBtn[i].setText(prices.get(i).getUnit() + "Month");
            }
        }
        // Paints the initial selection (index 0) and fills unit and the price text before the user
        // taps anything.
        renderMonth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, for example after returning from LoginActivity or payment.
        // checkLogin runs on the io scheduler and its result is handled on the main thread. A
        // successful response overwrites the stored UserInfo and the balance text. An unsuccessful
        // response changes nothing, and errors are only logged.
        compositeSubscription.add(HttpApi.getInstance().getService().checkLogin(0).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        if (resp.isSucc()) {
                            UserInfo mUserInfo = resp.getRecord().getUserInfo();
                            SPUtil.saveUserLoginInfo(BuyActivity.this, mUserInfo);
                            mBalanceTv.setText(String.valueOf(mUserInfo.getMoney()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    /**
     * Walks every option. The selected one gets the highlighted background and primary text
     * colour, records its unit, and sets the price text; all others get the gray style. A
     * non-blank price string from the option is shown as is. Otherwise the price is computed as
     * base price × unit × discount, truncated to int, using the car's price when mCarInfo is set
     * and the VIP's price otherwise.
     */
    private void renderMonth() {
        for (int i = 0; i < prices.size(); i++) {
            if (i == selectMonthIndex) {
                mMonthsBtn[i].setBackgroundResource(R.drawable.kk_send_packet_button);
                mMonthsBtn[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                unit = prices.get(i).getUnit();
                if (StringUtils.isNotBlank(prices.get(i).getPrice())) {
                    mPriceTv.setText(prices.get(i).getPrice());
                } else if (mCarInfo != null) {
                    int price = mCarInfo.getPrice();
                    // Example: car price 100, unit "3" and discount "0.9" give (int)(100 × 3 ×
                    // 0.9) = 270.
                    mPriceTv.setText((int) (price * Integer.parseInt(prices.get(i).getUnit()) * Double.parseDouble(prices.get(i).getDiscount())) + "");
                } else {
                    int price = mVipInfo.getPrice();
                    mPriceTv.setText((int) (price * Integer.parseInt(prices.get(i).getUnit()) * Double.parseDouble(prices.get(i).getDiscount())) + "");
                }
            } else {
                mMonthsBtn[i].setBackgroundResource(R.drawable.gray_border_btn);
                mMonthsBtn[i].setTextColor(ContextCompat.getColor(this, R.color.ty_text_gray));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The five option buttons only move the selection and repaint. The recharge button starts
        // payment or login.
        switch (view.getId()) {
            case R.id.buy_item_1:
                selectMonthIndex = 0;
                renderMonth();
                break;
            case R.id.buy_item_2:
                selectMonthIndex = 1;
                renderMonth();
                break;
            case R.id.buy_item_3:
                selectMonthIndex = 2;
                renderMonth();
                break;
            case R.id.buy_item_4:
                selectMonthIndex = 3;
                renderMonth();
                break;
            case R.id.buy_item_5:
                selectMonthIndex = 4;
                renderMonth();
                break;
            case R.id.buy_1_recharge:
                // The stored login info is the only check for being logged in; without it the user
                // is sent to LoginActivity instead of payment.
                if (SPUtil.getUserLoginInfo(this) != null) {
                    PaymentUtil.payment(this);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;
        }
    }

    /**
     * Sends a CANCEL event for whichever item is set (both, if both extras were given), then
     * closes the screen.
     */
    public void clickCancel(View view) {
        if (mVipInfo != null) {
            GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.CANCEL);
        }
        if (mCarInfo != null) {
            GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.CANCEL);
        }
        finish();
    }

    /**
     * Shows the progress dialog before the request. VIP takes priority over car when both are set,
     * and the request carries the item id plus the unit chosen in renderMonth. The response is
     * handled on the main thread.
     */
    public void clickBuy(View view) {
        mProgressDialog.setMessage("Buying...");
        mProgressDialog.show();
        Observable<BaseResp> observable = null;
        if (mVipInfo != null) {
            observable = HttpApi.getInstance().getService().buyVIP(mVipInfo.getId(), unit);
            GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.CLICK);
        } else if (mCarInfo != null) {
            observable = HttpApi.getInstance().getService().buyCar(mCarInfo.getId(), unit);
            GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.CLICK);
        }
        compositeSubscription.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResp>() {
            @Override
            public void call(BaseResp resp) {
                // Closed first, so the dialog goes away on every server response, whether it
                // succeeded or failed.
                mProgressDialog.cancel();
                if (resp.isSucc()) {
                    // The amount deducted locally is the base price times n[selectMonthIndex], not
                    // the text shown in mPriceTv. For example, index 2 with base price 50 deducts
                    // 50 × 6 = 300.
                    int[] n = {1, 3, 6, 12, 30};
                    UserInfo userInfo = SPUtil.getUserLoginInfo(BuyActivity.this);
                    if (mVipInfo != null) {
                        GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.SUCCESS);
                        int price = mVipInfo.getPrice() * n[selectMonthIndex];
                        userInfo.setMoney(userInfo.getMoney() - price);
                        // A VIP purchase also stores the bought level on the user.
                        userInfo.setVip(mVipInfo.getLevel());
                    }
                    if (mCarInfo != null) {
                        GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.SUCCESS);
                        int price = mCarInfo.getPrice() * n[selectMonthIndex];
                        userInfo.setMoney(userInfo.getMoney() - price);
                    }
                    // The new balance is saved and displayed before the success dialog. The
                    // activity finishes only when the dialog's button is pressed.
                    SPUtil.saveUserLoginInfo(BuyActivity.this, userInfo);
                    mBalanceTv.setText(userInfo.getMoney() + "");

                    AlertDialog.Builder builder = new AlertDialog.Builder(BuyActivity.this);
                    builder.setMessage(getString(R.string.buy_success));
                    builder.setNegativeButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    // An expired session sends the user to LoginActivity and leaves this screen
                    // open. Any other failure shows the server's message as a toast.
                    if (resp.isSessionExpired()) {
                        if (mVipInfo != null) {
                            GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.SESSION_EXPIRED);
                        }
                        if (mCarInfo != null) {
                            GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.SESSION_EXPIRED);
                        }
                        startActivity(new Intent(BuyActivity.this, LoginActivity.class));
                    } else {
                        if (mVipInfo != null) {
                            GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.FAILED);
                        }
                        if (mCarInfo != null) {
                            GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.FAILED);
                        }
                        ToastHelper.showToast(BuyActivity.this, resp.getReturnMsg());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e("", throwable);
                // A transport error also closes the progress dialog, so the screen is never left
                // blocked, and shows a generic toast.
                mProgressDialog.cancel();
                ToastHelper.showToast(BuyActivity.this, "Network error!");
            }
        }));
    }
}
