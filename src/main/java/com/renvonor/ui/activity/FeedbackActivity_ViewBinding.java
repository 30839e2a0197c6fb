/*
 * Sets FeedbackActivity's navigation bar and its two text fields from views found by id in a given
 * root view, and sets them back to null in unbind.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
    protected T target;

    public FeedbackActivity_ViewBinding(T target, View view) {
        this.target = target;
        // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
        // another type, so a layout mismatch fails at bind time.
        target.mNavBar = Utils.findRequiredViewAsType(
                view, R.id.feedback_nav_bar, "field 'mNavBar'", NavigationBar.class);

        target.mContentEdt = Utils.findRequiredViewAsType(
                view, R.id.feedback_edittext, "field 'mContentEdt'", EditText.class);

        target.mContactEdt = Utils.findRequiredViewAsType(
                view, R.id.feedback_contact_edittext, "field 'mContactEdt'", EditText.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mNavBar = null;

        target.mContentEdt = null;

        target.mContactEdt = null;


        // Clearing target is what marks these bindings as released.
        this.target = null;
    }


}
