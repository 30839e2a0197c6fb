/*
 * Wires a LiveUserAdapter.ViewHolder to its row views: the constructor finds the avatar and rank
 * image views in the source view, reads the letter tile size in pixels and routes avatar clicks to
 * the holder's clickUser. unbind later drops those references and the click listener. unbind works
 * once only, since a second call finds target null and throws.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;

public class LiveUserAdapter$ViewHolder_ViewBinding<T extends LiveUserAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the avatar view.
   */
  private View view2131821180;

  public LiveUserAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.live_user_image, "field 'userImage' and method 'clickUser'");
    target.userImage = Utils.castView(view, R.id.live_user_image, "field 'userImage'", CircleImageView.class);
    view2131821180 = view;
    // The debouncing listener lets a rapid double tap reach clickUser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUser(p0);
      }
    });
    target.userRank = Utils.findRequiredViewAsType(source, R.id.live_user_rank, "field 'userRank'", ImageView.class);
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userImage = null;
    target.userRank = null;

    view2131821180.setOnClickListener(null);
    view2131821180 = null;

    this.target = null;
  }
}
