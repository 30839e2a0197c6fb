/*
 * Fills AboutVideoFragment's three view fields from its inflated view and clears them in unbind; a
 * missing or wrongly typed view makes the constructor throw.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

/**
 * Binds the video title and description views.
 */
public class AboutVideoFragment_ViewBinding<T extends AboutVideoFragment> implements Unbinder {
    protected T target;

    public AboutVideoFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.decLayout = Utils.findRequiredViewAsType(source, R.id.decLayout, "field 'decLayout'", LinearLayout.class);
        target.descrption = Utils.findRequiredViewAsType(source, R.id.descrption, "field 'descrption'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Because target is nulled at the end of unbind, a repeated call is caught here and
        // nothing is cleared twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.decLayout = null;
        target.descrption = null;

        this.target = null;
    }
}
