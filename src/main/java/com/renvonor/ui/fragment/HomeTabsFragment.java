package com.renvonor.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.priralix.R;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's home tab (tag "hometab"): the home lists as tabs over a ViewPager. The lists
 * slide the "footer" fragment themselves while they scroll; switching tabs brings it back.
 */
public class HomeTabsFragment extends Fragment {

    private static final long MOVE_DURATION = 500;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Created once per instance. When the view is rebuilt (back from the Me tab) the pager adapter
     * finds the fragments already in the child fragment manager and reuses them instead.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.add(new HotFragment());
        mTitles.add(getString(R.string.home_tab_popular));
        mFragments.add(new RecommendFragment());
        mTitles.add(getString(R.string.home_tab_recommend));
        mFragments.add(new FollowedFragment());
        mTitles.add(getString(R.string.home_tab_followed));
        mFragments.add(new HistoryFragment());
        mTitles.add(getString(R.string.history));
        mFragments.add(new VideoFragment());
        mTitles.add(getString(R.string.home_tab_video));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView...");
        View view = inflater.inflate(R.layout.ty_home_tabs_fragment, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The child fragment manager keeps the lists with this fragment, so they go and come back
        // together with the home tab.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.i("home tab selected: " + position);
                // A list may have slid the footer away; the next list starts with it in place.
                FooterFragment footerFragment = getFooterFragment();
                if (footerFragment != null && footerFragment.getView() != null) {
                    footerFragment.getView().animate().y(0).setDuration(MOVE_DURATION).start();
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the footer's highlight in step when the home tab comes back, as ProfileFragment
        // does for the Me tab. The footer is added in the same transaction as this fragment, so
        // on the first start its view may not exist yet.
        FooterFragment footerFragment = getFooterFragment();
        if (footerFragment != null && footerFragment.getView() != null) {
            footerFragment.setSelectedHome();
        }
    }

    private FooterFragment getFooterFragment() {
        if (getActivity() == null) {
            return null;
        }
        return (FooterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("footer");
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
