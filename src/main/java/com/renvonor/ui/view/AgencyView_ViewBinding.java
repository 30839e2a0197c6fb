/*
 * Connects AgencyView's annotated fields to the views in its inflated layout and forwards taps on
 * the operation button to AgencyView.apply. The constructor looks up each id under the source view
 * and throws if a view is missing or has the wrong type. unbind clears every field and the click
 * listener, and may be called only once.
 */
package com.renvonor.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;

public class AgencyView_ViewBinding<T extends AgencyView> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the click listener after target.oprBtn has already been nulled.
     */
    private View oprBtnView;

    public AgencyView_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.agency_opr_btn, "field 'oprBtn' and method 'apply'");
        target.oprBtn = Utils.castView(view, R.id.agency_opr_btn, "field 'oprBtn'", Button.class);
        oprBtnView = view;
        // The debouncing listener lets one tap through and ignores rapid repeats, so a quick
        // double tap calls apply once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.apply(p0);
            }
        });
        target.poster = Utils.findRequiredViewAsType(source, R.id.agency_poster, "field 'poster'", ImageView.class);
        target.talentNum = Utils.findRequiredViewAsType(source, R.id.agency_talent_num, "field 'talentNum'", TextView.class);
        target.memberNum = Utils.findRequiredViewAsType(source, R.id.agency_member_num, "field 'memberNum'", TextView.class);
        target.createTime = Utils.findRequiredViewAsType(source, R.id.agency_create_time, "field 'createTime'", TextView.class);
        target.notice = Utils.findRequiredViewAsType(source, R.id.agency_notice, "field 'notice'", TextView.class);
        target.director = Utils.findRequiredViewAsType(source, R.id.agency_director, "field 'director'", TextView.class);
        target.directorImage = Utils.findRequiredViewAsType(source, R.id.agency_director_image, "field 'directorImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws, because the first call nulls target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.oprBtn = null;
        target.poster = null;
        target.talentNum = null;
        target.memberNum = null;
        target.createTime = null;
        target.notice = null;
        target.director = null;
        target.directorImage = null;

        // Removing the listener drops its reference to target, which would otherwise stay
        // reachable from the button.
        oprBtnView.setOnClickListener(null);
        oprBtnView = null;

        this.target = null;
    }
}
