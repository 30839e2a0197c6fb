/*
 * Shows the store screen: a navigation bar whose back button returns to the profile screen, and a
 * VipView inside the store container. onCreateView builds this once per instance and starts
 * loadDiscount, which fires two independent requests for the "CAR" and "VIP" discounts and saves
 * each successful record through SPUtil. Every onCreateView also selects the profile tab of the
 * fragment tagged "footer" and puts its view back at y 0, undoing any slide applied elsewhere.
 */
package com.renvonor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.ui.view.VipView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StoreFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

  private View mContentView;
  /**
   * Host activity, kept so the request callbacks can check isFinishing before saving.
   */
  private FragmentActivity mContext;
  FragmentManager mFragmentManager;
  @BindView(R.id.store_nav_bar)
  NavigationBar mNavBar;

  @BindView(R.id.store_container)
  LinearLayout storeContainer;

  /**
   * Read from the "intent_extra_vip" argument on each onCreateView and logged; stays false when
   * there are no arguments.
   */
  boolean goVIP;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    mContext = getActivity();
    mFragmentManager = getFragmentManager();
    if (getArguments() != null) {
      goVIP = getArguments().getBoolean("intent_extra_vip");
    }
    Logger.d("goVIP: " + goVIP);
    // The layout is inflated and wired only on the first call; later calls reuse it after
    // detaching it from its previous parent, since a view can have only one parent.
    if (mContentView == null) {
      mContentView = inflater.inflate(R.layout.new_ty_main_store, null);
      ButterKnife.bind(this, mContentView);
      mNavBar.titleTv.setText("Store");

      mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
      mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reuses an existing fragment tagged "profile" if the manager has one, otherwise adds a
          // new ProfileFragment under that tag, both in main_container; then the footer's profile
          // tab is selected if the footer exists.
          Fragment fragment = mFragmentManager.findFragmentByTag("profile");
          FragmentTransaction transaction = mFragmentManager.beginTransaction();
          if (fragment == null) {
            transaction.add(R.id.main_container, new ProfileFragment(), "profile");
          } else {
            transaction.replace(R.id.main_container, fragment);
          }
          transaction.commit();
          FooterFragment footerFragment = (FooterFragment) mFragmentManager.findFragmentByTag("footer");
          if (footerFragment != null)
            footerFragment.setSelectedProfile();

        }
      });

      storeContainer.addView(new VipView(getContext()));

      // Discounts are fetched once, together with the first view.
      loadDiscount();
    }else {
      ViewGroup viewGroup = (ViewGroup) mContentView.getParent();
      if (viewGroup != null) {
        viewGroup.removeView(mContentView);
      }
    }
    // Runs on every onCreateView, the cached view included, so the footer is reset whenever the
    // store is shown.
    FooterFragment footerFragment = (FooterFragment) mFragmentManager.findFragmentByTag("footer");
    if (footerFragment != null) {
      footerFragment.setSelectedProfile();
      if (footerFragment.getView() != null) {
        footerFragment.getView().setY(0);
      }
    }
    return mContentView;
  }

  private void  loadDiscount()
  {
    // The CAR and VIP requests run in parallel on IO threads and may finish in either order; each
    // result is handled on the main thread.
    HttpApi.getInstance().getService()
            .queryDiscount("CAR").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SimpResp<DiscountInfo>>() {
              @Override
              public void call(SimpResp<DiscountInfo> resp) {
                // Saves only when the host activity is still alive and the response reports
                // success; unsuccessful responses are ignored.
                if (mContext != null && !mContext.isFinishing()) {
                  if (resp.isSucc()) {
                    SPUtil.saveCarDiscount(mContext,resp.getRecord());
                  }

                }
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                // Failures are only logged, with no retry and no message to the user.
                Logger.e("", throwable);
              }
            });

    HttpApi.getInstance().getService()
            .queryDiscount("VIP").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SimpResp<DiscountInfo>>() {
              @Override
              public void call(SimpResp<DiscountInfo> resp) {
                if (mContext != null && !mContext.isFinishing()) {
                  if (resp.isSucc()) {
                    SPUtil.saveVipDiscount(mContext,resp.getRecord());
                  }

                }
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                Logger.e("", throwable);
              }
            });
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reports the screen name "Store" through GAUtil on each resume.
    GAUtil.sendScreen(getActivity().getApplication(), "Store");

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

}
