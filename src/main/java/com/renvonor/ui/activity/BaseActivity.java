/*
 * Shared base for the app's screens. onCreate sets the subclass's layout, locks portrait, binds
 * views with Butter Knife and creates a CompositeSubscription for Rx requests. onDestroy unbinds
 * the views and unsubscribes every request. Resume and pause also feed Bugtags and manage the
 * global FCM subscription, and touch dispatch errors are logged instead of thrown.
 */
package com.renvonor.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bugtags.library.Bugtags;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {
    protected CompositeSubscription compositeSubscription;

    protected abstract int getLayoutResId();

    private Unbinder unbinder;

    protected boolean isDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the bound views exist; subclasses can
        // use their bound fields only after super.onCreate.
        setContentView(getLayoutResId());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        unbinder = ButterKnife.bind(this);
        compositeSubscription = new CompositeSubscription();
        isDestroy = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FCMUtil.subscribeGlobal(this);
        Bugtags.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        isDestroy = true;
        // Unsubscribing drops pending responses, so their callbacks do not touch views that unbind
        // has just nulled.
        compositeSubscription.unsubscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the system notification setting off, the global topic is dropped on every pause and
        // subscribed again on resume.
        if(!SPUtil.getSystemNotification(this)) {
            FCMUtil.unSubscribeGlobal(this);
        }
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        boolean touchResult = false;
        try {
            // Any exception from dispatching the touch is logged, and the event is then reported
            // as not handled (false).
            touchResult = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
           Logger.e("",e);
        }
        return touchResult;
    }
}
