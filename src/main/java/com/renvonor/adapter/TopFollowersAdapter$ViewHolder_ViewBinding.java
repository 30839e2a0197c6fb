/*
 * Wires a TopFollowersAdapter.ViewHolder to its row layout. The constructor looks up the avatar,
 * name, follower-count and medal views in the source view, assigns them to the holder, and routes
 * avatar clicks to the holder's clickUser. It also loads the three medal drawables and the tile
 * size from the row's resources. unbind undoes the view and listener wiring and can run only once
 * per binding; the drawables and tile size stay on the holder.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;

public class TopFollowersAdapter$ViewHolder_ViewBinding<T extends TopFollowersAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Keeps the avatar view so unbind can detach the click listener set on it here.
   */
  private View view2131821130;

  public TopFollowersAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.me_img_head_imgv, "field 'userImage' and method 'clickUser'");
    target.userImage = Utils.castView(view, R.id.me_img_head_imgv, "field 'userImage'", CircleImageView.class);
    view2131821130 = view;
    // A debouncing listener, so taps that arrive before the previous click has been handled are
    // dropped instead of calling clickUser again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUser(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'tvName'", TextView.class);
    target.tvFollowers = Utils.findRequiredViewAsType(source, R.id.tvFollowers, "field 'tvFollowers'", TextView.class);
    target.ivLevel = Utils.findRequiredViewAsType(source, R.id.level_iv, "field 'ivLevel'", ImageView.class);

    // The drawables are resolved against the row context's theme, so theme attributes inside them
    // take that theme's values.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.level1 = Utils.getDrawable(res, theme, R.drawable.gold_madell);
    target.level2 = Utils.getDrawable(res, theme, R.drawable.silvr_madell);
    target.level3 = Utils.getDrawable(res, theme, R.drawable.bronze_madell);
    target.tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first one cleared target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userImage = null;
    target.tvName = null;
    target.tvFollowers = null;
    target.ivLevel = null;

    view2131821130.setOnClickListener(null);
    view2131821130 = null;

    this.target = null;
  }
}
