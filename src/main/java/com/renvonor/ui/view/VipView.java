/*
 * Lists VIP offers in a ListView and leads the user toward buying one. The constructor inflates
 * the layout and queries the offers at once. The result fills mVipInfos and a new VipAdapter, and
 * the LoadingView covers the list until then and offers a retry on failure. When the adapter
 * reports a tapped item, a logged-in user is sent to BuyActivity with the chosen offer. If no VIP
 * discount is stored yet, it is fetched and saved first. A user with no saved login is sent to the
 * login screen instead.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.VipAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.VipInfo;
import com.renvonor.ui.activity.BuyActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VipView extends FrameLayout implements LoadingView.LoadingViewListener, VipAdapter.VipAdapterListener {
    /**
     * Backs both the adapter and the index lookups in clickVipItem, so the positions the adapter
     * reports are read against this list.
     */
    private List<VipInfo> mVipInfos = new ArrayList<>();

    private VipAdapter mAdapter = null;

    private ListView mListView;
    private LoadingView mLoadingView;

    /**
     * Wait dialog shown while the discount step runs.
     */
    ProgressDialog progressDialog;

    public VipView(Context context) {
        super(context);
        View.inflate(context, R.layout.ty_main_store_vip_list, this);
        mListView = (ListView) findViewById(R.id.store_vip_list_lv);
        mLoadingView = (LoadingView) findViewById(R.id.vip_list_ldv);
        mLoadingView.setLoadingViewListener(this);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading");
        // Loading starts from the constructor, so the view begins fetching as soon as it is
        // created.
        loadVipDatas();
    }

    /**
     * 获取物品数据
     */
    private void loadVipDatas() {
        // The query runs on the IO scheduler, and the result arrives on the main thread, where the
        // list and loading view are updated.
        HttpApi.getInstance().getService()
                .queryVIP(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<VipInfo>>>() {
                    @Override
                    public void call(QueryResp<List<VipInfo>> resp) {
                        // Skips all updates when there is no context or its Activity is finishing;
                        // the context is cast to Activity here.
                        if(getContext() == null || ((Activity)getContext()).isFinishing()){
                            return;
                        }
                        if (resp.isSucc()) {
                            mVipInfos.clear();
                            mVipInfos.addAll(resp.getRecord());
                            // A new adapter is built on each successful load, with this view as
                            // its item-tap listener.
                            mAdapter = new VipAdapter(getContext(), mVipInfos, VipView.this);
                            mListView.setAdapter(mAdapter);
                            if (mVipInfos.size() > 0) {
                                mLoadingView.setVisibility(GONE);
                            } else {
                                mLoadingView.setVisibility(GONE);
                            }
                        } else {
                            // A failed response shows the server's message and the error view;
                            // try-again calls loadVipDatas again.
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(getContext() == null || ((Activity)getContext()).isFinishing()){
                            return;
                        }
                        Logger.e("", throwable);
                        ToastHelper.showToast(getContext(), "Network error!");
                        mLoadingView.showErrorView();
                    }
                });
    }

    @Override
    public void clickTryAgain() {
        loadVipDatas();
    }

    @Override
    public void clickVipItem(int index) {
        if (SPUtil.getUserLoginInfo(getContext()) != null) {
            final Intent it = new Intent(getContext(), BuyActivity.class);
            // The intent is built before any network call and captured by the callback below,
            // which is why it is final.
            it.putExtra("vipInfo", mVipInfos.get(index));
            progressDialog.show();
            // Non-cancelable, so the back key cannot dismiss the dialog before the discount step
            // finishes.
            progressDialog.setCancelable(false);
            // The discount is fetched only when none is saved; once it has been saved, later taps
            // go straight to BuyActivity.
            if(SPUtil.getVipDiscount(getContext()) == null) {
                HttpApi.getInstance().getService()
                        .queryDiscount("VIP")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SimpResp<DiscountInfo>>() {
                            @Override
                            public void call(SimpResp<DiscountInfo> resp) {
                                if(getContext() == null || ((Activity)getContext()).isFinishing()){
                                    return;
                                }
                                if (resp.isSucc()) {
                                    // The discount is saved before BuyActivity starts, so it is
                                    // stored locally by the time that screen opens.
                                    SPUtil.saveVipDiscount(getContext(), resp.getRecord());
                                    getContext().startActivity(it);
                                    progressDialog.cancel();
                                } else {
                                    // A failed lookup only closes the dialog; BuyActivity is not
                                    // opened and no message is shown.
                                    progressDialog.cancel();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The error is logged before the finishing check, so it is
                                // recorded even after the screen has closed.
                                Logger.e("", throwable);
                                if(getContext() == null || ((Activity)getContext()).isFinishing()){
                                    return;
                                }
                                progressDialog.cancel();
                            }
                        });
            }else{
                getContext().startActivity(it);
                progressDialog.cancel();
            }
        } else {
            // With no saved login the user goes to the login screen, and the tapped offer is not
            // kept.
            final Intent it = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(it);
        }
    }
}
