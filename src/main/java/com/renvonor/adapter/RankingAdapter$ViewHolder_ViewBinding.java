/*
 * Binds a RankingAdapter.ViewHolder to its inflated row. The constructor looks up seven required
 * child views by id with a checked cast, then resolves three drawables against the view's theme
 * and one dimension in pixels. unbind clears only the view references and then its own target, so
 * calling it a second time throws; the drawables and tileSize stay on the holder.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class RankingAdapter$ViewHolder_ViewBinding<T extends RankingAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RankingAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the row layout or the view is of
    // another class, and the quoted string names the field in that message.
    target.userImage = Utils.findRequiredViewAsType(source, R.id.image_iv, "field 'userImage'", ImageView.class);
    target.ivDiamond = Utils.findRequiredViewAsType(source, R.id.ivDiamond, "field 'ivDiamond'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'name'", TextView.class);
    target.totalTk = Utils.findRequiredViewAsType(source, R.id.tk_tv, "field 'totalTk'", TextView.class);
    target.indexTv = Utils.findRequiredViewAsType(source, R.id.index_tv, "field 'indexTv'", TextView.class);
    target.level = Utils.findRequiredViewAsType(source, R.id.level_iv, "field 'level'", ImageView.class);
    target.indexIv = Utils.findRequiredViewAsType(source, R.id.index_iv, "field 'indexIv'", ImageView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.level1 = Utils.getDrawable(res, theme, R.drawable.hot_level_1);
    target.level2 = Utils.getDrawable(res, theme, R.drawable.hot_level_2);
    target.level3 = Utils.getDrawable(res, theme, R.drawable.hot_level_3);
    // The dimension is rounded to whole pixels, and the adapter uses it as both width and height
    // of the avatar tile.
    target.tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userImage = null;
    target.ivDiamond = null;
    target.name = null;
    target.totalTk = null;
    target.indexTv = null;
    target.level = null;
    target.indexIv = null;

    this.target = null;
  }
}
