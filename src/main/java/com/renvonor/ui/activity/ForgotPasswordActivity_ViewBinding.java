/*
 * Connects the close button found in a given root view to ForgotPasswordActivity.onClick, and
 * removes that listener again in unbind.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class ForgotPasswordActivity_ViewBinding<T extends ForgotPasswordActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the listener it set.
     */
    private View closeButtonView;

    public ForgotPasswordActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.close_button, "method 'onClick'");
        closeButtonView = view;
        // DebouncingOnClickListener ignores a click that comes in before the previous one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is null after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;


        target = null;
    }
}
