/*
 * Wires GomaLottoFragment to the views of its lottery layout. The constructor finds each required
 * view under source and stores typed references in the fragment's fields. It gives every clickable
 * view a debouncing listener that passes the clicked view to the fragment's single onClick, and it
 * ends by gathering the three ten-view digit columns into lists. Because all clicks reach one
 * method, the fragment must tell them apart by the view's id. unbind reverses the work: it clears
 * the fields, detaches every listener through the views kept here and then drops target, so a
 * second call throws IllegalStateException.
 */
package com.renvonor.ui.gomalotto;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;

/**
 * Binds the lottery screen's digit balls, entry fields and buttons; every click goes to onClick.
 */
public class GomaLottoFragment_ViewBinding<T extends GomaLottoFragment> implements Unbinder {
    /**
     * The listeners capture the constructor's final target parameter, not this field, so nulling
     * this field alone would not free the fragment; unbind also removes every listener for that
     * reason.
     */
    protected T target;

    // Click views are named view_<id name>, not view<id number>, as R ids are not fixed numbers.
    private View view_purchaseImage;
    private View view_resetImage;
    private View view_lotteryHistoryExpand;
    private View view_lotteryHistoryCollapse;
    /**
     * The fields from this one down to view_luckyPickButton, and the terms and agree fields at the
     * end, hold click-only views for which this binding sets no fragment field, so these
     * references are the only handles unbind has on them.
     */
    private View view_help_lottery;
    private View view_luckyPickButton;
    /**
     * The thirty digit views, ten per column, each get their own listener and therefore their own
     * field here; the same views also go into the fragment's three list fields.
     */
    private View view_tv0Ball1;
    private View view_tv1Ball1;
    private View view_tv2Ball1;
    private View view_tv3Ball1;
    private View view_tv4Ball1;
    private View view_tv5Ball1;
    private View view_tv6Ball1;
    private View view_tv7Ball1;
    private View view_tv8Ball1;
    private View view_tv9Ball1;
    private View view_tv0Ball2;
    private View view_tv1Ball2;
    private View view_tv2Ball2;
    private View view_tv3Ball2;
    private View view_tv4Ball2;
    private View view_tv5Ball2;
    private View view_tv6Ball2;
    private View view_tv7Ball2;
    private View view_tv8Ball2;
    private View view_tv9Ball2;
    private View view_tv0Ball3;
    private View view_tv1Ball3;
    private View view_tv2Ball3;
    private View view_tv3Ball3;
    private View view_tv4Ball3;
    private View view_tv5Ball3;
    private View view_tv6Ball3;
    private View view_tv7Ball3;
    private View view_tv8Ball3;
    private View view_tv9Ball3;
    private View view_lotteryTerms;
    private View view_lotteryAgree;

    /**
     * source must be the fragment's inflated root, because every id is looked up beneath it.
     * Lookups run in a fixed order, and the first missing id or wrong view type throws, so the
     * fields set before that point stay filled and the later views get no listener. Since the
     * constructor never returns in that case, no binding object exists to unbind.
     */
    public GomaLottoFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // One scratch variable, reused for each clickable view: it holds the untyped result of
        // findRequiredView long enough for the view to be cast into a fragment field, saved in its
        // view_ field and given a listener.
        View view;
        // Display-only fields such as tvTimer are typed lookups with no listener, so clicks on
        // them reach nothing bound here.
        target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tvTimer, "field 'tvTimer'", TextView.class);
        // The description names both the field and onClick because the view serves both. Butter
        // Knife puts this text into the exception it throws when the id is missing, and castView
        // uses its own text when the view is not an ImageView, so the message says which binding
        // failed.
        view = Utils.findRequiredView(source, R.id.purchaseImage, "field 'purchaseImage' and method 'onClick'");
        target.purchaseImage = Utils.castView(view, R.id.purchaseImage, "field 'purchaseImage'", ImageView.class);
        view_purchaseImage = view;
        // Butter Knife's DebouncingOnClickListener keeps one switch shared by all its instances.
        // After a click it ignores further clicks on any such view until a task it posts to the
        // main thread has run, so a quick double tap on purchaseImage, or taps on two lottery
        // views at once, reach onClick only once. The tapped view is handed on as p0.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // pickNumbersTv and the two entry fields are only looked up here; reading what the user
        // typed is left to the fragment.
        target.pickNumbersTv = Utils.findRequiredViewAsType(source, R.id.pickNumbersTv, "field 'pickNumbersTv'", TextView.class);
        target.entriesEditText = Utils.findRequiredViewAsType(source, R.id.entriesEditText, "field 'entriesEditText'", EditText.class);
        target.issuesEditText = Utils.findRequiredViewAsType(source, R.id.issuesEditText, "field 'issuesEditText'", EditText.class);
        // resetImage goes through the same three steps as purchaseImage: it is cast into its
        // field, kept in view_resetImage and wired to onClick.
        view = Utils.findRequiredView(source, R.id.resetImage, "field 'resetImage' and method 'onClick'");
        target.resetImage = Utils.castView(view, R.id.resetImage, "field 'resetImage'", ImageView.class);
        view_resetImage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvPreviousIssueno = Utils.findRequiredViewAsType(source, R.id.tvPreviousIssueno, "field 'tvPreviousIssueno'", TextView.class);
        target.tvPreviousResult = Utils.findRequiredViewAsType(source, R.id.tvPreviousResult, "field 'tvPreviousResult'", TextView.class);
        target.tvCurrentIssueno = Utils.findRequiredViewAsType(source, R.id.tvCurrentIssueno, "field 'tvCurrentIssueno'", TextView.class);
        target.tvNoDataFound = Utils.findRequiredViewAsType(source, R.id.tvNoDataFound, "field 'tvNoDataFound'", TextView.class);
        // The nav bar is looked up under transaction_nav_bar, the same id the direct message chat
        // binding uses, each within its own layout.
        target.mNavBar = Utils.findRequiredViewAsType(source, R.id.transaction_nav_bar, "field 'mNavBar'", NavigationBar.class);
        // gomaDataLl is taken from the dataLL id; the field name and the id differ, so a rename of
        // either must keep this pairing.
        target.gomaDataLl = Utils.findRequiredViewAsType(source, R.id.dataLL, "field 'gomaDataLl'", LinearLayout.class);
        target.tvFinalNumber = Utils.findRequiredViewAsType(source, R.id.tvFinalNumber, "field 'tvFinalNumber'", TextView.class);
        // termsCheckBox is only a field here; the separate lotteryTerms and lotteryAgree views
        // further down carry the clicks.
        target.termsCheckBox = Utils.findRequiredViewAsType(source, R.id.termsCheckBox, "field 'termsCheckBox'", CheckBox.class);
        target.totalAmountTv = Utils.findRequiredViewAsType(source, R.id.totalAmountTv, "field 'totalAmountTv'", TextView.class);
        // lotteryHistoryExpand and lotteryHistoryCollapse both send their clicks to the same
        // onClick, which must branch on the view's id to tell them apart.
        view = Utils.findRequiredView(source, R.id.lotteryHistoryExpand, "field 'lotteryHistoryExpand' and method 'onClick'");
        target.lotteryHistoryExpand = Utils.castView(view, R.id.lotteryHistoryExpand, "field 'lotteryHistoryExpand'", ImageView.class);
        view_lotteryHistoryExpand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.lotteryHistoryCollapse, "field 'lotteryHistoryCollapse' and method 'onClick'");
        target.lotteryHistoryCollapse = Utils.castView(view, R.id.lotteryHistoryCollapse, "field 'lotteryHistoryCollapse'", ImageView.class);
        view_lotteryHistoryCollapse = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // From here on, each view gets a listener but no fragment field: the description mentions
        // only onClick, so a missing-id error names no field. The view is still kept in
        // view_help_lottery, the only reference unbind can use to remove the listener.
        view = Utils.findRequiredView(source, R.id.help_lottery, "method 'onClick'");
        view_help_lottery = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // luckyPickButton is click-only in the same way.
        view = Utils.findRequiredView(source, R.id.luckyPickButton, "method 'onClick'");
        view_luckyPickButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // First of the thirty digit views. Each one is fetched untyped here for its click and
        // fetched again by the same id into numberTextViewsBall1 at the end of the constructor.
        // Both lookups search the same source, so they return the same view, which ends up both
        // clickable and held in the list.
        view = Utils.findRequiredView(source, R.id.tv0Ball1, "method 'onClick'");
        view_tv0Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Every digit listener is a separate instance that passes its own view on, so onClick can
        // tell which of the thirty views was tapped only from the id of p0.
        view = Utils.findRequiredView(source, R.id.tv1Ball1, "method 'onClick'");
        view_tv1Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv2Ball1, "method 'onClick'");
        view_tv2Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv3Ball1, "method 'onClick'");
        view_tv3Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv4Ball1, "method 'onClick'");
        view_tv4Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv5Ball1, "method 'onClick'");
        view_tv5Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv6Ball1, "method 'onClick'");
        view_tv6Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv7Ball1, "method 'onClick'");
        view_tv7Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv8Ball1, "method 'onClick'");
        view_tv8Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv9Ball1, "method 'onClick'");
        view_tv9Ball1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The Ball2 column repeats the Ball1 pattern for the ids tv0Ball2 to tv9Ball2; its clicks
        // reach the same onClick as Ball1's, so the ids are the only way to tell the columns
        // apart.
        view = Utils.findRequiredView(source, R.id.tv0Ball2, "method 'onClick'");
        view_tv0Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv1Ball2, "method 'onClick'");
        view_tv1Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv2Ball2, "method 'onClick'");
        view_tv2Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv3Ball2, "method 'onClick'");
        view_tv3Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv4Ball2, "method 'onClick'");
        view_tv4Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv5Ball2, "method 'onClick'");
        view_tv5Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv6Ball2, "method 'onClick'");
        view_tv6Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv7Ball2, "method 'onClick'");
        view_tv7Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv8Ball2, "method 'onClick'");
        view_tv8Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv9Ball2, "method 'onClick'");
        view_tv9Ball2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Ball3 is the last of the three ten-view columns wired for clicks.
        view = Utils.findRequiredView(source, R.id.tv0Ball3, "method 'onClick'");
        view_tv0Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv1Ball3, "method 'onClick'");
        view_tv1Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv2Ball3, "method 'onClick'");
        view_tv2Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv3Ball3, "method 'onClick'");
        view_tv3Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv4Ball3, "method 'onClick'");
        view_tv4Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv5Ball3, "method 'onClick'");
        view_tv5Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv6Ball3, "method 'onClick'");
        view_tv6Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv7Ball3, "method 'onClick'");
        view_tv7Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv8Ball3, "method 'onClick'");
        view_tv8Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv9Ball3, "method 'onClick'");
        view_tv9Ball3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // lotteryTerms and lotteryAgree are click-only as well; termsCheckBox above is a separate
        // view that gets no listener from this binding.
        view = Utils.findRequiredView(source, R.id.lotteryTerms, "method 'onClick'");
        view_lotteryTerms = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.lotteryAgree, "method 'onClick'");
        view_lotteryAgree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // numberTextViewsBall1 holds the ten Ball1 views in id order, so index i is the view found
        // under tv<i>Ball1, and any code that indexes the list by position relies on that order.
        // Each entry is looked up again by id rather than taken from the view_ fields, and must be
        // a TextView or the cast throws.
        target.numberTextViewsBall1 = Utils.listOf(
            Utils.findRequiredViewAsType(source, R.id.tv0Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv1Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv2Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv3Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv4Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv5Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv6Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv7Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv8Ball1, "field 'numberTextViewsBall1'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv9Ball1, "field 'numberTextViewsBall1'", TextView.class));
        // Same ordering for Ball2: entry i is the view under tv<i>Ball2.
        target.numberTextViewsBall2 = Utils.listOf(
            Utils.findRequiredViewAsType(source, R.id.tv0Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv1Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv2Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv3Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv4Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv5Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv6Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv7Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv8Ball2, "field 'numberTextViewsBall2'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv9Ball2, "field 'numberTextViewsBall2'", TextView.class));
        // The same again for Ball3. The lists are filled last, so if any earlier lookup throws,
        // none of the three is set.
        target.numberTextViewsBall3 = Utils.listOf(
            Utils.findRequiredViewAsType(source, R.id.tv0Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv1Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv2Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv3Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv4Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv5Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv6Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv7Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv8Ball3, "field 'numberTextViewsBall3'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv9Ball3, "field 'numberTextViewsBall3'", TextView.class));
    }

    /**
     * Must run at most once, after the fragment is done with its views; afterwards every field
     * listed below is null, and fragment code that reads one of them gets null.
     */
    @Override
    public void unbind() {
        T target = this.target;
        // A repeated call stops here before any field or listener is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTimer = null;
        target.purchaseImage = null;
        target.pickNumbersTv = null;
        target.entriesEditText = null;
        target.issuesEditText = null;
        target.resetImage = null;
        target.tvPreviousIssueno = null;
        target.tvPreviousResult = null;
        target.tvCurrentIssueno = null;
        target.tvNoDataFound = null;
        target.mNavBar = null;
        target.gomaDataLl = null;
        target.tvFinalNumber = null;
        target.termsCheckBox = null;
        target.totalAmountTv = null;
        target.lotteryHistoryExpand = null;
        target.lotteryHistoryCollapse = null;
        // The three digit lists are dropped as whole objects; the views inside them lose their
        // listeners further down through the view_ fields, not through the lists.
        target.numberTextViewsBall1 = null;
        target.numberTextViewsBall2 = null;
        target.numberTextViewsBall3 = null;

        // Listeners are removed through the saved views rather than the fragment's fields, which
        // are already null at this point and were never set for the click-only views. Each
        // listener captures the fragment, so one left attached would let its view keep the
        // fragment reachable.
        view_purchaseImage.setOnClickListener(null);
        view_purchaseImage = null;
        view_resetImage.setOnClickListener(null);
        view_resetImage = null;
        view_lotteryHistoryExpand.setOnClickListener(null);
        view_lotteryHistoryExpand = null;
        view_lotteryHistoryCollapse.setOnClickListener(null);
        view_lotteryHistoryCollapse = null;
        // The click-only views, which have no fragment field, can be reached here only through
        // these saved references.
        view_help_lottery.setOnClickListener(null);
        view_help_lottery = null;
        view_luckyPickButton.setOnClickListener(null);
        view_luckyPickButton = null;
        // All thirty digit views are detached one by one, column by column, in the same order in
        // which they were wired.
        view_tv0Ball1.setOnClickListener(null);
        view_tv0Ball1 = null;
        view_tv1Ball1.setOnClickListener(null);
        view_tv1Ball1 = null;
        view_tv2Ball1.setOnClickListener(null);
        view_tv2Ball1 = null;
        view_tv3Ball1.setOnClickListener(null);
        view_tv3Ball1 = null;
        view_tv4Ball1.setOnClickListener(null);
        view_tv4Ball1 = null;
        view_tv5Ball1.setOnClickListener(null);
        view_tv5Ball1 = null;
        view_tv6Ball1.setOnClickListener(null);
        view_tv6Ball1 = null;
        view_tv7Ball1.setOnClickListener(null);
        view_tv7Ball1 = null;
        view_tv8Ball1.setOnClickListener(null);
        view_tv8Ball1 = null;
        view_tv9Ball1.setOnClickListener(null);
        view_tv9Ball1 = null;
        view_tv0Ball2.setOnClickListener(null);
        view_tv0Ball2 = null;
        view_tv1Ball2.setOnClickListener(null);
        view_tv1Ball2 = null;
        view_tv2Ball2.setOnClickListener(null);
        view_tv2Ball2 = null;
        view_tv3Ball2.setOnClickListener(null);
        view_tv3Ball2 = null;
        view_tv4Ball2.setOnClickListener(null);
        view_tv4Ball2 = null;
        view_tv5Ball2.setOnClickListener(null);
        view_tv5Ball2 = null;
        view_tv6Ball2.setOnClickListener(null);
        view_tv6Ball2 = null;
        view_tv7Ball2.setOnClickListener(null);
        view_tv7Ball2 = null;
        view_tv8Ball2.setOnClickListener(null);
        view_tv8Ball2 = null;
        view_tv9Ball2.setOnClickListener(null);
        view_tv9Ball2 = null;
        view_tv0Ball3.setOnClickListener(null);
        view_tv0Ball3 = null;
        view_tv1Ball3.setOnClickListener(null);
        view_tv1Ball3 = null;
        view_tv2Ball3.setOnClickListener(null);
        view_tv2Ball3 = null;
        view_tv3Ball3.setOnClickListener(null);
        view_tv3Ball3 = null;
        view_tv4Ball3.setOnClickListener(null);
        view_tv4Ball3 = null;
        view_tv5Ball3.setOnClickListener(null);
        view_tv5Ball3 = null;
        view_tv6Ball3.setOnClickListener(null);
        view_tv6Ball3 = null;
        view_tv7Ball3.setOnClickListener(null);
        view_tv7Ball3 = null;
        view_tv8Ball3.setOnClickListener(null);
        view_tv8Ball3 = null;
        view_tv9Ball3.setOnClickListener(null);
        view_tv9Ball3 = null;
        // The last two click-only views.
        view_lotteryTerms.setOnClickListener(null);
        view_lotteryTerms = null;
        view_lotteryAgree.setOnClickListener(null);
        view_lotteryAgree = null;

        // Cleared last, so a second call fails at the check above instead of calling
        // setOnClickListener on view_ fields that are null by then, which would throw
        // NullPointerException.
        this.target = null;
    }
}
