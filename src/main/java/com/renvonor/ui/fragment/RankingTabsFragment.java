/*
 * Shows a talent's fan rankings on two swipeable tabs, current and total, under a header with the
 * talent's avatar, level, name and a summed score. onCreate reads the talent from the arguments
 * into a static field and creates both child ranking fragments; onCreateView binds the views,
 * builds the pager and tab labels, fills the header and applies any ranking data already stored.
 * updateRankingView may be called before or after the view exists: it stores the lists, forwards
 * them to the child fragments and refreshes the score once the views are there. The back button
 * hides this fragment and has the hosting live activity show its bubble surface again.
 */
package com.renvonor.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.priralix.socket.bean.FansInfo;

public class RankingTabsFragment extends Fragment {

    @BindView(R.id.back_btn)
    ImageButton backButton;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.talent_iv)
    ImageView talentIv;
    @BindView(R.id.talent_name_tv)
    TextView talentNameTv;
    @BindView(R.id.talent_level_iv)
    ImageView talentLevelIv;
    @BindView(R.id.talent_tk_tv)
    TextView talentTkTv;
    @BindView(R.id.talent_diamonds)
    LinearLayout talentDiamonds;

    /**
     * Used for the selected tab's label and for the tab indicator.
     */
    @BindColor(R.color.colorPrimary)
    int accentColor;

    /**
     * Index of the page on screen; 0 (CURRENT_FRAGMENT) sums the current list, and any other value
     * shows newBalance.
     */
    private int selectedFragment;

    public static int CURRENT_FRAGMENT = 0;
    public static String TALENT_INFO = "talentInfo";
    /**
     * Static, so it is shared by all instances and holds whatever the latest onCreate read;
     * getTalentInfo returns that value.
     */
    static UserInfo talentInfo;
    private long newBalance = 0;
    /**
     * Both lists start empty, so the updateRankingView call in onCreateView works before any data
     * has arrived.
     */
    List<FansInfo> currentRankingList = new ArrayList<>();
    List<FansInfo> totalRankingList = new ArrayList<>();
    CurrentRankingFragment currentRankingFragment;
    TotalRankingFragment totalRankingFragment;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The retained instance survives configuration changes, so onCreate is not rerun and the
        // lists and child fragments are kept; only onCreateView runs again and reapplies them.
        setRetainInstance(true);
        // The arguments must hold a UserInfo under TALENT_INFO, because onCreateView reads from it
        // with no null check.
        talentInfo = (UserInfo) getArguments().getSerializable(RankingTabsFragment.TALENT_INFO);
        // Created here rather than with the view, so updateRankingView can pass data to them
        // before onCreateView has run.
        this.currentRankingFragment = new CurrentRankingFragment();
        this.totalRankingFragment = new TotalRankingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView...");
        View view = inflater.inflate(R.layout.new_fanranking_dialog, container, false);

        ButterKnife.bind(this, view);
        // The adapter must be set first, so that setupWithViewPager makes one tab per page and
        // setupTabText finds tabs 0 and 1.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabText();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding keeps the fragment and its data for reuse, and commitAllowingStateLoss
                // does not throw if the activity has already saved its state.
                RankingTabsFragment.this.getFragmentManager().beginTransaction().hide(RankingTabsFragment.this).commitAllowingStateLoss();
                if (getActivity() instanceof MobileRoomLiveActivity) {
                    MobileRoomLiveActivity.isFragmentViewActive = false;
                    ((MobileRoomLiveActivity) getActivity()).makeBubbleSurfaceVisible(View.VISIBLE);
                } else if (getActivity() instanceof CameraLiveActivity) {
                    CameraLiveActivity.isFragmentViewActive = false;
                    ((CameraLiveActivity) getActivity()).makeBubbleSurfaceVisible(View.VISIBLE);
                }
            }
        });


        // Load talent details
        ImageUtil.loadImageByUrl(talentIv, ImageUtil.head(talentIv.getContext(), talentInfo.getHeadimg(), talentInfo.getId(), "A"));
        ImageUtil.loadImageByUrl(talentLevelIv, ImageUtil.talentLvl(getContext(), talentInfo.getRoomlevel()));
        talentNameTv.setText(talentInfo.getNickname());

        // With empty lists this only refreshes the score from newBalance and the stored current
        // list.
        updateRankingView(currentRankingList, totalRankingList, newBalance);

        return view;
    }
    public static UserInfo getTalentInfo() {
        return talentInfo;
    }


    /**
     * Each tab gets a custom view whose TextView has id text1; onPageSelected finds it by that id
     * to recolor the labels, and tab 0 starts in the accent color.
     */
    private void setupTabText() {
        LinearLayout currentRanking = createLinearLayout();
        TextView textView = (TextView) currentRanking
                .findViewById(android.R.id.text1);
        textView.setTextColor(accentColor);

        LinearLayout totalRanking = createLinearLayout();

        tabLayout.getTabAt(0).setCustomView(currentRanking);
        // TabLayout writes the tab text into the custom view's TextView with id
        // android.R.id.text1, which is why createLinearLayout gives it that id.
        tabLayout.getTabAt(0).setText("Current Ranking");

        tabLayout.getTabAt(1).setCustomView(totalRanking);
        tabLayout.getTabAt(1).setText("Total Ranking");

        tabLayout.setBackgroundColor(Color.WHITE);
        tabLayout.setSelectedTabIndicatorColor(accentColor);

        // Each new view starts on the current-ranking page, and selectedFragment is reset to match
        // it.
        viewPager.setCurrentItem(0);
        selectedFragment = CURRENT_FRAGMENT;
    }

    private LinearLayout createLinearLayout(){
        LinearLayout layout = new LinearLayout(getContext());
        Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        TextView textView = new TextView(getContext());
        textView.setId(android.R.id.text1);
        textView.setTypeface(font);

        textView.setTextColor(Color.BLACK);
        layout.addView(textView);

        return layout;
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(currentRankingFragment);
        adapter.addFrag(totalRankingFragment);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Logger.i("page changed: " + i);

                LinearLayout linearLayout;
                TextView textView;

                // Resets both labels, giving the accent color to the selected one and black to the
                // other.
                for (int j = 0; j < 2; j++) {
                    linearLayout = (LinearLayout) tabLayout.getTabAt(j).getCustomView();
                    textView = (TextView) linearLayout.findViewById(android.R.id.text1);
                    if (j == i) {
                        textView.setTextColor(accentColor);
                    } else {
                        textView.setTextColor(Color.BLACK);
                    }
                }
                linearLayout = (LinearLayout) tabLayout.getTabAt(i).getCustomView();
                textView = (TextView) linearLayout.findViewById(android.R.id.text1);
                textView.setTextColor(accentColor);

                selectedFragment = i;
                // Runs after selectedFragment is updated, so the sum comes from the list or
                // balance of the page just selected.
                updateTkSum();

                // The total tab hides the talent's balance in mobile rooms
                if (i == 1 && getActivity() instanceof MobileRoomLiveActivity) {
                    talentDiamonds.setVisibility(View.GONE);
                } else {
                    talentDiamonds.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The limit equals the page count (2), so neither ranking page is destroyed when the user
        // swipes away from it.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }


    /**
     * Example: on the current tab with scores 120, 30 and 50 the text shows 200; an empty current
     * list shows 0; on the total tab it shows newBalance whatever the lists hold.
     */
    private void updateTkSum() {
        long tkSum = 0;

        if (selectedFragment == CURRENT_FRAGMENT) {
            if (this.currentRankingList != null && !this.currentRankingList.isEmpty()) {
                for (FansInfo info : this.currentRankingList) {
                    tkSum += info.getScore();
                }
            }
        } else {
            tkSum = this.newBalance;
        }
        this.talentTkTv.setText(String.valueOf(tkSum));
    }

    /**
     * Pages appear in the order added, so position 0 is the current ranking and 1 the total.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No title is given here because setupTabText sets the tab labels itself.
            return null;
        }
    }

    /**
     * A null or empty list is ignored and the one stored before is kept, while newBalance is
     * always replaced; for example, an empty current list, a non-empty total list and 500 forward
     * only the total list and store 500.
     */
    public void updateRankingView(List<FansInfo> currentRanking, List<FansInfo> totalRanking, long newBalance) {
        this.newBalance = newBalance;
        if (currentRanking != null && !currentRanking.isEmpty()) {
            if (currentRankingFragment != null) {
                this.currentRankingFragment.setFanInfos(currentRanking, talentInfo);
            }
            currentRankingList = currentRanking;
        }
        if (totalRanking != null && !totalRanking.isEmpty()) {
            if (totalRankingFragment != null) {
                this.totalRankingFragment.setFanInfos(totalRanking, talentInfo);
            }
            totalRankingList = totalRanking;
        }

        // The child fragments exist only after onCreate and the views only after onCreateView.
        // Before that, the data is only stored and onCreateView applies it later.
        if (currentRankingFragment != null && totalRankingFragment != null && talentTkTv != null) {
            this.updateTkSum();
        }
    }
}
