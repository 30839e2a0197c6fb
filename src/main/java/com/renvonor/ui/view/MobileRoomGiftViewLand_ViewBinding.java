/*
 * Connects a landscape gift panel to its inflated layout. The constructor finds four required
 * views and stores them in the target's fields. It then hooks three buttons so that their clicks
 * reach the target's single onClick(View). unbind undoes both steps, can succeed only once per
 * binding, and leaves those target fields null.
 */
package com.renvonor.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.LoadingView;

/**
 * Binds the landscape gift panel's pager, quantity, balance and loading view, and its clicks.
 */
public class MobileRoomGiftViewLand_ViewBinding<T extends MobileRoomGiftViewLand> implements Unbinder {
    /**
     * Set until unbind. Null afterwards marks the binding as cleared.
     */
    protected T target;

    // Click views are named view_<id name>, not view<id number>, as R ids are not fixed numbers.
    private View view_mobile_room_gift_ib;
    private View view_mobile_room_gift_send;
    private View view_gift_view_top_up;

    /**
     * source is the root searched for each id. A missing id throws IllegalStateException with the
     * quoted field or method text, so a layout that lacks one of these ids fails here rather than
     * at first use.
     */
    public MobileRoomGiftViewLand_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also casts, and it fails if the view under that id is not of the
        // given class.
        target.mQuantityEdt = Utils.findRequiredViewAsType(source, R.id.mobile_room_gift_quantity, "field 'mQuantityEdt'", EditText.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mobile_room_gift_viewpager, "field 'mViewPager'", ViewPager.class);
        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tvBalance, "field 'tvBalance'", TextView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.mobile_room_gift_loading, "field 'mLoadingView'", LoadingView.class);
        // The local view is reused for each button. The field keeps it so that unbind can remove
        // its listener.
        view = Utils.findRequiredView(source, R.id.mobile_room_gift_ib, "method 'onClick'");
        view_mobile_room_gift_ib = view;
        // DebouncingOnClickListener drops clicks that arrive before the main thread has run again
        // after the last one it passed on, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed, so the one shared onClick receives which of the
                // three buttons was tapped.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mobile_room_gift_send, "method 'onClick'");
        view_mobile_room_gift_send = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.gift_view_top_up, "method 'onClick'");
        view_gift_view_top_up = view;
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
        // A second unbind throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mQuantityEdt = null;
        target.mViewPager = null;
        target.tvBalance = null;
        target.mLoadingView = null;

        // Each listener holds the target. Removing it keeps the views from holding the panel after
        // unbind.
        view_mobile_room_gift_ib.setOnClickListener(null);
        view_mobile_room_gift_ib = null;
        view_mobile_room_gift_send.setOnClickListener(null);
        view_mobile_room_gift_send = null;
        view_gift_view_top_up.setOnClickListener(null);
        view_gift_view_top_up = null;

        // Cleared last. This null is what the check above reads on a later call.
        this.target = null;
    }
}
