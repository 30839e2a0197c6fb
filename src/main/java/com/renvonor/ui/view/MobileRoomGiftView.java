/*
 * Gift-sending panel: it fades in, loads the gift catalogue after the fade, shows the gifts eight
 * per page in a ViewPager of GiftView grids, and lets the user pick one, type a quantity and send.
 * A tap in any GiftView comes back to select here, which stores the view and passes it to every
 * page. The send button reads the GiftInfo tagged on that stored view, hides the panel and hands
 * gift, quantity and total cost to the send listener. The balance comes from stored login info at
 * construction and on each show, and updateMoney can overwrite it.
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

public class MobileRoomGiftView extends LinearLayout implements LoadingView.LoadingViewListener, GiftView.GiftViewListener {

    /**
     * Optional; notified when the background button is tapped.
     */
    private OnClickGiftViewBackgroundListener clickListener;

    /**
     * Categories from the last successful load. While it is empty, every show starts a load after
     * its fade-in.
     */
    private List<GiftLabelInfo> mGiftLabelInfos = new ArrayList<>();

    /**
     * One GiftView per page, rebuilt by showGift; select walks it to update every page.
     */
    private List<View> views = new ArrayList<>();

    private OnSendGiftListener sendListener;

    /**
     * The last tapped gift cell across all pages; null until the user picks one, and while null,
     * sending is refused.
     */
    private View selectedView;

    @BindView(R.id.mobile_room_gift_loading)
    LoadingView mLoadingView;
    @BindView(R.id.mobile_room_gift_quantity)
    EditText mQuantityEdt;
    @BindView(R.id.mobile_room_gift_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.tvBalance)
    TextView tvBalance;
    /**
     * Refreshed from stored login info in the constructor, on every click and on each show; null
     * means not signed in.
     */
    private UserInfo mUserInfo;

    /**
     * Gifts are not loaded here; the first call to show starts the load after its fade-in.
     * Registering as the loading view's listener routes its retry tap to clickTryAgain.
     */
    public MobileRoomGiftView(Context context , AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.mobile_room_gift, this);
        ButterKnife.bind(view);
        mLoadingView.setLoadingViewListener(this);

        mUserInfo = SPUtil.getUserLoginInfo(getContext());
        if(mUserInfo != null)
            tvBalance.setText(""+mUserInfo.getMoney());
    }

    /**
     * One handler serves three buttons. It reads the login info again first, so the top-up branch
     * sees the current sign-in state.
     */
    @OnClick({R.id.mobile_room_gift_ib , R.id.mobile_room_gift_send ,
            R.id.gift_view_top_up})
    public void onClick(View view){

        mUserInfo = SPUtil.getUserLoginInfo(getContext());
        switch (view.getId()){
            case R.id.mobile_room_gift_ib:
                if(clickListener != null){
                    clickListener.onClickGiftViewBackground(view);
                }
                break;
            case R.id.mobile_room_gift_send:
                // With no send listener set, the send button does nothing at all, not even
                // validation.
                if(sendListener != null){
                    // Empty or whitespace-only input stops here, before parsing.
                    if(StringUtils.isBlank(mQuantityEdt.getText())){
                        ToastHelper.showToast(getContext(), "Please enter the amount!");
                        return;
                    }
                    int number = 0;
                    // Text that is not an int, such as "12a" or a number too large for int, is
                    // rejected and the field is cleared.
                    try{
                        number = Integer.parseInt(mQuantityEdt.getText().toString());
                    }catch (Exception e) {
                        Logger.e("" ,e);
                        ToastHelper.showToast(getContext(), "Amount must be an integer less than 1000!");
                        mQuantityEdt.setText("");
                        return;
                    }
                    // Values of 1000 or more are rejected; any other int that parsed goes on.
                    if(number >= 1000){
                        ToastHelper.showToast(getContext(), "Amount must be an integer less than 1000!");
                        return;
                    }

                    if(selectedView == null){
                        ToastHelper.showToast(getContext(), "Please choose a gift!");
                        return;
                    }

                    // The panel starts fading out before the listener is called.
                    hidden();
                    GiftInfo gift = (GiftInfo) TagHelper.getTag(selectedView, 22);
                    // Total cost is price times quantity; for example, price 50 and quantity 3
                    // pass amount 150.
                    sendListener.sendGift(gift, number, (gift.getPrice()*number));
                }

                break;
            case R.id.gift_view_top_up:
                // Top-up needs a signed-in user; otherwise the login screen opens.
                if(mUserInfo != null){
                    PaymentUtil.payment(getContext());
                }else{
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
        }
    }

    public interface OnClickGiftViewBackgroundListener {
        void onClickGiftViewBackground(View view);
    }

    public interface OnSendGiftListener {
        void sendGift(GiftInfo mGiftInfo, int number, int amount);
    }

    /**
     * Flattens all categories into one list in order and splits it into pages of eight. For
     * example, 19 gifts give l = 2, d = 3 and r = 3 pages covering [0,8), [8,16) and [16,19).
     */
    private void showGift() {
        List<String> titles = new ArrayList<>();
        // Old pages are discarded, so select reaches only the pages now in the pager.
        views.clear();

        List<GiftInfo> gifts = new ArrayList<>();

        for (GiftLabelInfo info : mGiftLabelInfos) {
            gifts.addAll(info.getGift());
        }

        int gifSize = 8;

        int l = gifts.size() / gifSize;
        int d = gifts.size() % gifSize;

        int r = l + (d > 0 ? 1 : 0);

        for (int i = 0; i < r; i++) {
            titles.add("");
            int start = i * gifSize;
            int end;
            // When the count divides evenly, every page ends at (i + 1) * 8, and the last-page
            // branch gives the same value. Otherwise only the last page is cut short to d gifts.
            if (d == 0) {
                if (i == r - 1) {
                    end = start + gifSize;
                } else {
                    end = (i + 1) * gifSize;
                }

            } else {
                if (i == r - 1) {
                    end = start + d;
                } else {
                    end = (i + 1) * gifSize;
                }
            }
            // subList is a view into gifts, which is local to this call and is not changed
            // afterwards.
            GiftView gf = new GiftView(getContext(), gifts.subList(start, end), this);
            views.add(gf);
        }
        // Each page gets an empty title, so the titles list has one entry per page.
        mViewPager.setAdapter(new ViewPagerAdapter(views, titles));
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        mViewPager.setVisibility(VISIBLE);
    }

    /**
     * Changes only the displayed number, not the stored login info; the next show puts the stored
     * balance back if someone is signed in.
     */
    public void updateMoney(int money){
        tvBalance.setText(""+money);
    }

    /**
     * Makes the panel visible and fades it in over 400 ms. Only after the fade ends does it check
     * whether categories are loaded, and it starts loading if they are not.
     */
    public void show(){
        setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        // Without fill-after, the view returns to its normal, fully opaque state once the
        // animation ends.
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(mGiftLabelInfos.size() == 0){
                    mLoadingView.showLoadingView();
                    loadGifts();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
        mUserInfo = SPUtil.getUserLoginInfo(getContext());
        if(mUserInfo != null)
            tvBalance.setText(""+mUserInfo.getMoney());
    }

    /**
     * Fades out over 400 ms and sets GONE only when the fade ends, so the panel stays in layout
     * while it fades.
     */
    public void hidden(){
        AlphaAnimation animation = new AlphaAnimation(1,0);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * Requests the catalogue on an IO thread and handles the reply on the main thread.
     */
    private void loadGifts(){
        HttpApi.getInstance().getService().queryGifts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<GiftLabelInfo>>>() {
                    @Override
                    public void call(QueryResp<List<GiftLabelInfo>> respObj) {
                        // Drops the reply if the host activity is closing.
                        if(getContext() == null || ((Activity)getContext()).isFinishing() )
                            return;
                        if(respObj.isSucc()){
                            // Records replace any earlier ones. A successful but empty reply shows
                            // the no-data view instead of pages.
                            mGiftLabelInfos.clear();
                            mGiftLabelInfos.addAll(respObj.getRecord());
                            if(mGiftLabelInfos.size() > 0){
                                mLoadingView.setVisibility(GONE);
                                showGift();
                            }else{
                                mLoadingView.showNotDataView();
                            }
                        }else{
                            mLoadingView.showErrorView();
                            // An expired session also opens the login screen, leaving the error
                            // view in place for a retry.
                            if(respObj.isSessionExpired()){
                                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(getContext() == null || ((Activity)getContext()).isFinishing() )
                            return;
                        Logger.e("" ,throwable);
                        mLoadingView.showErrorView();
                    }
                });
    }

    @Override
    public void clickTryAgain() {
        // Sends the same request as the first load.
        loadGifts();
    }

    /**
     * Stores the tapped view for sending and passes it to every page, so each page can update its
     * own highlight. The cast holds because showGift puts only GiftView pages into views.
     */
    @Override
    public void select(View view) {
        selectedView = view;
        for (View v : views) {
            GiftView gv = (GiftView) v;
            gv.select(selectedView);
        }
    }

    public void setSendGiftListener(OnSendGiftListener mListener) {
        this.sendListener = mListener;
    }

    public void setOnClickGiftViewBackgroundListener(OnClickGiftViewBackgroundListener mListener) {
        this.clickListener = mListener;
    }
}
