/*
 * A blank frame layout; the constructor ignores the given surface holder.
 */
package com.renvonor.ui.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

public class DrawView extends FrameLayout {

    public DrawView(Context context, SurfaceHolder holder) {
        super(context);



    }
}
