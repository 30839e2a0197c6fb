/*
 * Fills a VideoListAdapter.ViewHolder from a video tile view. The constructor finds each of the
 * nine views by id, failing at once if one is missing or has the wrong type, and reads the tile
 * width and height in pixels from resources. unbind clears the view fields but leaves the two
 * sizes in place, and throws if the binding was already cleared.
 */
package com.renvonor.adapter;

import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class VideoListAdapter$ViewHolder_ViewBinding<T extends VideoListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public VideoListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.videoItemLayout = Utils.findRequiredViewAsType(source, R.id.video_item_layout, "field 'videoItemLayout'", CardView.class);
    target.liveTvs = Utils.findRequiredViewAsType(source, R.id.room_list_item1_name, "field 'liveTvs'", TextView.class);
    target.videoCaption = Utils.findRequiredViewAsType(source, R.id.room_list_item1_caption, "field 'videoCaption'", TextView.class);
    target.tvLikes = Utils.findRequiredViewAsType(source, R.id.tvLikes, "field 'tvLikes'", TextView.class);
    target.liveImgvs = Utils.findRequiredViewAsType(source, R.id.room_list_item1_image, "field 'liveImgvs'", ImageView.class);
    target.ivPrivacy = Utils.findRequiredViewAsType(source, R.id.ivPrivacy, "field 'ivPrivacy'", ImageView.class);
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.ivLike, "field 'ivLike'", ImageView.class);
    target.tvCat = Utils.findRequiredViewAsType(source, R.id.tvCat, "field 'tvCat'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);

    // Only dimensions are read, so the resources come straight from the source view without a
    // theme; getDimensionPixelSize rounds each value to whole pixels.
    Resources res = source.getResources();
    target.tileWidth = res.getDimensionPixelSize(R.dimen.letter_tile_size);
    target.tileHeight = res.getDimensionPixelSize(R.dimen.letter_tile_main_height);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoItemLayout = null;
    target.liveTvs = null;
    target.videoCaption = null;
    target.tvLikes = null;
    target.liveImgvs = null;
    target.ivPrivacy = null;
    target.ivLike = null;
    target.tvCat = null;
    target.tvStatus = null;

    // Clearing target marks this binding as used, so a second unbind fails the check above.
    this.target = null;
  }
}
