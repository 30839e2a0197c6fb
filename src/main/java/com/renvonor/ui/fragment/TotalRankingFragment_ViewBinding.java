/*
 * Connects a TotalRankingFragment to its inflated layout. The constructor looks up each annotated
 * view by id in the given root, checks its type, and assigns it to the fragment's field, then
 * loads the diamond drawable; unbind later clears the view fields. Each group of three views
 * becomes a list in first, second, third order, so index i in every list refers to the same header
 * slot.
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

public class TotalRankingFragment_ViewBinding<T extends TotalRankingFragment> implements Unbinder {
  protected T target;

  public TotalRankingFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description goes into the error raised when a required view is missing or
    // has the wrong type, so binding fails here rather than leaving a null field.
    target.tvNoRankFound = Utils.findRequiredViewAsType(source, R.id.tvNoRankFound, "field 'tvNoRankFound'", TextView.class);
    target.layoutTopRanking = Utils.findRequiredViewAsType(source, R.id.layout_top_ranking, "field 'layoutTopRanking'", LinearLayout.class);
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

    // The drawable is resolved with the root view's own context and theme, so any themed
    // attributes in it follow that context.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.diamond = Utils.getDrawable(res, theme, R.drawable.diamond);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNoRankFound = null;
    target.layoutTopRanking = null;
    target.tvName = null;
    target.ivLevel = null;
    target.tvDiamond = null;
    target.ivDiamond = null;
    target.ivRank = null;

    this.target = null;
  }
}
