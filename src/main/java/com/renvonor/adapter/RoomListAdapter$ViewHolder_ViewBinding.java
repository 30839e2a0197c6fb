/*
 * Binds a RoomListAdapter.ViewHolder to a room row. The constructor resolves eight required
 * children by id with a checked cast and reads the tile size in pixels from the row's resources.
 * unbind nulls those eight view fields and then its own target, so it can run only once before
 * throwing; tileSize is left as it is.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class RoomListAdapter$ViewHolder_ViewBinding<T extends RoomListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RoomListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has a different
    // type, and the quoted field name appears in that message.
    target.roomListLayout = Utils.findRequiredViewAsType(source, R.id.room_list_layout, "field 'roomListLayout'", RelativeLayout.class);
    target.liveTvs = Utils.findRequiredViewAsType(source, R.id.room_list_item1_name, "field 'liveTvs'", TextView.class);
    target.countTvs = Utils.findRequiredViewAsType(source, R.id.room_list_item1_views, "field 'countTvs'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.room_list_item1_status, "field 'ivStatus'", ImageView.class);
    target.liveImgvs = Utils.findRequiredViewAsType(source, R.id.room_list_item1_image, "field 'liveImgvs'", ImageView.class);
    target.viewIcons = Utils.findRequiredViewAsType(source, R.id.room_list_item1_profile_icon, "field 'viewIcons'", ImageView.class);
    target.imgCircle = Utils.findRequiredViewAsType(source, R.id.room_list_item1_profile_img, "field 'imgCircle'", ImageView.class);
    target.tvCat = Utils.findRequiredViewAsType(source, R.id.room_list_item1_cat, "field 'tvCat'", TextView.class);

    // The adapter uses this pixel size as both width and height when loading the cover and profile
    // images.
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.roomListLayout = null;
    target.liveTvs = null;
    target.countTvs = null;
    target.ivStatus = null;
    target.liveImgvs = null;
    target.viewIcons = null;
    target.imgCircle = null;
    target.tvCat = null;

    this.target = null;
  }
}
