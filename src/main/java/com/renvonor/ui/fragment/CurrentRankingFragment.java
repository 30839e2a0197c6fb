/*
 * Shows a fan ranking split into two parts. setFanInfos puts the first three entries into three
 * fixed podium slots, which setTopRankings fills, and the rest into a list shown by a
 * RankingAdapter. Both lists belong to this fragment and are cleared and refilled in place, so the
 * list object given to the adapter is never replaced. setFanInfos may run before the view exists,
 * and onCreateView then applies the stored top three. Tapping a list row opens UserInfoActivity
 * for that sender.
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
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.priralix.socket.bean.FansInfo;

public class CurrentRankingFragment extends ListFragment implements RankingAdapter.OnClickRoomListener{
    private View mContentView;
    @BindView(R.id.tvNoRankFound)
    TextView tvNoRankFound;
    @BindView(R.id.layout_top_ranking)
    LinearLayout layoutTopRanking;
    @BindViews({R.id.tvFirstName, R.id.tvSecondName, R.id.tvThirdName})
    List<TextView> tvName;

    @BindViews({R.id.level_iv1, R.id.level_iv2, R.id.level_iv3})
    List<ImageView> ivLevel;

    @BindViews({R.id.tvDiamondsOne, R.id.tvDiamondsTwo, R.id.tvDiamondsThree})
    List<TextView> tvDiamond;

    @BindViews({R.id.ivDiamondsOne, R.id.ivDiamondsTwo, R.id.ivDiamondsThree})
    List<ImageView> ivDiamond;

    @BindViews({R.id.ivFirst, R.id.ivSecond, R.id.ivThird})
    List<CircleImageView> ivRank;

    @BindDrawable(R.drawable.diamond)
    Drawable diamond;

    /**
     * Full ranking in order; indexes 0 to 2 feed the podium slots.
     */
    private List<FansInfo> fanInfos = new ArrayList<>();
    /**
     * Entries from index 3 onward. This exact list object is passed to the adapter, so it is only
     * cleared and refilled.
     */
    private List<FansInfo> lowFanInfos = new ArrayList<>();
    RankingAdapter listAdapter;
    UserInfo talentInfo;

    public CurrentRankingFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(mContentView == null){
            mContentView = inflater.inflate(R.layout.new_ranking_listview, container, false);

            ButterKnife.bind(this, mContentView);
            // The talent info comes from RankingTabsFragment's static getter, not from the
            // talentInfo field that setFanInfos sets.
            listAdapter = new RankingAdapter(getContext(), lowFanInfos, this, RankingTabsFragment.getTalentInfo());
            setListAdapter(listAdapter);
        }
        else{
            // A reused view may still be attached to its old container, and a View that has a
            // parent cannot be added to another one, so it is detached first.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if(parent != null)
                parent.removeView(mContentView);
        }
        // Called on every onCreateView so the podium shows data that arrived while the view did
        // not exist.
        setTopRankings();
        return mContentView;
    }



    @Override
    public void onClickRoom(View view, int index) {
        Intent i=new Intent(getContext(),UserInfoActivity.class);
        // The index is a position in lowFanInfos, so row 0 is overall rank 4.
        i.putExtra("intent_extra_userid",lowFanInfos.get(index).getSenderId());
        startActivity(i);
    }


    public void setFanInfos(List<FansInfo> infos, UserInfo talentInfo) {
        fanInfos.clear();
        lowFanInfos.clear();
        fanInfos.addAll(infos);
        // Entries after the top three go to the list
        if(infos.size()>3)
        lowFanInfos.addAll(infos.subList(3, infos.size()));
        this.talentInfo = talentInfo;

        // The adapter is null before onCreateView, and the data stays stored until then.
        if(listAdapter != null)
            listAdapter.notifyDataSetChanged();

        if(mContentView != null)
        setTopRankings();
    }
    public void setTopRankings() {
        // With no entries this returns without touching any view, so the podium keeps what it
        // showed before.
        if(fanInfos == null || fanInfos.isEmpty()){
            return;
        }

        // For a missing slot only the diamond count and icon are hidden, while the name, level and
        // avatar keep their previous content. With 2 fans, slot index 2 is affected this way.
        for(int index = 0; index < 3; ++index) {
            if(fanInfos.size() <= index || fanInfos.get(index) == null){
                tvDiamond.get(index).setVisibility(View.GONE);
                ivDiamond.get(index).setVisibility(View.GONE);
                continue;
            }

            tvName.get(index).setText(fanInfos.get(index).getNickname());
            ImageUtil.loadImageByUrl(ivLevel.get(index), ImageUtil.userLvl(getContext(), fanInfos.get(index).getLevel()));
            // The avatar is requested at 150 by 150, with the nickname passed for the text-based
            // image.
            ImageUtil.loadImageByUrlTextUser(getContext(), fanInfos.get(index).getNickname(), fanInfos.get(index).getNickname(), 150, 150, ivRank.get(index),
                    ImageUtil.headForTextImage(getContext(), fanInfos.get(index).getImg(), fanInfos.get(index).getSenderId(), "C"));
            tvDiamond.get(index).setText(String.valueOf(fanInfos.get(index).getScore()));
            tvDiamond.get(index).setVisibility(View.VISIBLE);
            ivDiamond.get(index).setImageDrawable(diamond);
            ivDiamond.get(index).setVisibility(View.VISIBLE);
        }
    }
}
