/*
 * Looks up SplashActivity's splashPoster view and sends its clicks to clickPoster through a
 * DebouncingOnClickListener. The view is also kept in view2131820881 so unbind can remove the
 * listener.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
    protected T target;

    private View view2131820881;

    public SplashActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.splash_poster, "field 'splashPoster' and method 'clickPoster'");
        target.splashPoster = Utils.castView(view, R.id.splash_poster, "field 'splashPoster'", ImageView.class);
        view2131820881 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickPoster(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind clears the field, the listener and the target; a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.splashPoster = null;

        view2131820881.setOnClickListener(null);
        view2131820881 = null;

        this.target = null;
    }
}
