/*
 * Connects the view fields of a gift row holder to the views in its inflated layout, and later
 * clears them. The constructor looks up each required view by id and checks it against the
 * expected type, failing with the quoted field description if a view is missing. It then stores
 * the tile size in pixels. unbind nulls the view references and the stored target, so a second
 * call throws.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;

public class LiveGiftAdapter$ViewHolder_ViewBinding<T extends LiveGiftAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public LiveGiftAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the row or the view has a different class.
    target.senderImage = Utils.findRequiredViewAsType(source, R.id.live_gift_sender_image, "field 'senderImage'", CircleImageView.class);
    target.senderName = Utils.findRequiredViewAsType(source, R.id.live_gift_sender_name, "field 'senderName'", TextView.class);
    target.giftName = Utils.findRequiredViewAsType(source, R.id.live_gift_name, "field 'giftName'", TextView.class);
    target.giftImage = Utils.findRequiredViewAsType(source, R.id.live_gift_image, "field 'giftImage'", ImageView.class);
    target.giftNum = Utils.findRequiredViewAsType(source, R.id.live_gift_num, "field 'giftNum'", TextView.class);
    target.textViewX = Utils.findRequiredViewAsType(source, R.id.live_gift_x, "field 'textViewX'", TextView.class);

    // getDimensionPixelSize converts the dimension to whole pixels, so the size can be used
    // directly as an image width and height.
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so repeated clearing is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.senderImage = null;
    target.senderName = null;
    target.giftName = null;
    target.giftImage = null;
    target.giftNum = null;
    target.textViewX = null;

    // tileSize is an int and is left as it is.
    this.target = null;
  }
}
