/*
 * Binds ProfileDialog's annotated fields from a source view. The constructor looks up ivProfile as
 * a required ImageView and reads letter_tile_size in pixels into tileSize; unbind clears ivProfile
 * and drops the target. A second unbind throws IllegalStateException, because the first call sets
 * target to null.
 */
package com.renvonor.ui.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class ProfileDialog_ViewBinding<T extends ProfileDialog> implements Unbinder {
  protected T target;

  public ProfileDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.ivProfile = Utils.findRequiredViewAsType(source, R.id.ivProfile, "field 'ivProfile'", ImageView.class);
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // tileSize is a primitive and is left unchanged.
    target.ivProfile = null;

    this.target = null;
  }
}
