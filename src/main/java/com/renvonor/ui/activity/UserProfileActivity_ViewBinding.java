/*
 * Binds views from a UserProfileActivity layout to the activity's fields and sends clicks from six
 * views to the activity's single onClick method. The constructor finds each view by id under the
 * given source view and casts it to the field's type. For each clickable view it installs a
 * debouncing listener and keeps that view in a private field. unbind reverses this: it nulls every
 * bound field on the target, detaches the six listeners and drops the target. It can run once
 * after construction; a second call throws IllegalStateException.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class UserProfileActivity_ViewBinding<T extends UserProfileActivity> implements Unbinder {
  /**
   * Held so unbind can clear its fields; set to null at the end of unbind, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  /**
   * The click-source views are kept here only so unbind can remove their listeners; three of them
   * (llUserLevel, llFollowers, llFollowing) have no matching field on the target.
   */
  private View llTalentLevelView;

  private View privateChatIVView;

  private View ivFollowView;

  private View llUserLevelView;

  private View llFollowersView;

  private View llFollowingView;

  public UserProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvFollowers = Utils.findRequiredViewAsType(source, R.id.tvFollowers, "field 'tvFollowers'", TextView.class);
    target.tvFollowing = Utils.findRequiredViewAsType(source, R.id.tvFollowing, "field 'tvFollowing'", TextView.class);
    target.tvBio = Utils.findRequiredViewAsType(source, R.id.tvBio, "field 'tvBio'", TextView.class);
    target.llRoom = Utils.findRequiredViewAsType(source, R.id.llRoom, "field 'llRoom'", LinearLayout.class);
    // findRequiredView followed by castView is used because this view is needed both as a typed
    // field and as a click source. The description string ends up in the exception message if the
    // id is missing or the view has another type.
    view = Utils.findRequiredView(source, R.id.llTalentLevel, "field 'llTalentLevel' and method 'onClick'");
    target.llTalentLevel = Utils.castView(view, R.id.llTalentLevel, "field 'llTalentLevel'", LinearLayout.class);
    llTalentLevelView = view;
    // All six listeners call the same target.onClick, so that method has to tell the sources apart
    // from the view it is given. The debouncing base class drops repeat clicks that arrive in
    // quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privateChatIV, "field 'privateChatIV' and method 'onClick'");
    target.privateChatIV = Utils.castView(view, R.id.privateChatIV, "field 'privateChatIV'", ImageView.class);
    privateChatIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llTemp = Utils.findRequiredViewAsType(source, R.id.llTemp, "field 'llTemp'", LinearLayout.class);
    target.tvUserLevel = Utils.findRequiredViewAsType(source, R.id.tvUserLevel, "field 'tvUserLevel'", TextView.class);
    target.tvTalentLevel = Utils.findRequiredViewAsType(source, R.id.tvTalentLevel, "field 'tvTalentLevel'", TextView.class);
    target.ivRoomImg = Utils.findRequiredViewAsType(source, R.id.ivRoomImg, "field 'ivRoomImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivFollow, "field 'ivFollow' and method 'onClick'");
    target.ivFollow = Utils.castView(view, R.id.ivFollow, "field 'ivFollow'", ImageView.class);
    ivFollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llVideos = Utils.findRequiredViewAsType(source, R.id.llVideos, "field 'llVideos'", LinearLayout.class);
    // The field name scrollView and the id scl differ, so renaming one does not update the other.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scl, "field 'scrollView'", ScrollView.class);
    target.ivVip = Utils.findRequiredViewAsType(source, R.id.ivVip, "field 'ivVip'", ImageView.class);
    // llUserLevel, llFollowers and llFollowing are looked up only to receive clicks and are not
    // stored on the target.
    view = Utils.findRequiredView(source, R.id.llUserLevel, "method 'onClick'");
    llUserLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llFollowers, "method 'onClick'");
    llFollowersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llFollowing, "method 'onClick'");
    llFollowingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The array follows id order, so tvShan[0] is tvShan1 and tvShan[3] is tvShan4; all four
    // lookups share one description string.
    target.tvShan = Utils.arrayOf(
        Utils.<TextView>findRequiredViewAsType(source, R.id.tvShan1, "field 'tvShan'", TextView.class)
        , Utils.<TextView>findRequiredViewAsType(source, R.id.tvShan2, "field 'tvShan'", TextView.class)
        , Utils.<TextView>findRequiredViewAsType(source, R.id.tvShan3, "field 'tvShan'", TextView.class)
        , Utils.<TextView>findRequiredViewAsType(source, R.id.tvShan4, "field 'tvShan'", TextView.class));
    // tileSize is a pixel dimension read from resources, not a view, so unbind leaves it
    // unchanged.
    target.tileSize = source.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvFollowers = null;
    target.tvFollowing = null;
    target.tvBio = null;
    target.llRoom = null;
    target.llTalentLevel = null;
    target.tvId = null;
    target.privateChatIV = null;
    target.llTemp = null;
    target.tvUserLevel = null;
    target.tvTalentLevel = null;
    target.ivRoomImg = null;
    target.ivFollow = null;
    target.llVideos = null;
    target.scrollView = null;
    target.ivVip = null;
    target.tvShan = null;

    // Clearing each listener removes the view's reference to the anonymous listener, which
    // captures the target.
    llTalentLevelView.setOnClickListener(null);
    llTalentLevelView = null;
    privateChatIVView.setOnClickListener(null);
    privateChatIVView = null;
    ivFollowView.setOnClickListener(null);
    ivFollowView = null;
    llUserLevelView.setOnClickListener(null);
    llUserLevelView = null;
    llFollowersView.setOnClickListener(null);
    llFollowersView = null;
    llFollowingView.setOnClickListener(null);
    llFollowingView = null;

    this.target = null;
  }
}
