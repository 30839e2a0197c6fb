/*
 * Shows a paged list of popular rooms under a header carousel of advertisements, with
 * pull-to-refresh, paging when the list end is reached, and a footer bar that slides away on
 * upward drags. onCreateView builds the views once, keeps them for reuse, and starts loadAdvertise
 * and loadPopData. Refresh, retry and reaching the list end call loadPopData again, which fills
 * mRoomInfos, the list the adapter reads. mRefreshCount tags each request so that a page answer
 * arriving after a newer refresh began is dropped. Touch callbacks from the custom layouts keep
 * start coordinates across events, turning swipe-to-refresh off during horizontal carousel swipes
 * and moving the footer fragment's view.
 */
package com.renvonor.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.galmeto.priralix.R;
import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.AdverseInfo;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.WebViewActivity;
import com.renvonor.ui.view.CustomLinearLayout;
import com.renvonor.ui.view.CustomSliderLayout;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HotFragment extends ListFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseSliderView.OnSliderClickListener, RoomListAdapter.OnClickRoomListener, AbsListView.OnScrollListener,
        LoadingView.LoadingViewListener, CustomSliderLayout.OnInterceptListener,
        CustomLinearLayout.OnInterceptTouchListener, View.OnTouchListener {

    private static final String BUNDLE_ADVERTISE = "bundle_advertise";

    /**
     * Page size sent to the server; a response with exactly this many rooms keeps the load-more
     * footer, and a shorter one removes it.
     */
    private static final int PAGESIZE = 10;
    /**
     * Length of the footer slide animation, in milliseconds as setDuration expects.
     */
    private static final long MOVE_DURATION = 500;
    @BindView(R.id.home_hot_layout)
    CustomLinearLayout homeHotLayout;
    @BindDimen(R.dimen.slider_height)
    int sliderHeight;
    @BindView(R.id.room_swiperl)
    SwipeRefreshLayout mSwipeRefLayout;
    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;
    @BindView(android.R.id.list)
    ListView mListView;

    private RoomListAdapter listAdapter;
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    /**
     * Raised only by refresh loads; every load captures its value so a later non-refresh answer
     * can tell whether a refresh started after it.
     */
    private int mRefreshCount;

    private FooterView mFooterView;
    private View mContentView;
    private CustomSliderLayout sliderLayout;
    private FooterFragment footerFragment;
    /**
     * Raw screen position from ACTION_DOWN for the footer drag; mTouchY is moved on every
     * ACTION_MOVE, so vertical movement is measured per event while X stays measured from the down
     * point.
     */
    float mTouchX, mTouchY;
    /**
     * Raw position of the ACTION_DOWN seen by onIntercept; each move's deltas are measured from
     * this point, not from the previous move.
     */
    int mSlideLastMotionX, mSlideLastMotionY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAUtil.sendScreen(getActivity().getApplication(), "Popular View");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and set up only once per fragment instance, so ad and room loads,
        // the header and the adapter are created only the first time. Later calls return the
        // cached view after detaching it from its old parent, since a view can have only one
        // parent.
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.new_room_listview, container, false);
            ButterKnife.bind(this, mContentView);
            mSwipeRefLayout.setOnRefreshListener(this);
            mLoadingView.setLoadingViewListener(this);
            mFooterView = new FooterView(getContext());

            homeHotLayout.setOnInterceptListener(this);

            // The carousel is a list header, so it scrolls away with the rooms; its height comes
            // from the bound dimension.
            sliderLayout = new CustomSliderLayout(this, getContext());
            sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, sliderHeight);
            sliderLayout.setLayoutParams(layoutParams);
            mListView.addHeaderView(sliderLayout);

            loadAdvertise();
            // The first page is requested at offset zero because mRoomInfos is still empty.
            loadPopData(false);

            listAdapter = new RoomListAdapter(getContext(), mRoomInfos, this);
            setListAdapter(listAdapter);

            // Looked up by tag in the activity's fragment manager; onInterceptTouch animates this
            // fragment's view.
            footerFragment = (FooterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("footer");
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
        // Removing before adding keeps the footer from being added twice when the cached view goes
        // through onViewCreated again.
        getListView().removeFooterView(mFooterView);
        getListView().addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        getListView().setOnScrollListener(this);
        getListView().setOnTouchListener(this);
    }

    private void loadAdvertise() {
        HttpApi.getInstance().getService().queryAdvertise(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<AdverseInfo>>>() {
                    @Override
                    public void call(QueryResp<List<AdverseInfo>> resp) {
                        // Answers that arrive after the activity is gone or finishing are ignored.
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            // The carousel is hidden and emptied on every answer and made visible
                            // only once at least one ad has been added, so a failed or empty
                            // answer leaves it hidden.
                            sliderLayout.setVisibility(View.GONE);
                            sliderLayout.removeAllSliders();
                            if (resp.isSucc() && null != resp.getRecord() && !resp.getRecord().isEmpty()) {
                                for (AdverseInfo temp : resp.getRecord()) {
                                    DefaultSliderView sliderView = new DefaultSliderView(getContext());
                                    sliderView.image(ImageUtil.ad(getContext(), temp.getImg(),"A")).setOnSliderClickListener(HotFragment.this);
                                    sliderView.bundle(new Bundle());
                                    // Each slide carries its AdverseInfo so onSliderClick can read
                                    // the target back.
                                    sliderView.getBundle().putParcelable(BUNDLE_ADVERTISE, temp);
                                    sliderLayout.addSlider(sliderView);
                                }
                                sliderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            Logger.e("", throwable);
                        }
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        GAUtil.sendScreen(this.getActivity().getApplication(), "Hot");
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the ads and restarts paging from offset zero.
        loadAdvertise();
        loadPopData(true);
    }

    @Override
    public void onClickRoom(View view, int index) {
        // index is the row position the adapter reports, used directly into mRoomInfos.
        Room.enter(getContext(), mRoomInfos.get(index));
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // True when the last row is visible; totalItemCount counts the header and footer too.
        // onScroll fires repeatedly, so canLoading and setLoading keep only one page request in
        // flight.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mFooterView.canLoading()) {
                mFooterView.setLoading();
                loadPopData(false);
            }
        }
    }

    @Override
    public void clickTryAgain() {
        loadAdvertise();
        loadPopData(false);
    }

    private void loadPopData(final boolean isRefresh) {
        // Example: with mRefreshCount at 3, a page load captures 3; if a refresh then runs, the
        // count becomes 4 and the page answer is dropped by the check below, so it cannot append
        // old rows to the refreshed list. Refresh answers always pass.
        final int seq = isRefresh ? ++mRefreshCount : mRefreshCount;
        // The offset is 0 on refresh, otherwise the number of rooms held, e.g. with 20 rooms
        // loaded the request starts at row 20.
        HttpApi.getInstance().getService().queryPopular(isRefresh ? 0 : mRoomInfos.size(), PAGESIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<RankLabelInfo<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<RankLabelInfo<RoomInfo>> resp) {
                        if (!isRefresh && seq != mRefreshCount) {
                            return;
                        }
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            mSwipeRefLayout.setRefreshing(false);
                            if (resp.isSucc()) {
                                if (isRefresh) {
                                    // The old rows are cleared and the footer re-added, because a
                                    // short previous page may have removed it from the list.
                                    mRoomInfos.clear();
                                    listAdapter.notifyDataSetChanged();

                                    getListView().removeFooterView(mFooterView);
                                    getListView().addFooterView(mFooterView);
                                }
                                mRoomInfos.addAll(resp.getRecord().getRank());
                                listAdapter.notifyDataSetChanged();
                                mFooterView.endLoading();

                                // An empty result shows the loading view's no-data state instead
                                // of an empty list.
                                if (mRoomInfos.size() > 0) {
                                    mLoadingView.setVisibility(View.GONE);
                                } else {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                    mLoadingView.showNotDataView();
                                }

                                // A full page means more data may follow
                                if (resp.getRecord().getRank().size() == PAGESIZE) {
                                    mFooterView.setVisibility(View.VISIBLE);
                                } else {
                                    // Hiding and removing the footer stops scroll paging; only a
                                    // refresh adds it back.
                                    mFooterView.setVisibility(View.GONE);
                                    getListView().removeFooterView(mFooterView);
                                }

                            } else {
                                ToastHelper.showToast(getContext(), resp.getReturnMsg());

                                mFooterView.endLoading();

                                // The error view is shown only while the loading view is already
                                // up, meaning no rooms are shown; otherwise the toast is the only
                                // feedback.
                                if (mLoadingView.getVisibility() == View.VISIBLE) {
                                    mLoadingView.showErrorView();
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            Logger.e("", throwable);

                            ToastHelper.showToast(getContext(), "Network error!");

                            mSwipeRefLayout.setRefreshing(false);

                            mFooterView.endLoading();

                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        AdverseInfo adverseInfo = slider.getBundle().getParcelable(BUNDLE_ADVERTISE);
        if (null != adverseInfo && StringUtils.isNotBlank(adverseInfo.getAdurl())) {
            // adurl is split on '|' and only the second part is used. Example: a second part
            // starting with "http" opens the web view, "talent_42" enters room 42 because
            // substring(7) drops the seven-character prefix, and "live" in any case opens the
            // camera screen; anything else does nothing.
            String[] urls = adverseInfo.getAdurl().split("[|]");
            if (urls.length >= 2 && StringUtils.isNotBlank(urls[1])) {
                if (urls[1].startsWith("http")) {
                    Intent it = new Intent(getContext(), WebViewActivity.class);
                    it.putExtra("title", adverseInfo.getAdname());
                    it.putExtra("url", urls[1]);
                    getContext().startActivity(it);
                } else if (urls[1].startsWith("talent_")) {
                    try {
                        // A non-numeric suffix is logged and the click does nothing.
                        Integer talentId = Integer.valueOf(urls[1].substring(7));
                        Room.enter(getContext(), talentId);
                    } catch (NumberFormatException e) {
                        Logger.e("", e);
                    }
                } else if (urls[1].equalsIgnoreCase("live")) {
                    startActivity(new Intent(getContext(), CameraLiveActivity.class));
                }
            }
        }
    }

    @Override
    public boolean onIntercept(MotionEvent ev) {
        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSlideLastMotionY = y;
                mSlideLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mSlideLastMotionY;
                int deltaX = x - mSlideLastMotionX;
                Logger.i("---deltaX: " + deltaX + " - deltaY: " + deltaY);
                // Horizontal swipes on the slider must not trigger pull-to-refresh
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    mSwipeRefLayout.setEnabled(false);
                } else {
                    mSwipeRefLayout.setEnabled(true);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the carousel still receives the swipe.
        return false;
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        // The footer is animated to a y equal to its own measured height on upward drags and back
        // to y 0 on downward ones; height stays 0 while the footer has no view.
        int height = 0;
        if (footerFragment.getView() != null) {
            height = footerFragment.getView().getMeasuredHeight();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getRawY();
                mTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (footerFragment.getView() != null) {
                    float moveY = event.getRawY() - mTouchY;
                    float moveX = event.getRawX() - mTouchX;
                    // Hide the footer when scrolling up, show it again when scrolling down
                    if (Math.abs(moveY) > Math.abs(moveX)) {
                        if (moveY < 0) {
                            footerFragment.getView().animate().y(height).setDuration(MOVE_DURATION).start();
                        } else {
                            footerFragment.getView().animate().y(0).setDuration(MOVE_DURATION).start();
                        }
                    }
                    mTouchY = event.getRawY();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch on the list turns refresh back on, undoing a disable left over from a carousel
        // swipe; returning false lets the list handle the touch as usual.
        mSwipeRefLayout.setEnabled(true);
        return false;
    }
}
