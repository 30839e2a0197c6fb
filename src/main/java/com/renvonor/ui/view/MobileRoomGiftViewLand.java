/*
 * Shows a fading gift picker with a balance line and an amount field. Opening it fades it in. When
 * the fade ends and no gift labels are cached, it fetches them from the server. The gifts of every
 * label are flattened and split into pages of twelve, one GiftView per page, shown in a ViewPager
 * with a circle indicator. A tap on a gift comes back through select, which records the choice and
 * passes it to every page. The send button checks the amount and the chosen gift, fades the picker
 * out and hands the gift, amount and total price to the send listener.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.payment.PaymentUtil;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.model.entity.GiftLabelInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.ViewPagerAdapter;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 礼物界面
 */
public class MobileRoomGiftViewLand extends LinearLayout implements LoadingView.LoadingViewListener, GiftView.GiftViewListener {
    /**
     * The amount typed by the user; it is parsed only when the send button is pressed.
     */
    @BindView(R.id.mobile_room_gift_quantity)
    EditText mQuantityEdt;

    @BindView(R.id.mobile_room_gift_viewpager)
    ViewPager mViewPager;

    @BindView(R.id.tvBalance)
    TextView tvBalance;

    /**
     * Covers the pager while gifts load and switches to its error or no-data state; its try-again
     * tap comes back through clickTryAgain.
     */
    @BindView(R.id.mobile_room_gift_loading)
    LoadingView mLoadingView;

    /**
     * Receives the chosen gift, amount and total price; while it is null the send button does
     * nothing, not even the amount checks.
     */
    private OnSendGiftListenerLand sendListener;

    private OnClickGiftViewBackgroundListenerLand clickListener;

    /**
     * Labels from the last successful load; while this is empty, the next show() queries the
     * server again.
     */
    private List<GiftLabelInfo> mGiftLabelInfos = new ArrayList<>();

    /**
     * The gift view last reported through select; it is null until the user picks one, and sending
     * is refused while it is null.
     */
    private View selectedView;

    private List<View> views = new ArrayList<>();

    public MobileRoomGiftViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout and returns this view, so ButterKnife
        // binds the annotated fields on it; the fields are null before this bind.
        View view = View.inflate(context, R.layout.mobile_room_gift_land, this);
        ButterKnife.bind(view);
        mLoadingView.setLoadingViewListener(this);
        // The balance starts from the locally saved login info; with no saved login the text keeps
        // whatever the layout set.
        UserInfo userInfo = SPUtil.getUserLoginInfo(getContext());
        if (userInfo != null) {
            tvBalance.setText(String.valueOf(userInfo.getMoney()));
        }
    }

    @OnClick({R.id.mobile_room_gift_ib, R.id.mobile_room_gift_send, R.id.gift_view_top_up})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mobile_room_gift_ib:
                if (clickListener != null) {
                    clickListener.onClickGiftViewBackgroundLand(view);
                }
                break;

            case R.id.mobile_room_gift_send:
                if (sendListener != null) {
                    // Checks run in this order: blank amount, then a non-integer amount, then one
                    // of 1000 or more, then no gift chosen. The first failure shows its toast and
                    // nothing is sent.
                    if (StringUtils.isBlank(mQuantityEdt.getText())) {
                        ToastHelper.showToast(getContext(), "Please enter the amount!");
                        return;
                    }
                    int number;
                    try {
                        // Any parse failure, such as letters or a value beyond int range, lands in
                        // the catch. The field is then cleared and the same less-than-1000 message
                        // is shown.
                        number = Integer.parseInt(mQuantityEdt.getText().toString());
                    } catch (Exception e) {
                        Logger.e("", e);
                        ToastHelper.showToast(getContext(), "Amount must be an integer less than 1000!");
                        mQuantityEdt.setText("");
                        return;
                    }
                    if (number >= 1000) {
                        ToastHelper.showToast(getContext(), "Amount must be an integer less than 1000!");
                        return;
                    }
                    if (selectedView == null) {
                        ToastHelper.showToast(getContext(), "Please choose a gift!");
                        return;
                    }
                    // The picker starts fading out before the listener runs.
                    hidden();
                    // Reads the GiftInfo kept on the selected view's tag through TagHelper; the
                    // cast assumes that tag holds a GiftInfo.
                    GiftInfo gift = (GiftInfo) TagHelper.getTag(selectedView, 22);
                    // The total is unit price times amount; for example, price 50 and amount 3
                    // give 150.
                    sendListener.sendGift(gift, number, gift.getPrice() * number);
                }
                break;

            case R.id.gift_view_top_up:
                // Top-up needs a saved login; without one, the login screen opens instead.
                if (SPUtil.getUserLoginInfo(getContext()) != null) {
                    PaymentUtil.payment(getContext());
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * 显示礼物
     */
    private void showGift() {
        List<String> titles = new ArrayList<>();
        List<GiftInfo> gifts = new ArrayList<>();
        for (GiftLabelInfo labelInfo : mGiftLabelInfos) {
            gifts.addAll(labelInfo.getGift());
        }
        // The page count is a ceiling division by twelve. For example, 27 gifts give multiple 2,
        // remainder 3 and count 3; 24 gifts give count 2; zero gifts give no pages.
        int multiple = gifts.size() / 12;
        int remainder = gifts.size() % 12;
        int count = multiple + (remainder > 0 ? 1 : 0);
        views.clear();
        for (int i = 0; i < count; i++) {
            titles.add("");
            int start = i * 12;
            // Only a last page with a remainder is short: for 27 gifts, pages 0 and 1 span 0 to 12
            // and 12 to 24, and page 2 spans 24 to 27.
            int end = i == count - 1 && remainder > 0 ? start + remainder : (i + 1) * 12;
            // Each page gets a subList of the local gifts list and this view as its listener, so
            // taps arrive at select().
            GiftView gf = new GiftView(getContext(), gifts.subList(start, end), this);
            // views is rebuilt on each call. It also serves as the set of pages told about a new
            // selection in select().
            views.add(gf);
        }
        // Each call installs a new adapter, which replaces the previous pages.
        mViewPager.setAdapter(new ViewPagerAdapter(views, titles));

        // The indicator is bound to the pager only after the adapter is set.
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        mViewPager.setVisibility(VISIBLE);
    }

    /**
     * Sets the balance text directly, while show() re-reads it from the saved login info.
     */
    public void updateMoney(int money){
        tvBalance.setText(""+money);
    }

    /**
     * 显示礼物界面
     */
    public void show() {
        // The view is made visible first so the fade-in can be drawn.
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Gifts are fetched only after the fade-in and only when nothing is cached, so
                // reopening after a successful load reuses the existing pages.
                if (mGiftLabelInfos.size() == 0) {
                    mLoadingView.showLoadingView();
                    loadGifts();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
        // The balance is refreshed from the saved login info on each opening.
        UserInfo userInfo = SPUtil.getUserLoginInfo(getContext());
        if (userInfo != null) {
            tvBalance.setText("" + userInfo.getMoney());
        }
    }

    /**
     * 隐藏
     */
    public void hidden() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fill-after is off, so the view would return to full opacity when the fade ends;
                // GONE is what keeps it hidden and out of layout.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * 查询礼物
     */
    private void loadGifts() {
        // The query runs on the IO scheduler, and the result is delivered on the main thread,
        // where the views are touched.
        HttpApi.getInstance().getService()
                .queryGifts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<GiftLabelInfo>>>() {
                    @Override
                    public void call(QueryResp<List<GiftLabelInfo>> resp) {
                        // Skips all view updates when there is no context or its Activity is
                        // finishing; the context is cast to Activity here.
                        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
                            return;
                        }
                        if (resp.isSucc()) {
                            mGiftLabelInfos.clear();
                            // The list is replaced rather than appended to, so a retry does not
                            // duplicate labels.
                            mGiftLabelInfos.addAll(resp.getRecord());
                            if (mGiftLabelInfos.size() > 0) {
                                mLoadingView.setVisibility(GONE);
                                showGift();
                            } else {
                                // A successful but empty result shows the no-data state and leaves
                                // the cache empty, so the next show() queries again.
                                mLoadingView.showNotDataView();
                            }
                        } else {
                            mLoadingView.showErrorView();
                            // An expired session also opens the login screen, on top of the error
                            // state.
                            if (resp.isSessionExpired()) {
                                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
                            return;
                        }
                        Logger.e("", throwable);
                        // A network or parsing error shows the error view, whose try-again tap
                        // leads back here through clickTryAgain.
                        mLoadingView.showErrorView();
                    }
                });
    }

    @Override
    public void clickTryAgain() {
        // Retries without checking the cache; on success the labels are replaced and the pages
        // rebuilt.
        loadGifts();
    }

    @Override
    public void select(View view) {
        // Called by a GiftView page when a gift is tapped. The choice is stored for the send
        // button and passed to every page's select, not only to the page that was tapped.
        selectedView = view;
        for (View v : views) {
            GiftView gv = (GiftView) v;
            gv.select(selectedView);
        }
    }

    /**
     * 赠送礼物按钮监听器
     */
    public interface OnSendGiftListenerLand {
        /**
         * 送礼
         * @param gift 礼物
         * @param count 数量
         * @param totalPrice 总价
         */
        void sendGift(GiftInfo gift, int count, int totalPrice);
    }

    /**
     * Only one send listener is kept; a new call replaces the previous one.
     */
    public void setSendGiftListenerLand(OnSendGiftListenerLand mListener) {
        sendListener = mListener;
    }

    /**
     * 点击空白区域监听器
     */
    public interface OnClickGiftViewBackgroundListenerLand {
        /**
         * 点击空白区域
         */
        void onClickGiftViewBackgroundLand(View v);
    }

    /**
     * Only one background listener is kept; passing null stops the notifications.
     */
    public void setOnClickGiftViewBackgroundListenerLand(OnClickGiftViewBackgroundListenerLand mListener) {
        this.clickListener = mListener;
    }
}
