/*
 * Looks up the six views of a new-followers row by id and stores them in the holder's fields, then
 * resolves three rank drawables and the avatar tile size from the row's own resources and theme.
 * The constructor does all binding at once. unbind later clears only the view references and
 * forgets the target, so a second unbind throws IllegalStateException.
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

public class NewFollowersAdapter$ViewHolder_ViewBinding<T extends NewFollowersAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder being filled; set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  public NewFollowersAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class,
    // and the quoted field text names the culprit in that message.
    target.userImage = Utils.findRequiredViewAsType(source, R.id.image_iv, "field 'userImage'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'name'", TextView.class);
    target.totalTk = Utils.findRequiredViewAsType(source, R.id.tk_tv, "field 'totalTk'", TextView.class);
    target.indexTv = Utils.findRequiredViewAsType(source, R.id.index_tv, "field 'indexTv'", TextView.class);
    target.level = Utils.findRequiredViewAsType(source, R.id.level_iv, "field 'level'", ImageView.class);
    target.indexIv = Utils.findRequiredViewAsType(source, R.id.index_iv, "field 'indexIv'", ImageView.class);

    // Theme comes from the row's own context so themed drawables resolve as they would inside that
    // row.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.level1 = Utils.getDrawable(res, theme, R.drawable.hot_level_1);
    target.level2 = Utils.getDrawable(res, theme, R.drawable.hot_level_2);
    target.level3 = Utils.getDrawable(res, theme, R.drawable.hot_level_3);
    // getDimensionPixelSize rounds the dimension to whole pixels.
    target.tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only view fields are cleared; the drawables and tileSize stay on the holder.
    target.userImage = null;
    target.name = null;
    target.totalTk = null;
    target.indexTv = null;
    target.level = null;
    target.indexIv = null;

    this.target = null;
  }
}
