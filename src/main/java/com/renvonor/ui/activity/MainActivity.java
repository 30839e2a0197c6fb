/*
 * Runs the main screen: it reads the launch extras, syncs push topics with the stored login, and
 * fills the main container and footer with tagged fragments once a config exists. onCreate first
 * handles a notification tap. It then either uses the login state the caller passed in or asks the
 * server through checkLogin. A cached config lets render run at once while queryConfig refreshes
 * it quietly; without one, queryConfig(true) fetches it and renders on success, and the loading
 * view's try-again button repeats that. onBackPressed steps from the tagged fragments back toward
 * the home tabs and exits only on a second press within two seconds.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.common.FontsOverride;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.fragment.FooterFragment;
import com.renvonor.ui.fragment.HomeTabsFragment;
import com.renvonor.ui.fragment.ProfileFragment;
import com.renvonor.ui.fragment.StoreFragment;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Listens to the loading view so its try-again button can call clickTryAgain.
 */
public class MainActivity extends BaseActivity implements LoadingView.LoadingViewListener {
    @BindView(R.id.loading_view) LoadingView mLoadingView;

    FragmentManager mFragmentManager;
    /**
     * One transaction begun in onCreate, then filled and committed by render; onBackPressed begins
     * a fresh transaction for each switch instead.
     */
    FragmentTransaction mFragmentTransaction;
    UserInfo sender;
    /**
     * When true, onCreate updates push subscriptions from the stored login alone; when false, it
     * calls checkLogin to ask the server.
     */
    private boolean loginLoaded=false;
    /**
     * Notification kind from the launch intent, -1 when the extra is absent; only the value 1 is
     * acted on.
     */
    int type = -1;
    UserInfo mUserInfo;
    /**
     * Boxed, so a missing extra stays null and no room is entered.
     */
    Integer talentId;

    @Override protected int getLayoutResId() {
        return R.layout.new_activity_main;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("Main page start time: "+System.currentTimeMillis());
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Roboto-Regular.ttf");
        mLoadingView.setLoadingViewListener(this);
        loginLoaded= getIntent().getBooleanExtra("intent_extra_login_loaded",false);
        type = getIntent().getIntExtra("intent_extra_type_notification", -1);

        // Sender of the notification, passed on to whichever screen the tap opens.
        sender =(UserInfo) getIntent().getSerializableExtra("intent_extra_userinfo");
        mUserInfo = SPUtil.getUserLoginInfo(this);

        // A kind-1 notification tap opens the direct message screen for the sender, or the login
        // screen if no user is stored. Setup below still runs, so this activity sits underneath.
        if(type==1){
            Intent intent;
            if(SPUtil.getUserLoginInfo(this)!=null){
                intent = new Intent(this, DirectMessageDetailActivity.class);
            }
            else{
                intent = new Intent(this, LoginActivity.class);
            }
            intent.putExtra("intent_extra_userinfo",sender);
            startActivity(intent);
        }
        if(loginLoaded){
            UserInfo ui = SPUtil.getUserLoginInfo(this);
            if(ui!=null) {
                // With a stored user, the global topic is always joined. The VIP topic is joined
                // or left by the saved top-notification setting. Talent topics are refreshed or
                // all topics dropped by the follow setting.
                FCMUtil.subscribeGlobal(this);
                if (SPUtil.getTopNotification(this))
                    FCMUtil.subscribeVip(this);
                else
                    FCMUtil.unSubscribeVip(this);
                if (SPUtil.getFollowNotification(this)) {
                    if (mUserInfo != null) FCMUtil.refreshTalents(mUserInfo.getId(), this);
                } else {
                    FCMUtil.unsubscribeAll();
                }
            }
            else
            {
                // Without a stored user, talent topics and the VIP topic are dropped.
                Logger.d("FCM UNSubscribe CheckLogin");
                FCMUtil.unsubscribeTalents(this);
                FCMUtil.unSubscribeVip(this);
            }
        }
        else
            checkLogin();

        // A cached config renders at once and is fetched again without re-rendering while SPUtil
        // reports it not yet loaded. With no cached config, nothing is shown until
        // queryConfig(true) succeeds.
        if (SPUtil.getConfigInfo(this) != null) {
            render();
            if (!SPUtil.getIsConfigLoaded(this)) queryConfig(false);
        } else {
            queryConfig(true);
        }
        // A talent id in the launch extras sends the user straight into that room after setup.
        talentId = (Integer)getIntent().getSerializableExtra("intent_extra_talent_id");
        if(talentId!=null){
            Logger.d("talentid=" + talentId);
            Room.enter(this,talentId);
        }
        // Runs last on every creation, after the fragment and network work has been started.
        Logger.clearOrUpload(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only swaps the stored intent, so later getIntent reads (such as render's VIP check after
        // a retry) see the new extras; onCreate's notification, login and room handling do not run
        // again.
        setIntent(intent);
    }

    private void render() {
        if (!isFinishing()) {
            Fragment oldFragment = mFragmentManager.findFragmentByTag("hometab");
            // Fragments are looked up by tag so instances the fragment manager restored are reused
            // rather than stacked twice. Only the first add of the home tabs is put on the back
            // stack.
            if (oldFragment == null) {
                mFragmentTransaction.addToBackStack("hometab")
                    .add(R.id.main_container, new HomeTabsFragment(), "hometab");
            } else {
                mFragmentTransaction.replace(R.id.main_container, oldFragment);
            }

            oldFragment = mFragmentManager.findFragmentByTag("footer");
            if (oldFragment == null) {
                mFragmentTransaction.add(R.id.main_footer, new FooterFragment(),
                    "footer");
            } else {
                mFragmentTransaction.replace(R.id.main_footer, oldFragment);
            }
            // A caller that asks for VIPs (a refused room action) lands on the store, as the Me page's store button opens it.
            if (getIntent().getBooleanExtra("intent_extra_vip", false) && mFragmentManager.findFragmentByTag("store") == null) {
                // The store receives every launch extra as its arguments.
                Fragment store = new StoreFragment();
                store.setArguments(getIntent().getExtras());
                mFragmentTransaction.add(R.id.main_container, store, "store");
            }
            // commitAllowingStateLoss lets this commit run from the asynchronous config callback
            // even after state was saved, at the risk of losing the change on restore.
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Back presses counted toward the two-press exit; reset to 0 by the handler two seconds after
     * each counted press.
     */
    private int backCount;

    /**
     * Any message resets the count, so a second press only exits if it comes before this fires.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            backCount = 0;
        }
    };

    /**
     * Checks tags in a fixed order: store goes to profile, while profile, gaming, entertainment or
     * learning go to the home tabs. In each case the footer selection is updated to match. Only
     * when none of them is visible does the exit count run.
     */
    @Override public void onBackPressed() {
        // The tag is looked up twice; the first call guards the second against null.
        if (mFragmentManager.findFragmentByTag("store") != null
            && mFragmentManager.findFragmentByTag("store").isVisible()) {
            Fragment oldFragment = mFragmentManager.findFragmentByTag("profile");
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (oldFragment == null) {
                fragmentTransaction.add(R.id.main_container, new ProfileFragment(),
                    "profile");
            } else {
                fragmentTransaction.replace(R.id.main_container, oldFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();

            FooterFragment footerFragment =
                (FooterFragment) mFragmentManager.findFragmentByTag("footer");
            if (footerFragment != null) footerFragment.setSelectedProfile();
        } else if (mFragmentManager.findFragmentByTag("profile") != null
            && mFragmentManager.findFragmentByTag("profile").isVisible()) {
            // Same pattern as the store branch, but targets the home tabs and selects the footer's
            // home entry; the three branches after it repeat this for their own tags.
            Fragment oldFragment = mFragmentManager.findFragmentByTag("hometab");
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (oldFragment == null) {
                fragmentTransaction.add(R.id.main_container, new HomeTabsFragment(),
                    "hometab");
            } else {
                fragmentTransaction.replace(R.id.main_container, oldFragment);
            }

            FooterFragment footerFragment =
                (FooterFragment) mFragmentManager.findFragmentByTag("footer");
            if (footerFragment != null) footerFragment.setSelectedHome();
            fragmentTransaction.commitAllowingStateLoss();
        }else if (mFragmentManager.findFragmentByTag("gaming") != null
                && mFragmentManager.findFragmentByTag("gaming").isVisible()) {
            Fragment oldFragment = mFragmentManager.findFragmentByTag("hometab");
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (oldFragment == null) {
                fragmentTransaction.add(R.id.main_container, new HomeTabsFragment(),
                        "hometab");
            } else {
                fragmentTransaction.replace(R.id.main_container, oldFragment);
            }

            FooterFragment footerFragment =
                    (FooterFragment) mFragmentManager.findFragmentByTag("footer");
            if (footerFragment != null) footerFragment.setSelectedHome();
            fragmentTransaction.commitAllowingStateLoss();
        }else if (mFragmentManager.findFragmentByTag("entertainment") != null
                && mFragmentManager.findFragmentByTag("entertainment").isVisible()) {
            Fragment oldFragment = mFragmentManager.findFragmentByTag("hometab");
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (oldFragment == null) {
                fragmentTransaction.add(R.id.main_container, new HomeTabsFragment(),
                        "hometab");
            } else {
                fragmentTransaction.replace(R.id.main_container, oldFragment);
            }

            FooterFragment footerFragment =
                    (FooterFragment) mFragmentManager.findFragmentByTag("footer");
            if (footerFragment != null) footerFragment.setSelectedHome();
            fragmentTransaction.commitAllowingStateLoss();
        }else if (mFragmentManager.findFragmentByTag("learning") != null
                && mFragmentManager.findFragmentByTag("learning").isVisible()) {
            Fragment oldFragment = mFragmentManager.findFragmentByTag("hometab");
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (oldFragment == null) {
                fragmentTransaction.add(R.id.main_container, new HomeTabsFragment(),
                        "hometab");
            } else {
                fragmentTransaction.replace(R.id.main_container, oldFragment);
            }

            FooterFragment footerFragment =
                    (FooterFragment) mFragmentManager.findFragmentByTag("footer");
            if (footerFragment != null) footerFragment.setSelectedHome();
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            // Example: a press at 0 ms sets the count to 1, shows the toast and schedules a reset
            // at 2000 ms; a second press at 1500 ms makes it 2 and finishes. A second press at
            // 2500 ms is counted as 1 again.
            backCount++;
            if (backCount != 2) {
                handler.sendEmptyMessageDelayed(1, 2000L);
                ToastHelper.showToast(this, getString(R.string.login_exit));
            } else {
                finish();
            }
        }
    }

    /**
     * Fetches the config on the IO thread and handles the reply on the main thread. The render
     * flag decides whether this call builds the fragments and whether failures show the error
     * view; background refreshes fail silently.
     */
    private void queryConfig(final boolean render) {
        Logger.d("queryConfig..." + render);
        // Offline, the loading view is just hidden, with no request and no error view, even if no
        // config has been rendered.
        if (PhoneUtil.isNetworkAvailable(this)) {
            compositeSubscription.add(HttpApi.getInstance().getService()
                .queryConfigs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<ConfigInfo>>() {
                    @Override
                    public void call(SimpResp<ConfigInfo> resp) {
                        // Success puts the config in memory and in storage before render runs, so
                        // the fragments can read it.
                        if (resp.isSucc()) {
                            mLoadingView.setVisibility(View.GONE);
                            SystemConfig.setConfigs(resp.getRecord());
                            SPUtil.saveConfigInfo(MainActivity.this, resp.getRecord());
                            if (render) {
                                render();
                            }
                        } else {
                            // A refused reply shows the error view only for a rendering call; its
                            // try-again button comes back through clickTryAgain.
                            if (render) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        if (render) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                        }
                    }
                }));
        } else {
            // Offline there is no fetch, so with no cached config the containers stay empty.
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server whether the session is still valid. A valid session refreshes the stored
     * user. An expired one clears it and drops talent and VIP topics. Network errors are only
     * logged and leave the stored state as it was.
     */
    private void checkLogin() {
        compositeSubscription.add(HttpApi.getInstance().getService()
                .checkLogin(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        if (resp.isSucc()) {
                            UserInfo spUserInfo = SPUtil.getUserLoginInfo(MainActivity.this);
                            UserInfo userInfo = resp.getRecord().getUserInfo();
                            if (userInfo != null) {
                                // Each logged-in user is subscribed to a personal topic named from
                                // their id, for example user_42.
                                FCMUtil.subscribe("user_" + userInfo.getId());
                                // The server record carries no login type, so the stored one is
                                // copied over. With nothing stored, the type is set to 0 and the
                                // login is counted as a new success in analytics.
                                if(spUserInfo!=null){
                                    userInfo.setLoginType(spUserInfo.getLoginType());
                                } else {
                                    userInfo.setLoginType(0);
                                    GAUtil.sendEvents(MainActivity.this.getApplication(), Category.Login, Action.SUCCESS, userInfo.getNickname());
                                }
                                SPUtil.saveUserLoginInfo(MainActivity.this, userInfo);
                            }
                        }
                            else if(resp.isSessionExpired()) {
                                // Saving null clears the stored login, so later
                                // SPUtil.getUserLoginInfo checks see a logged-out user.
                                SPUtil.saveUserLoginInfo(MainActivity.this, null);
                            Logger.d("FCM UNSubscribe CheckLogin");
                            FCMUtil.unsubscribeTalents(getApplicationContext());
                            FCMUtil.unSubscribeVip(MainActivity.this);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled and queued reset messages removed so no callback touches
        // this activity after it is destroyed.
        compositeSubscription.unsubscribe();
        handler.removeCallbacksAndMessages(null);
        unbindDrawables(findViewById(R.id.root_view));
        System.out.println("dying in main");
    }
    /**
     * Walks the view tree depth first, clearing each background's drawable callback, then removes
     * the children of each group. The view passed in must not be null.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Retry from the error view always renders, matching the first-load case.
     */
    @Override public void clickTryAgain() {
        queryConfig(true);
    }
}
