/*
 * Lets the user pick an area from a two-level list of city groups fetched from the server, saves
 * the choice to the user profile, and returns its name to the caller. onCreate wires the
 * navigation bar, loading view and list, then starts loadCitys; a child click calls updateArea,
 * whose success sets RESULT_OK with the name under AREA_KEY and finishes. The loading view's retry
 * calls clickTryAgain, which reruns loadCitys. Both requests run on the io scheduler, deliver on
 * the main thread and are held in the inherited compositeSubscription.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.ChooseCityAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.CityGroup;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 描    述: 城市选择
 */
public class ChooseCityActivity extends BaseActivity implements LoadingView.LoadingViewListener{
    /**
     * Result extra key; its value is the chosen area's display name, not its id.
     */
    public static final String AREA_KEY = "area";

    private LoadingView mLoadingView;
    private ExpandableListView mEplistview;
    /**
     * 进度条
     */
    private ProgressDialog mProgressDialog;

    /**
     * 国城市数据
     */
    private List<CityGroup> cityGroups = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_choose_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressDialog = new ProgressDialog(this);
        //初始化NavigationBar
        NavigationBar mbar = (NavigationBar) findViewById(R.id.choose_city_nbar);
        mbar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mbar.titleTv.setText(getString(R.string.common_area));
        mbar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoadingView = (LoadingView) findViewById(R.id.choose_city_ldv);
        mLoadingView.setLoadingViewListener(this);

        //初始化ExpandableListView
        mEplistview = (ExpandableListView) findViewById(R.id.choose_city_elv);
        mEplistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The id is turned into a string by concatenation, so an id of 42 is sent as "42".
                String area = cityGroups.get(groupPosition).getChild().get(childPosition).getName();
                updateArea(area, cityGroups.get(groupPosition).getChild().get(childPosition).getId()+"");
                // Returning false leaves the click unconsumed, so the list's own child-click
                // handling still runs.
                return false;
            }
        });
        loadCitys();
    }

    /**
     * 获取城市列表
     */
    private void loadCitys(){
        compositeSubscription.add(HttpApi.getInstance().getService().queryArea().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<CityGroup>>>() {
                    @Override
                    public void call(QueryResp<List<CityGroup>> resp) {
                        if (resp.isSucc()) {
                            List<CityGroup> cgs = resp.getRecord();
                            // Records are appended to the existing list, and a fresh adapter over
                            // that list is attached each time the request succeeds.
                            cityGroups.addAll(cgs);
                            mEplistview.setAdapter(new ChooseCityAdapter(ChooseCityActivity.this, cityGroups));
                            // The loading view is hidden only when at least one group arrived; an
                            // empty result shows the no-data view instead.
                            if(cityGroups.size() > 0){
                                mLoadingView.setVisibility(View.GONE);
                            }else{
                                mLoadingView.showNotDataView();
                            }
                        } else {
                            // A server-side failure shows the error view, whose retry leads back
                            // through clickTryAgain, plus the server's message as a toast.
                            mLoadingView.showErrorView();
                            ToastHelper.showToast(ChooseCityActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("",throwable);
                        mLoadingView.showErrorView();
                        ToastHelper.showToast(ChooseCityActivity.this, "Network error!");
                    }
                }));
    }

    /**
     * 修改地址
     */
    private void updateArea(final String area, String areaId) {
        mProgressDialog.setMessage("Update area...");
        // Not cancelable, so it stays up until the success or error callback dismisses it, which
        // are the only paths that do.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Only the area id is set; the other four profile arguments are passed as null.
        compositeSubscription.add(HttpApi.getInstance().getService()
                .changeUserInfo(areaId, null, null, null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        mProgressDialog.dismiss();
                        if (resp.isSucc()) {

                            Intent data = new Intent();
                            data.putExtra(AREA_KEY, area);
                            // The caller receives the name captured from the clicked child, not
                            // anything from the server response.
                            setResult(RESULT_OK, data);
                            ChooseCityActivity.this.finish();

                        } else {
                            ToastHelper.showToast(ChooseCityActivity.this, resp.getReturnMsg());
                            // An expired session also opens LoginActivity on top, while this
                            // screen stays open underneath.
                            if (resp.isSessionExpired()) {
                                startActivity(new Intent(ChooseCityActivity.this, LoginActivity.class));
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("",throwable);
                        mProgressDialog.dismiss();
                        ToastHelper.showToast(ChooseCityActivity.this, "Network error!");
                    }
                }));
    }


    @Override
    public void clickTryAgain() {
        // Retry from the loading view's error state repeats the whole city request.
        loadCitys();
    }
}
