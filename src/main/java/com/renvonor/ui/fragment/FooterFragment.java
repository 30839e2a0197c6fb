/*
 * Builds the bottom navigation bar: a home tab, a profile tab and a go-live button that swap
 * fragments in the activity's main_container and recolour the tab icons and labels. onCreate
 * stores the host activity in a static weak reference and rewrites the saved live settings.
 * onCreateView binds the views, paints the first tab from homeSelected and wires the three click
 * handlers. The go-live button routes by login state and user status. A TourGuide tooltip may be
 * played on it three seconds after the view is created.
 */
package com.renvonor.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.OpenTalentInfoActivity;
import com.renvonor.util.GuideUtil;
import com.renvonor.util.SPUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class FooterFragment extends Fragment {

    /**
     * Read in onCreateView, to pick the tab shown as selected at first. setSelectedHome and
     * setSelectedProfile keep it in step with the highlighted tab.
     */
    private boolean homeSelected = true;

    /**
     * Static, so every instance shares it; each onCreate overwrites it. The tab click handlers
     * read it and skip their fragment transaction when the activity has been collected or is
     * finishing.
     */
    private static WeakReference<Activity> wrActivity = null;


    private UserInfo userInfo;
    /**
     * Built in onCreateView only when SPUtil.showGuide allows the go-live tip; otherwise it stays
     * null and is passed to GuideUtil.quietCleanUp as is.
     */
    private TourGuide mGuide;
    /**
     * Live settings map, loaded from and written back to SPUtil by setSettings.
     */
    private Map<String, String> mSetting;

    @BindView(R.id.footer_get_live)
    ImageView getLive;

    @BindView(R.id.footer_home)
    LinearLayout home;

    @BindView(R.id.footer_profile)
    LinearLayout profile;

    @BindView(R.id.footer_profile_iv)
    ImageView profileImageView;

    @BindView(R.id.footer_home_iv)
    ImageView homeImageView;

    @BindView(R.id.tv_footerhome)
    TextView tvHome;

    @BindView(R.id.tv_footerprofile)
    TextView tvProfile;

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the go-live button, which the click handler disables before opening
        // OpenTalentInfoActivity, so it can be tapped again on return.
        getLive.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrActivity = new WeakReference<Activity>(getActivity());
        setSettings();
    }

    /**
     * Loads the stored live settings, starting from an empty map when none exist. It overwrites
     * live_orientation with Vertical and live_sharpness with SD, keeps any other keys and saves
     * the map back. Each creation of this fragment therefore resets those two values, whatever was
     * stored before.
     */
    public void setSettings() {
        mSetting = SPUtil.getLiveSetting(getContext());
        mSetting = (mSetting == null) ? new HashMap<String, String>() : mSetting ;
        mSetting.put("live_orientation", "Vertical");
        mSetting.put("live_sharpness", "SD");
        SPUtil.saveLiveSetting(getContext(), mSetting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.new_footer_layout, container, false);
        ButterKnife.bind(this, view);

        // Restores the tab highlight when the view is recreated, using the same icons and colours
        // as setSelectedHome and setSelectedProfile.
        if (homeSelected) {
            homeImageView.setImageResource(R.drawable.kk_tab_hotscreen_selected);
            profileImageView.setImageResource(R.drawable.kk_tab_me_unselected);
            tvHome.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            tvProfile.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryInActive));
        }
        else {
            homeImageView.setImageResource(R.drawable.kk_tab_hotscreen_unselected);
            profileImageView.setImageResource(R.drawable.kk_tab_me_selected);
            tvProfile.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            tvHome.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryInActive));
        }


        userInfo = SPUtil.getUserLoginInfo(getContext());

        getLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the login info again at click time, so a login or logout since the view
                // was created is taken into account.
                userInfo = SPUtil.getUserLoginInfo(getContext());
                if (userInfo == null) { //didn't login
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else { //logged in
                    // Resets the footer's vertical offset to 0 and dismisses any guide overlay
                    // before leaving for the next screen.
                    if (getView() != null) getView().setY(0);
                    GuideUtil.quietCleanUp(mGuide);
                    // Status 1 opens the live camera; any other value goes to
                    // OpenTalentInfoActivity.
                    if (userInfo.getStatus() == 1) { //passed open talent
                        startActivity(new Intent(getContext(), CameraLiveActivity.class));
                    } else { //haven't passed open talent
                        // Disabled so repeated taps cannot start OpenTalentInfoActivity more than
                        // once; onResume enables it again.
                        getLive.setEnabled(false);
                        startActivity(new Intent(getContext(), OpenTalentInfoActivity.class));
                    }
                }
            }
        });

        /**
         * when press the profile, it will open ProfileFragment
         */
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) getView().setY(0);
                // When the weakly held activity is gone or finishing, no transaction runs, but the
                // tab highlight below still switches to profile.
                Activity activity = wrActivity.get();
                if(activity!=null && !activity.isFinishing()) {
                    FragmentManager mFragmentManager = getFragmentManager();
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    //check profile fragment if exist
                    Fragment oldFragment = mFragmentManager.findFragmentByTag("profile");
                    // The first visit adds a new ProfileFragment under the tag profile. A tagged
                    // fragment that is no longer added replaces the container's contents. One that
                    // is already added leaves the transaction empty, so the commit changes
                    // nothing.
                    if (oldFragment == null) {
                        mFragmentTransaction.add(R.id.main_container, new ProfileFragment(),
                                "profile");
                    } else if (!oldFragment.isAdded()) {
                        mFragmentTransaction.replace(R.id.main_container, oldFragment);
                    }
                    // commitAllowingStateLoss lets the switch run even after the activity state
                    // was saved; the change is then not kept in that saved state.
                    mFragmentTransaction.commitAllowingStateLoss();
                }
                setSelectedProfile();
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) getView().setY(0);
                Activity activity = wrActivity.get();
                if(activity!=null && !activity.isFinishing()) {
                    FragmentManager mFragmentManager = getFragmentManager();
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    //bring back the home tab fragment
                    Fragment oldFragment = mFragmentManager.findFragmentByTag("hometab");
                    // Replace removes every fragment in main_container, including a
                    // ProfileFragment, and puts the fragment tagged hometab back.
                    mFragmentTransaction.replace(R.id.main_container, oldFragment).commitAllowingStateLoss();
                }
                setSelectedHome();
            }
        });

        // The tip is built and played only when SPUtil.showGuide returns true for the key
        // sp_key_tip_go_live.
        if(SPUtil.showGuide(getContext(), "sp_key_tip_go_live")) {

            final Overlay overlay = new Overlay()
                    .setBackgroundColor(Color.parseColor("#AA000000"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the dimmed overlay dismisses the guide.
                            GuideUtil.quietCleanUp(mGuide);
                        }
                    });
            mGuide = TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                    .setToolTip(new ToolTip()
                            .setBackgroundColor(Color.parseColor("#e74c3c"))
                            .setTitle("Click here to go live!")
                            .setGravity(Gravity.TOP)
                    )
                    .setOverlay(overlay)
            ;
            // Waits 3000 ms, then plays the guide on the go-live button and records the key
            // through SPUtil.saveStatus. The Handler runs the task on the main thread, which calls
            // onCreateView.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) getView().setY(0);
                    mGuide.playOn(getLive);
                    SPUtil.saveStatus(getContext(), "sp_key_tip_go_live");
                }
            }, 3000);
        }

        return view;
    }

    /**
     * Changes icons and label colours, and records home as the selected tab.
     */
    public void setSelectedHome() {
        // Must only run after onCreateView has bound the views, since it writes to them directly.
        homeSelected = true;
        homeImageView.setImageResource(R.drawable.kk_tab_hotscreen_selected);
        profileImageView.setImageResource(R.drawable.kk_tab_me_unselected);
        tvHome.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        tvProfile.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryInActive));
    }

    /**
     * Changes icons and label colours, and records profile as the selected tab.
     */
    public void setSelectedProfile() {
        // Same precondition as setSelectedHome: the bound views must exist.
        homeSelected = false;
        homeImageView.setImageResource(R.drawable.kk_tab_hotscreen_unselected);
        profileImageView.setImageResource(R.drawable.kk_tab_me_selected);
        tvProfile.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        tvHome.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryInActive));
    }
}
