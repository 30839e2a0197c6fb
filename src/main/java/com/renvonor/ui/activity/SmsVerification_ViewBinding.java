/*
 * Connects SmsVerification's code field, phone and countdown labels and resend control to views
 * under a source view, and sends clicks on resend and back to the activity's onClick. unbind
 * clears those four fields, detaches both listeners through the saved views and drops the target;
 * calling it twice throws.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

/**
 * Binds the code field, phone and countdown labels, and the resend and back clicks.
 */
public class SmsVerification_ViewBinding<T extends SmsVerification> implements Unbinder {
    protected T target;

    // Click views are named view_<id name>, not view<id number>, as R ids are not fixed numbers.
    private View view_bResend;
    private View view_bBack;

    public SmsVerification_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // bResend is both a field, cast to LinearLayout, and a click source, so it is found once
        // and reused for both.
        view = Utils.findRequiredView(source, R.id.bResend, "field 'bResend' and method 'onClick'");
        target.bResend = Utils.castView(view, R.id.bResend, "field 'bResend'", LinearLayout.class);
        view_bResend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.etVCode = Utils.findRequiredViewAsType(source, R.id.etVCode, "field 'etVCode'", EditText.class);
        // bBack has no field on the activity; view_bBack is the only reference kept so unbind can
        // remove its listener.
        view = Utils.findRequiredView(source, R.id.bBack, "method 'onClick'");
        view_bBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.bResend = null;
        target.tvPhone = null;
        target.tvTime = null;
        target.etVCode = null;

        // Detaching the listeners drops the views' references to listeners holding the activity.
        view_bResend.setOnClickListener(null);
        view_bResend = null;
        view_bBack.setOnClickListener(null);
        view_bBack = null;

        this.target = null;
    }
}
