/*
 * Binds CashOutActivity's views and clicks. The constructor looks up each required view in source,
 * assigns the toolbar and seven TextViews to the target's fields, and attaches debouncing
 * listeners to seven click views. All of those listeners forward to clickRecharge, which tells
 * them apart by view id. Each clicked view is kept in its own field so that unbind can detach its
 * listener. unbind nulls the target's fields, removes the listeners and drops the target, after
 * which a second unbind throws.
 */
package com.renvonor.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class CashOutActivity_ViewBinding<T extends CashOutActivity> implements Unbinder {
    protected T target;
    /**
     * These seven fields keep the clicked views only so that unbind can set their listeners back
     * to null.
     */
    private View view2131820727;
    private View view2131820728;
    private View view2131820730;
    private View view2131820732;
    private View view2131820734;
    private View view2131820736;
    private View view2131820738;

    public CashOutActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // The text names the field in the error that is thrown when the view is missing or has the
        // wrong type, so binding fails at once instead of leaving a null field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.cashOut1 = Utils.findRequiredViewAsType(source, R.id.cashOut1, "field 'cashOut1'", TextView.class);
        target.cashOut2 = Utils.findRequiredViewAsType(source, R.id.cashOut2, "field 'cashOut2'", TextView.class);
        target.cashOut3 = Utils.findRequiredViewAsType(source, R.id.cashOut3, "field 'cashOut3'", TextView.class);
        target.cashOut4 = Utils.findRequiredViewAsType(source, R.id.cashOut4, "field 'cashOut4'", TextView.class);
        target.cashOut5 = Utils.findRequiredViewAsType(source, R.id.cashOut5, "field 'cashOut5'", TextView.class);
        target.cashOut6 = Utils.findRequiredViewAsType(source, R.id.cashOut6, "field 'cashOut6'", TextView.class);
        target.coinsAmount = Utils.findRequiredViewAsType(source, R.id.coinsAmount, "field 'coinsAmount'", TextView.class);
        // The one local view is reused for each click target; its value is copied into a field
        // before the next lookup overwrites it.
        view = Utils.findRequiredView(source, R.id.bInfo, "method 'clickRecharge'");
        view2131820727 = view;
        // DebouncingOnClickListener drops a click that comes before the previous click's re-enable
        // has run, so a fast double tap on a tier does not start two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.clickRecharge(p0);
                                    }
                                }
        );
        view = Utils.findRequiredView(source, R.id.onekClick, "method 'clickRecharge'");
        view2131820728 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.clickRecharge(p0);
                                    }
                                }
        );
        view = Utils.findRequiredView(source, R.id.twokClick, "method 'clickRecharge'");
        view2131820730 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.clickRecharge(p0);
                                    }
                                }
        );
        view = Utils.findRequiredView(source, R.id.fivekClick, "method 'clickRecharge'");
        view2131820732 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.clickRecharge(p0);
                                    }
                                }
        );
        view = Utils.findRequiredView(source, R.id.tenkClick, "method 'clickRecharge'");
        view2131820734 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.clickRecharge(p0);
                                    }
                                }
        );
        view = Utils.findRequiredView(source, R.id.twentykClick, "method 'clickRecharge'");
        view2131820736 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.clickRecharge(p0);
                                    }
                                }
        );
        view = Utils.findRequiredView(source, R.id.fiftykClick, "method 'clickRecharge'");
        view2131820738 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View p0) {
                                        target.clickRecharge(p0);
                                    }
                                }
        );
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A non-null target is the only sign that bindings are still live, so a repeated unbind
        // fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.toolbar = null;
        target.cashOut1 = null;
        target.cashOut2 = null;
        target.cashOut3 = null;
        target.cashOut4 = null;
        target.cashOut5 = null;
        target.cashOut6 = null;
        target.coinsAmount = null;
        // Removing each listener releases the anonymous class, which holds the target, so the
        // views no longer keep the activity referenced.
        view2131820727.setOnClickListener(null);
        view2131820727 = null;
        view2131820728.setOnClickListener(null);
        view2131820728 = null;
        view2131820730.setOnClickListener(null);
        view2131820730 = null;
        view2131820732.setOnClickListener(null);
        view2131820732 = null;
        view2131820734.setOnClickListener(null);
        view2131820734 = null;
        view2131820736.setOnClickListener(null);
        view2131820736 = null;
        view2131820738.setOnClickListener(null);
        view2131820738 = null;
        // Clearing target last is what makes the guard above reject the next unbind call.
        this.target = null;
    }
}
