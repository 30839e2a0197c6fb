/*
 * Lists the user's tasks with their status and lets the user claim rewards for finished ones.
 * loadTasks fetches the whole list and replaces mTaskInfos, which the anonymous CommonAdapter
 * renders row by row. A claim button is wired only on rows that are done and not yet received.
 * Tapping it calls getReward; on success the row shows the received marker, checkLogin refreshes
 * the saved user info, and loadTasks reloads the list. The loading view also serves as a progress
 * cover during a claim, and whichever callback finishes the claim hides it again.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserTaskInfo;
import com.renvonor.ui.widget.CommonAdapter;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.ViewHolder;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TaskActivity extends BaseActivity implements LoadingView.LoadingViewListener {

    @BindView(R.id.ty_me_task_lv)
    ListView mTaskLv;

    @BindView(R.id.task_nav_bar)
    NavigationBar mNavBar;

    @BindView(R.id.task_list_ldv)
    LoadingView mLoadingView;

    /**
     * Backs the adapter and is filled only by loadTasks, which replaces its contents.
     */
    List<UserTaskInfo> mTaskInfos = new ArrayList<>();

    /**
     * Created in onCreate over mTaskInfos; loadTasks calls notifyDataSetChanged on it after
     * replacing that list's contents.
     */
    CommonAdapter<UserTaskInfo> mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavBar.titleTv.setText("My Tasks");

        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoadingView.setLoadingViewListener(this);

        // The adapter reads mTaskInfos directly, so replacing that list's contents and notifying
        // is enough to redraw.
        mTaskLv.setAdapter(mAdapter = new CommonAdapter<UserTaskInfo>(this, mTaskInfos, R.layout.ty_user_task_item) {
            @Override
            public int getCount(List<UserTaskInfo> data) {
                return data.size();
            }

            @Override
            public void getView(int position, final ViewHolder helper, List<UserTaskInfo> data) {
                final UserTaskInfo curData = data.get(position);
                helper.setText(R.id.me_task_name_tv, curData.getName());
                helper.setText(R.id.me_task_reward_tv, curData.getReward());
                // Status 1 shows Done in the primary color, status 2 shows Overdue, and any other
                // value shows Incomplete; the last two use gray.
                if (curData.getStatus() == 1) {
                    helper.setText(R.id.me_task_status_tv, "Done");
                    helper.setTextColor(R.id.me_task_status_tv, ContextCompat.getColor(TaskActivity.this, R.color.colorPrimary));
                } else if (curData.getStatus() == 2){
                    helper.setText(R.id.me_task_status_tv, "Overdue");
                    helper.setTextColor(R.id.me_task_status_tv, ContextCompat.getColor(TaskActivity.this, R.color.ty_text_gray));
                } else {
                    helper.setText(R.id.me_task_status_tv, "Incomplete");
                    helper.setTextColor(R.id.me_task_status_tv, ContextCompat.getColor(TaskActivity.this, R.color.ty_text_gray));
                }
                final Button getRewardBtn = (Button) helper.getView(R.id.me_task_reward_get_btn);
                // ListView can hand back a row that was bound to another task, so any earlier
                // click handler is cleared before this row decides whether to set a new one.
                getRewardBtn.setOnClickListener(null);
                // A received reward takes precedence over the status. The button shows the same
                // marker text as a successful claim, with no background, gray text and a width of
                // 60.
                if (curData.getReceive()) {
                    getRewardBtn.setVisibility(View.VISIBLE);
                    helper.setBackgroundResource(R.id.me_task_reward_get_btn, 0);
                    helper.setTextColor(R.id.me_task_reward_get_btn, ContextCompat.getColor(TaskActivity.this, R.color.ty_text_gray));
                    helper.setText(R.id.me_task_reward_get_btn, "\u221A");
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getRewardBtn.getLayoutParams();
                    lp.width = 60;
                    getRewardBtn.setLayoutParams(lp);
                    getRewardBtn.requestLayout();
                } else if (curData.getStatus() == 1){
                    getRewardBtn.setVisibility(View.VISIBLE);
                    helper.setTextColor(R.id.me_task_reward_get_btn, ContextCompat.getColor(TaskActivity.this, R.color.colorPrimary));
                    helper.setText(R.id.me_task_reward_get_btn, "Click Here");
                    // The task is stored on the button under key 23, and the click handler reads
                    // it back from the clicked view under the same key.
                    TagHelper.setTag(getRewardBtn, 23, curData);
                    getRewardBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAUtil.sendEvents(getApplication(), Category.Reward, Action.CLICK);

                            final UserTaskInfo task = (UserTaskInfo) TagHelper.getTag(v, 23);
                            Logger.d("Get reward, task id: " + task.getId());
                            Map<String, String> param = new HashMap<>();
                            param.put("userMissionId", "" + task.getId());

                            // The loading view covers the list while the claim is in flight.
                            // checkLogin hides it after a success, and the failure paths here hide
                            // it directly.
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showLoadingView();

                            // Disabling the button stops repeat taps from sending a second claim.
                            // The failure paths enable it again, while success leaves it disabled
                            // until loadTasks rebinds the rows.
                            helper.setClickable(R.id.me_task_reward_get_btn, false);

                            compositeSubscription.add(HttpApi.getInstance().getService()
                                    .getReward(task.getId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<BaseResp>() {
                                        @Override
                                        public void call(BaseResp resp) {
                                            if (resp.isSucc()) {
                                                // The row switches to the received look at once,
                                                // without waiting for the reload.
                                                getRewardBtn.setVisibility(View.VISIBLE);
                                                helper.setBackgroundResource(R.id.me_task_reward_get_btn, 0);
                                                helper.setTextColor(R.id.me_task_reward_get_btn, ContextCompat.getColor(TaskActivity.this, R.color.ty_text_gray));
                                                helper.setText(R.id.me_task_reward_get_btn, "\u221A");
                                                GAUtil.sendEvents(getApplication(), Category.Reward, Action.SUCCESS);
                                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getRewardBtn.getLayoutParams();
                                                lp.width = 60;
                                                getRewardBtn.setLayoutParams(lp);
                                                getRewardBtn.requestLayout();
                                                // Both requests start together: checkLogin hides the
                                                // loading view and shows the toast, and loadTasks
                                                // redraws the list.
                                                checkLogin();
                                                loadTasks();
                                            } else {
                                                helper.setClickable(R.id.me_task_reward_get_btn, true);
                                                mLoadingView.setVisibility(View.GONE);
                                                ToastHelper.showToast(TaskActivity.this, resp.getReturnMsg());
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            Logger.e("", throwable);
                                            mLoadingView.setVisibility(View.GONE);
                                            helper.setClickable(R.id.me_task_reward_get_btn, true);
                                            ToastHelper.showToast(TaskActivity.this, "Network error!");
                                        }
                                    }));
                        }
                    });
                } else {
                    getRewardBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(int position, View view, List<UserTaskInfo> data) {

            }
        });

        // The loading state is shown before the first request; loadTasks then hides it or swaps it
        // for the no-data or error view.
        mLoadingView.showLoadingView();

        loadTasks();
    }

    /**
     * Re-queries the login state after a claim and saves the returned user info when the reply
     * succeeds. Both callbacks hide the loading view and show the success toast, because the claim
     * has already succeeded by the time this runs. A failure here only skips the save.
     */
    private void checkLogin() {
        compositeSubscription.add(HttpApi.getInstance().getService().checkLogin(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        mLoadingView.setVisibility(View.GONE);
                        ToastHelper.showToast(TaskActivity.this, "Get reward success!");
                        if (resp.isSucc()) {
                            SPUtil.saveUserLoginInfo(TaskActivity.this, resp.getRecord().getUserInfo());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mLoadingView.setVisibility(View.GONE);
                        ToastHelper.showToast(TaskActivity.this, "Get reward success!");
                    }
                }));
    }

    /**
     * Replaces the whole list on success and shows the no-data view when it comes back empty. On a
     * failed reply or network error it shows a toast, and shows the error view only when there are
     * no rows yet, so a failed reload after a claim keeps the existing list.
     */
    private void loadTasks() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryTask()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserTaskInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserTaskInfo>> resp) {
                        if (resp.isSucc()) {
                            mTaskInfos.clear();
                            mTaskInfos.addAll(resp.getRecord());
                            mAdapter.notifyDataSetChanged();
                            if (mTaskInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNotDataView();
                            }
                        } else {
                            ToastHelper.showToast(TaskActivity.this, resp.getReturnMsg());
                            if (mTaskInfos.size() == 0) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(TaskActivity.this, "Network error!");
                        if (mTaskInfos.size() == 0) {
                            mLoadingView.showErrorView();
                        }
                    }
                }));
    }

    @Override
    public void clickTryAgain() {
        // Retries the full load; a success replaces the list, so repeated retries do not add
        // duplicates.
        loadTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen as "Tasks" on every resume.
        GAUtil.sendScreen(getApplication(), "Tasks");
    }
}
