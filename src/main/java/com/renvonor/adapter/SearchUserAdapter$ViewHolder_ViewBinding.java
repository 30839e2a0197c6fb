/*
 * Binds a SearchUserAdapter.ViewHolder. The constructor looks up the avatar, name and level views
 * by id with a checked cast, throwing if any is missing or of the wrong type, and reads the tile
 * size in pixels. unbind clears the three view fields and its target, so a second call throws
 * IllegalStateException.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class SearchUserAdapter$ViewHolder_ViewBinding<T extends SearchUserAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SearchUserAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatorCimgv = Utils.findRequiredViewAsType(source, R.id.search_user_avatorimgv, "field 'avatorCimgv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.search_user_anchortv, "field 'nameTv'", TextView.class);
    target.levelImgv = Utils.findRequiredViewAsType(source, R.id.search_user_rangklevel_imgv, "field 'levelImgv'", ImageView.class);

    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatorCimgv = null;
    target.nameTv = null;
    target.levelImgv = null;

    this.target = null;
  }
}
