/*
 * Shows the moments of the user passed in the "intent_extra_userinfo" extra and opens a detail
 * screen for a tapped entry. onCreate wires the list, loading view and back button, then starts
 * loadMoments only when a user arrived. The request runs on the io scheduler and its result is
 * applied on the main thread. That result fills mMomentInfos, which both the adapter and
 * onItemClick read. The loading view's retry callback runs the same request again.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.MomentsAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentsActivity extends BaseActivity implements LoadingView.LoadingViewListener,
        AdapterView.OnItemClickListener{

    private NavigationBar mNavBar;
    private ListView mListView;
    private LoadingView mLoadingView;
    private UserInfo mUserInfo;
    private MomentsAdapter mAdapter;
    /**
     * Shared by the adapter and onItemClick, so a list position is also an index into this list;
     * each response's records are appended to it.
     */
    private List<MomentInfo> mMomentInfos = new ArrayList<MomentInfo>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_moments_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserInfo = (UserInfo) getIntent().getSerializableExtra("intent_extra_userinfo");
        mListView = (ListView) findViewById(R.id.moments_list_lv);
        mListView.setOnItemClickListener(this);

        mLoadingView = (LoadingView) findViewById(R.id.moments_list_ldv);
        mLoadingView.setLoadingViewListener(this);

        mNavBar = (NavigationBar) findViewById(R.id.moments_nav_bar);
        mNavBar.titleTv.setText(getString(R.string.userinfo_moments));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a user there is no id to query, so no request is made and the loading view is
        // left as it is.
        if(mUserInfo != null) loadMoments();
    }

    private void loadMoments(){

        // There are three outcomes. A successful response with at least one record hides the
        // loading view and attaches a new adapter. A successful but empty response shows the
        // no-data view. An unsuccessful response or a thrown error shows the error view, whose
        // retry comes back through clickTryAgain.
        compositeSubscription.add(HttpApi.getInstance().getService().queryMoment(2,0,40, mUserInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<MomentInfo>>>() {
                    @Override
                    public void call(QueryResp<List<MomentInfo>> resp) {
                        if(resp.isSucc()){
                            mMomentInfos.addAll(resp.getRecord());
                            if(mMomentInfos.size()>0)
                            {
                                mLoadingView.setVisibility(View.GONE);
                                mAdapter = new MomentsAdapter(MomentsActivity.this,mMomentInfos);
                                mListView.setAdapter(mAdapter);
                            } else
                                mLoadingView.showNotDataView();
                        } else
                            mLoadingView.showErrorView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("",throwable);
                        mLoadingView.showErrorView();
                    }
                }));
    }

    @Override
    public void clickTryAgain() {
        loadMoments();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(this,MomentDetailActivity.class);
        it.putExtra("intent_extra_userinfo",mUserInfo);
        // The tapped row's moment is sent along with the same user, so the detail screen receives
        // both.
        it.putExtra("momentInfo",mMomentInfos.get(position));
        startActivity(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen is reported each time it returns to the foreground,
        // not only on first creation.
        GAUtil.sendScreen(getApplication(),"Moments");
    }
}
