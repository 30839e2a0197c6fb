package com.renvonor.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galmeto.priralix.R;
import com.renvonor.util.Logger;

/**
 * RechargeActivity's PayPal top-up: shows the payment page of the "url" extra. The payment counts
 * as made only when the page itself sends the view to a success address (a path ending in
 * "success", e.g. .../paypal/success or .../paysuccess). Then the screen answers RESULT_OK and
 * sends RechargeActivity.PAYSUCCESS_ACTION, which closes the top-up screen. A path ending in
 * "cancel", the back key or any other way out answers RESULT_CANCELED and credits nothing.
 */
public class WebPayViewActivity extends WebViewActivity {

    /**
     * Set once the page has ended the payment, so a redirect seen twice answers only once.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing paid until the page says so.
        setResult(RESULT_CANCELED);
        if (getIntent().getStringExtra("title") == null) {
            mNavBar.titleTv.setText(R.string.top_up);
        }
    }

    @Override
    protected boolean handleUrl(String url) {
        if (finished) {
            return true;
        }
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase();
        if (path.endsWith("success")) {
            Logger.d("paypal paid: " + url);
            finished = true;
            setResult(RESULT_OK);
            // Kept inside the app: only RechargeActivity listens for it.
            Intent paid = new Intent(RechargeActivity.PAYSUCCESS_ACTION);
            paid.setPackage(getPackageName());
            sendBroadcast(paid);
            finish();
            return true;
        }
        if (path.endsWith("cancel")) {
            Logger.d("paypal cancelled: " + url);
            finished = true;
            finish();
            return true;
        }
        return false;
    }
}
