/*
 * Title bar that inflates its layout to fill itself and exposes the title text, back button and
 * operate button as public fields. Callers set text, visibility and click handlers on these fields
 * directly rather than through methods.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmeto.priralix.R;

public class NavigationBar extends FrameLayout {
    public TextView titleTv;
    public ImageButton backBtn;
    public Button operateBtn;

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Explicit MATCH_PARENT params are needed because inflating without a parent drops the
        // layout's own root params.
        addView(LayoutInflater.from(context).inflate(R.layout.ty_navigation_bar, null),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTv = (TextView) findViewById(R.id.navigation_title_tv);
        backBtn = (ImageButton) findViewById(R.id.navigation_back_ibtn);
        operateBtn = (Button) findViewById(R.id.navigation_operate_ibtn);
    }
}
