/*
 * Shows the about screen, with the version text and a back action that closes the screen.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.util.DateUtil;
import com.renvonor.util.PhoneUtil;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_setting_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView descriptionTv = (TextView) findViewById(R.id.version_txt);
        // The layout's own text is used as a format string with two arguments: the version name
        // plus portal type, and a fixed millisecond timestamp printed as yyyy/MM/dd.
        descriptionTv.setText(String.format(descriptionTv.getText().toString(),
                PhoneUtil.getAppVersionName(this) + " " +
                        PhoneUtil.getPortalType(this),
                DateUtil.getDate("yyyy/MM/dd", 1497447221174l)));
    }

    /**
     * Takes a View argument, the signature an XML onClick handler needs.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "About");
    }
}
