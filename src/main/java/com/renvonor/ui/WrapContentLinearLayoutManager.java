package com.renvonor.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renvonor.util.Logger;

/**
 * LinearLayoutManager for lists whose data is changed from socket callbacks (the room chat and gift
 * lists). A layout pass that meets an adapter already changed under it throws
 * IndexOutOfBoundsException ("Inconsistency detected"); that pass is logged and skipped instead,
 * and the next pass lays out the current data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("layout skipped", e);
        }
    }
}
