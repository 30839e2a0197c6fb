/*
 * Butter Knife binding for CurrentRankingFragment, created when that fragment calls
 * ButterKnife.bind. The constructor finds each bound view in source and builds each three-slot
 * list in first, second, third order, so list index 0 is rank 1. It also resolves the diamond
 * drawable against the source view's theme. unbind clears the view fields and then the target, so
 * a second unbind throws.
 */
package com.renvonor.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;

public class CurrentRankingFragment_ViewBinding<T extends CurrentRankingFragment> implements Unbinder {
  protected T target;

  public CurrentRankingFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The call throws if the id is absent or the view has another type, and the quoted string
    // names the field in that error.
    target.tvNoRankFound = Utils.findRequiredViewAsType(source, R.id.tvNoRankFound, "field 'tvNoRankFound'", TextView.class);
    target.layoutTopRanking = Utils.findRequiredViewAsType(source, R.id.layout_top_ranking, "field 'layoutTopRanking'", LinearLayout.class);
    // The order follows the @BindViews id order, and setTopRankings relies on each index matching
    // a rank.
    target.tvName = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'tvName'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvSecondName, "field 'tvName'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvThirdName, "field 'tvName'", TextView.class));
    target.ivLevel = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.level_iv1, "field 'ivLevel'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.level_iv2, "field 'ivLevel'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.level_iv3, "field 'ivLevel'", ImageView.class));
    target.tvDiamond = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tvDiamondsOne, "field 'tvDiamond'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvDiamondsTwo, "field 'tvDiamond'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvDiamondsThree, "field 'tvDiamond'", TextView.class));
    target.ivDiamond = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.ivDiamondsOne, "field 'ivDiamond'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivDiamondsTwo, "field 'ivDiamond'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivDiamondsThree, "field 'ivDiamond'", ImageView.class));
    target.ivRank = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.ivFirst, "field 'ivRank'", CircleImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivSecond, "field 'ivRank'", CircleImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivThird, "field 'ivRank'", CircleImageView.class));

    // The drawable is resolved with the theme of the context that owns the inflated view.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.diamond = Utils.getDrawable(res, theme, R.drawable.diamond);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only view fields are cleared; diamond keeps its drawable.
    target.tvNoRankFound = null;
    target.layoutTopRanking = null;
    target.tvName = null;
    target.ivLevel = null;
    target.tvDiamond = null;
    target.ivDiamond = null;
    target.ivRank = null;

    // With target dropped, any later unbind call stops at the guard above.
    this.target = null;
  }
}
