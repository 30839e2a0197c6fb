/*
 * Shows payment steps for the logged-in user by filling a format string taken from the layout's
 * text view with a paybill number, the user's id, a fixed amount label and a rate, then
 * highlighting those values. All of this happens in onCreate, after the bound views are available.
 * A missing login opens the login screen and leaves the text untouched. The rate and paybill
 * number come from SystemConfig with fallbacks, and an optional intent extra makes the page scroll
 * to its bottom once laid out.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.SPUtil;

import java.util.Map;

public class MpesaActivity extends BaseActivity {

    /**
     * Formatted into the steps and later found again by indexOf so it can be coloured, so the
     * label must appear verbatim in the final text.
     */
    private static final String AMOUNT_STR = "Amount 50";
    @BindView(R.id.faq_nav_bar)
    NavigationBar mfaqNavBar;
    @BindView(R.id.mpesa_steps)
    TextView mpesaSteps;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * Read from the "intent_extra_userid" extra; only its presence matters, and any non-null value
     * makes the page scroll to the bottom.
     */
    Integer scrollorNot;
    /**
     * This default is used when the config has no KES rate.
     */
    private String kesRate = "50";
    /**
     * Kept as a field because the highlighting searches for this exact string in the formatted
     * text.
     */
    private String paybillNumber;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mpesa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollorNot = (Integer) getIntent().getSerializableExtra("intent_extra_userid");
        mfaqNavBar.titleTv.setText("MPESA");
        mfaqNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);

        mfaqNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MpesaActivity.this.finish();
            }
        });
        UserInfo userInfo = SPUtil.getUserLoginInfo(this);

        if (userInfo == null) {
            startActivity(new Intent(MpesaActivity.this, LoginActivity.class));
        } else {
            // The rate is replaced only when the map exists and has a non-null "KES" entry;
            // otherwise the field default stays.
            Map<String, Double> currencyRates = SystemConfig.getConfigs(this).getCurrencyRate();
            if (currencyRates != null && currencyRates.get("KES") != null) {
                double rate = currencyRates.get("KES");
                // String.valueOf turns 50 into "50.0", so whole values are rewritten as a long on
                // the next line: 50.0 becomes "50" while 49.5 stays "49.5".
                kesRate = String.valueOf(rate);
                // show whole rates without a decimal part
                if (Math.round(rate) - rate == 0) kesRate = String.valueOf((long) rate);
            }
            // The argument is the fallback handed to the config getter.
            paybillNumber = SystemConfig.getConfigs(this).getMpesa_paybill_number("780480");
            // The view's layout text is used as the format pattern, so its placeholders must take,
            // in order, the paybill number, user id, amount label and rate. The pattern is
            // overwritten by the result, so it is only available on this first pass.
            mpesaSteps.setText(String.format(mpesaSteps.getText().toString(),
                    paybillNumber, userInfo.getId(), AMOUNT_STR, kesRate));
            SpannableString ss = new SpannableString(mpesaSteps.getText());
            // Each span covers the first occurrence of its value in the formatted text. The
            // paybill number and the user id get the primary colour plus bold, and the amount
            // label gets the colour only.
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                    mpesaSteps.getText().toString().indexOf(paybillNumber),
                    mpesaSteps.getText().toString().indexOf(paybillNumber) + paybillNumber.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), mpesaSteps.getText().toString().indexOf(paybillNumber),
                    mpesaSteps.getText().toString().indexOf(paybillNumber) + paybillNumber.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                    mpesaSteps.getText().toString().indexOf(userInfo.getId().toString()),
                    mpesaSteps.getText().toString().indexOf(userInfo.getId().toString()) + userInfo.getId().toString().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), mpesaSteps.getText().toString().indexOf(userInfo.getId().toString()),
                    mpesaSteps.getText().toString().indexOf(userInfo.getId().toString()) + userInfo.getId().toString().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                    mpesaSteps.getText().toString().indexOf(AMOUNT_STR),
                    mpesaSteps.getText().toString().indexOf(AMOUNT_STR) + AMOUNT_STR.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The spanned copy replaces the plain text so the styles are shown.
            mpesaSteps.setText(ss);

            if (scrollorNot != null) {
                // Posting defers the scroll until after layout, when the scroll view knows its
                // content height; scrolling directly in onCreate would have nothing to scroll.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Recharge FAQ");
    }
}
