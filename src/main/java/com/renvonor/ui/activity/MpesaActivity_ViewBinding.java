/*
 * Binds the three annotated fields of the payment-steps activity to their views on construction
 * and clears them on unbind. Each lookup is a required one, so a layout missing any of those ids
 * fails at bind time rather than later.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class MpesaActivity_ViewBinding<T extends MpesaActivity> implements Unbinder {
  protected T target;

  public MpesaActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mfaqNavBar = Utils.findRequiredViewAsType(source, R.id.faq_nav_bar, "field 'mfaqNavBar'", NavigationBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.mpesaSteps = Utils.findRequiredViewAsType(source, R.id.mpesa_steps, "field 'mpesaSteps'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind is rejected, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mfaqNavBar = null;
    target.scrollView = null;
    target.mpesaSteps = null;

    this.target = null;
  }
}
