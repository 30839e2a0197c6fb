/*
 * Fills RankingTabsFragment's view fields from its inflated view, each lookup required and typed,
 * and then reads one colour from resources into accentColor. unbind clears only the view fields;
 * accentColor is a plain int and keeps its value after unbinding.
 */
package com.renvonor.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

/**
 * Binds the ranking panel's tabs, pager and talent header, and the accent colour.
 */
public class RankingTabsFragment_ViewBinding<T extends RankingTabsFragment> implements Unbinder {
    protected T target;

    public RankingTabsFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.backButton = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backButton'", ImageButton.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.talentIv = Utils.findRequiredViewAsType(source, R.id.talent_iv, "field 'talentIv'", ImageView.class);
        target.talentNameTv = Utils.findRequiredViewAsType(source, R.id.talent_name_tv, "field 'talentNameTv'", TextView.class);
        target.talentLevelIv = Utils.findRequiredViewAsType(source, R.id.talent_level_iv, "field 'talentLevelIv'", ImageView.class);
        target.talentTkTv = Utils.findRequiredViewAsType(source, R.id.talent_tk_tv, "field 'talentTkTv'", TextView.class);
        target.talentDiamonds = Utils.findRequiredViewAsType(source, R.id.talent_diamonds, "field 'talentDiamonds'", LinearLayout.class);

        // The colour is resolved with the source view's own context and theme, so a themed colour
        // follows the theme the layout was inflated with.
        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // Utils.getColor passes the theme on to Resources.getColor where the platform accepts one;
        // on older platforms the theme is not used.
        target.accentColor = Utils.getColor(res, theme, R.color.colorPrimary);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.backButton = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.talentIv = null;
        target.talentNameTv = null;
        target.talentLevelIv = null;
        target.talentTkTv = null;
        target.talentDiamonds = null;

        this.target = null;
    }
}
