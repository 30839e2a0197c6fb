/*
 * Binds the four annotated view fields of a BuyActivity to views found in the source view by id,
 * and clears them again on unbind.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class BuyActivity_ViewBinding<T extends BuyActivity> implements Unbinder {
  protected T target;

  public BuyActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mItemImgv = Utils.findRequiredViewAsType(source, R.id.buy_imgv, "field 'mItemImgv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.buy_name, "field 'mNameTv'", TextView.class);
    target.mBalanceTv = Utils.findRequiredViewAsType(source, R.id.buy_balance, "field 'mBalanceTv'", TextView.class);
    target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.buy_money, "field 'mPriceTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemImgv = null;
    target.mNameTv = null;
    target.mBalanceTv = null;
    target.mPriceTv = null;

    this.target = null;
  }
}
