/*
 * Binds RequestTalentActivity's annotated fields to views in the inflated layout and connects the
 * submit button to clickConfirm. The constructor resolves every required view and fails with
 * IllegalStateException if one is missing or of the wrong type. It also gives the submit button a
 * debouncing listener. unbind clears all ten fields, removes that listener and clears target, so
 * it can run only once.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class RequestTalentActivity_ViewBinding<T extends RequestTalentActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the submit button separately from the target's field, so unbind can still remove its
   * listener after the field is nulled.
   */
  private View view2131820860;

  public RequestTalentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.reqTalentNav = Utils.findRequiredViewAsType(source, R.id.req_talent_nav, "field 'reqTalentNav'", NavigationBar.class);
    target.reqTalentName = Utils.findRequiredViewAsType(source, R.id.req_talent_name, "field 'reqTalentName'", EditText.class);
    target.reqTalentMobile = Utils.findRequiredViewAsType(source, R.id.req_talent_mobile, "field 'reqTalentMobile'", EditText.class);
    target.reqTalentId = Utils.findRequiredViewAsType(source, R.id.req_talent_id, "field 'reqTalentId'", EditText.class);
    target.reqTalentIntro = Utils.findRequiredViewAsType(source, R.id.req_talent_intro, "field 'reqTalentIntro'", EditText.class);
    // Looked up once and used for both the field and the listener. Its description names both, so
    // the error message covers both uses.
    view = Utils.findRequiredView(source, R.id.req_talent_submit, "field 'reqTalentSubmit' and method 'clickConfirm'");
    target.reqTalentSubmit = Utils.castView(view, R.id.req_talent_submit, "field 'reqTalentSubmit'", Button.class);
    view2131820860 = view;
    // Debounced so that a quick double tap calls clickConfirm once rather than sending two
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConfirm(p0);
      }
    });
    target.reqTalentWaitLayout = Utils.findRequiredViewAsType(source, R.id.req_talent_wait, "field 'reqTalentWaitLayout'", RelativeLayout.class);
    target.reqTalentRequestLayout = Utils.findRequiredViewAsType(source, R.id.req_talent_request, "field 'reqTalentRequestLayout'", LinearLayout.class);
    target.reqInstagram = Utils.findRequiredViewAsType(source, R.id.req_instagram, "field 'reqInstagram'", EditText.class);
    target.reqTalentTip = Utils.findRequiredViewAsType(source, R.id.req_talent_tip, "field 'reqTalentTip'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.reqTalentNav = null;
    target.reqTalentName = null;
    target.reqTalentMobile = null;
    target.reqTalentId = null;
    target.reqTalentIntro = null;
    target.reqTalentSubmit = null;
    target.reqTalentWaitLayout = null;
    target.reqTalentRequestLayout = null;
    target.reqInstagram = null;
    target.reqTalentTip = null;

    // The listener captures target, so removing it keeps the activity from staying reachable
    // through the button.
    view2131820860.setOnClickListener(null);
    view2131820860 = null;

    this.target = null;
  }
}
