/*
 * Shows a fan ranking as a list fragment. The first three entries fill a fixed header, where each
 * slot has a name, level icon, avatar and score. Every entry from the fourth on goes to a
 * RankingAdapter list. Data arrives through setFanInfos, which may run before or after the view
 * exists, so both it and onCreateView call setTopRankings once the views are bound. Tapping a list
 * row opens a user profile screen for that row's sender, and the inflated view is kept and reused
 * when the view is recreated.
 */
package com.renvonor.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.RankingAdapter;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.priralix.socket.bean.FansInfo;

public class TotalRankingFragment extends ListFragment implements RankingAdapter.OnClickRoomListener {

    /**
     * Kept across onCreateView calls so the layout is inflated and bound only once.
     */
    private View mContentView;

    @BindView(R.id.tvNoRankFound)
    TextView tvNoRankFound;
    @BindView(R.id.layout_top_ranking)
    LinearLayout layoutTopRanking;
    @BindViews({R.id.tvFirstName,R.id.tvSecondName,R.id.tvThirdName})
    List<TextView> tvName;
    @BindViews({R.id.level_iv1,R.id.level_iv2,R.id.level_iv3})
    List<ImageView> ivLevel;
    @BindViews({R.id.tvDiamondsOne,R.id.tvDiamondsTwo,R.id.tvDiamondsThree})
    List<TextView> tvDiamond;
    @BindViews({R.id.ivDiamondsOne,R.id.ivDiamondsTwo,R.id.ivDiamondsThree})
    List<ImageView> ivDiamond;
    @BindViews({R.id.ivFirst,R.id.ivSecond,R.id.ivThird})
    List<CircleImageView> ivRank;
    @BindDrawable(R.drawable.diamond)
    Drawable diamond;

    /**
     * The full ranking in order; indices 0 to 2 feed the three header slots.
     */
    private List<FansInfo> fanInfos = new ArrayList<>();
    /**
     * The adapter holds this exact list object, so it is only cleared and refilled in place, never
     * reassigned, for notifyDataSetChanged to show the new rows.
     */
    private List<FansInfo> lowFanInfos = new ArrayList<>();
    RankingAdapter listAdapter;
    UserInfo talentInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.new_ranking_listview, container, false);
            ButterKnife.bind(this, mContentView);
            listAdapter = new RankingAdapter(getContext(),lowFanInfos,this,RankingTabsFragment.getTalentInfo());
            setListAdapter(listAdapter);
        } else {
            // A reused view may still be attached to its former container and must be detached
            // before it is returned, because a view can have only one parent and adding it to the
            // new container would fail.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (null != parent) {
                parent.removeView(mContentView);
            }
        }
        setTopRankings();
        return mContentView;
    }

    @Override
    public void onClickRoom(View view, int p) {
        Intent i = new Intent(getContext(), UserInfoActivity.class);
        // Row positions index lowFanInfos, which starts at the fourth ranked fan, so row 0 is
        // fanInfos index 3.
        i.putExtra("intent_extra_userid", lowFanInfos.get(p).getSenderId());
        startActivity(i);
    }

    public void setFanInfos(List<FansInfo> fansInfos,UserInfo talentInfo) {
        // Both lists are cleared and then refilled from the input. With 5 entries, fanInfos holds
        // all 5 and lowFanInfos holds indices 3 and 4, while 3 or fewer entries leave lowFanInfos
        // empty.
        this.fanInfos.clear();
        this.lowFanInfos.clear();
        this.fanInfos.addAll(fansInfos);
        if (fansInfos.size() > 3) {
            this.lowFanInfos.addAll(fanInfos.subList(3,fanInfos.size()));
        }
        this.talentInfo = talentInfo;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // The bound header views are null until onCreateView has run, so the header is filled here
        // only once the view exists; otherwise onCreateView fills it later.
        if (mContentView != null) {
            setTopRankings();
        }
    }

    public void setTopRankings() {
        // An empty or null list leaves the header as it was.
        if (fanInfos != null && !fanInfos.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                // Slots past the end of the data, such as slot 2 when only two fans are given, and
                // slots holding a null entry get their score views hidden.
                if (fanInfos.size() <= i || null == fanInfos.get(i)) {
                    tvDiamond.get(i).setVisibility(View.GONE);
                    ivDiamond.get(i).setVisibility(View.GONE);
                } else {
                    tvName.get(i).setText(fanInfos.get(i).getNickname());
                    ImageUtil.loadImageByUrl(ivLevel.get(i), ImageUtil.userLvl(getContext(), fanInfos.get(i).getLevel().intValue()));
                    ImageUtil.loadImageByUrlTextUser(
                            getContext(),
                            fanInfos.get(i).getNickname(),
                            fanInfos.get(i).getNickname(),
                            150,
                            150,
                            ivRank.get(i),
                            ImageUtil.headForTextImage(getContext(), fanInfos.get(i).getImg(), fanInfos.get(i).getSenderId(), "C"));

                    // The score and diamond icon appear only when the fragment is hosted by
                    // CameraLiveActivity; in any other activity they stay hidden.
                    if(getActivity() instanceof CameraLiveActivity) {
                        tvDiamond.get(i).setText(String.valueOf(fanInfos.get(i).getScore()));
                        tvDiamond.get(i).setVisibility(View.VISIBLE);
                        ivDiamond.get(i).setImageDrawable(diamond);
                        ivDiamond.get(i).setVisibility(View.VISIBLE);
                    } else {
                        tvDiamond.get(i).setVisibility(View.GONE);
                        ivDiamond.get(i).setVisibility(View.GONE);
                    }
                }
            }

        }
    }
}
