/*
 * Covers top-up from the Me page as the seed user ALICE, asserting on the test server's payments,
 * bills and users rows rather than only on screens. The M-Pesa path checks amount and phone on the
 * device, then sends a request the server records and refuses, leading to the how-to screen; the
 * PayPal path opens a web page for a server URL and comes back cancelled. Neither credits coins;
 * only a VIP bought through the API produces a bill, which the record screen lists and pickRange
 * filters.
 */
package com.renvonor.money;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.MpesaActivity;
import com.renvonor.ui.activity.RechargeActivity;
import com.renvonor.ui.activity.TransactionRecordActivity;
import com.renvonor.ui.activity.WebPayViewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Top-up from the Me page: M-Pesa (refused by the server, nothing credited), PayPal (a page that never pays), the bill record. */
public class TopUpTest extends MoneyTest {

    private static final int ALICE = 1001; // 5000 coins in the seed

    private RechargeActivity openTopUp() {
        MainActivity main = openMe();
        tapMe(main, R.id.button_topup);
        return (RechargeActivity) start(started(RechargeActivity.class)).get();
    }

    @Test
    public void mpesaRequestIsRefusedCreditsNothingAndPointsToHowTo() throws Exception {
        signIn("alice", "alicepass1");
        RechargeActivity r = openTopUp();
        assertEquals("5000", text(r, R.id.tvAccountBalance));
        assertEquals(View.VISIBLE, r.findViewById(R.id.layoutPhoneNo).getVisibility()); // M-Pesa is chosen
        // The preset chip sets the amount to 100.
        tap(r.findViewById(R.id.tv_recharge_hundred));
        ((EditText) r.findViewById(R.id.etPhoneNumber)).setText("712345678");
        tap(r.findViewById(R.id.recharge_confirm));

        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        JSONArray asked = serverRows("payments", ALICE);
        assertEquals(1, asked.length());
        // The request's msisdn is the country code plus the nine typed digits, with no plus sign.
        assertEquals("254712345678", asked.getJSONObject(0).getString("msisdn"));
        // Zero delta: the amount must be exactly 100.
        assertEquals(100.0, asked.getJSONObject(0).getDouble("amount"), 0);
        assertEquals(5000, serverMoney(ALICE));
        // The refused payment credits nothing and leaves no bill.
        assertEquals(0, serverRows("bills", ALICE).length());

        // The dialog's positive button leads to the how-to screen for this user's id.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        Intent howTo = started(MpesaActivity.class);
        assertEquals(ALICE, howTo.getIntExtra("intent_extra_userid", 0));
    }

    @Test
    public void howToGivesPaybillAccountAndRate() {
        signIn("alice", "alicepass1");
        RechargeActivity r = openTopUp();
        tap(r.findViewById(R.id.bFaq));
        MpesaActivity m = (MpesaActivity) start(started(MpesaActivity.class)).get();
        String steps = text(m, R.id.mpesa_steps);
        // paybill from the config, the user id as the account, and the config's KES rate (50.0 shown as 50)
        assertTrue(steps, steps.contains("780480") && steps.contains("1001") && steps.contains("Amount 50")
                && steps.contains("(1 Ksh = 50 coins)") && !steps.contains("%"));
    }

    @Test
    public void mpesaAmountAndPhoneRulesStopTheRequest() throws Exception {
        signIn("alice", "alicepass1");
        RechargeActivity r = openTopUp();
        EditText amount = (EditText) r.findViewById(R.id.recharge_money_edt), phone = (EditText) r.findViewById(R.id.etPhoneNumber);
        phone.setText("712345678");
        // Below 50, above 10000 and non-numeric text all give the same toast, and none reaches the
        // server, as the payments count below shows.
        for (String bad : new String[]{"49", "10001", "abc"}) {
            amount.setText(bad);
            tap(r.findViewById(R.id.recharge_confirm));
            assertEquals(" Amount should be between 50 to 10,000", toast());
        }
        amount.setText("50");
        phone.setText("");
        tap(r.findViewById(R.id.recharge_confirm));
        assertEquals("Please enter your Phone Number", toast());
        phone.setText("71234567");
        tap(r.findViewById(R.id.recharge_confirm));
        // Eight digits after the prefix are one short and rejected.
        assertEquals("Incorrect Phone Number", toast());
        assertEquals(0, serverRows("payments", ALICE).length());

        // A typed amount gives way to a chosen one.
        amount.setText("60");
        phone.setText("712345678");
        // The chosen 300 replaces the typed 60 in the request sent.
        tap(r.findViewById(R.id.tv_recharge_three_hundred));
        tap(r.findViewById(R.id.recharge_confirm));
        waitFor("the request", () -> serverRows("payments", ALICE).length() == 1);
        assertEquals(300.0, serverRows("payments", ALICE).getJSONObject(0).getDouble("amount"), 0);
    }

    @Test
    public void paypalShowsTheServerPageAndNeverCredits() throws Exception {
        signIn("alice", "alicepass1");
        RechargeActivity r = openTopUp();
        tap(r.findViewById(R.id.recharge_paypal));
        // Choosing PayPal hides the phone field.
        assertEquals(View.GONE, r.findViewById(R.id.layoutPhoneNo).getVisibility());
        EditText amount = (EditText) r.findViewById(R.id.recharge_money_edt);
        amount.setText("1001");
        tap(r.findViewById(R.id.recharge_confirm));
        // PayPal has its own range, 1 to 1000, so 1001 is rejected.
        assertEquals(" Amount should be between 1 to 1000", toast());
        amount.setText("5");
        tap(r.findViewById(R.id.recharge_confirm));

        // The payment page is started for a result with request code 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(1, sent.requestCode);
        Intent pay = sent.intent;
        assertEquals(WebPayViewActivity.class.getName(), pay.getComponent().getClassName());
        String url = pay.getStringExtra("url");
        // The URL is built on the server's base URL and carries the subtotal and the user id.
        assertTrue(url, url.startsWith(server.baseUrl() + "paypal/paymentwithpaypal?") && url.contains("subtotal=5&userId=1001"));
        WebPayViewActivity web = (WebPayViewActivity) start(pay).get();
        // The web view loads exactly the URL it was given.
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        web.onBackPressed();
        assertTrue(web.isFinishing());
        // Backing out finishes the page as cancelled, and the balance and bills stay as they were.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertEquals(5000, serverMoney(ALICE));
        assertEquals(0, serverRows("bills", ALICE).length());
    }

    @Test
    public void recordListsTheBillsOfTheChosenRange() throws Exception {
        signIn("alice", "alicepass1");
        // Buys a VIP through the API before the screen opens, so the record has one bill of -1000
        // coins.
        assertTrue(HttpApi.getInstance().getService().buyVIP(1, "1").toBlocking().first().isSucc());
        MainActivity main = openMe();
        tapMe(main, R.id.me_top_up_record);
        TransactionRecordActivity rec = (TransactionRecordActivity) start(started(TransactionRecordActivity.class)).get();
        View list = rec.findViewById(R.id.recycler_view);
        waitFor("the bill", () -> shows(list, "Buy VIP VIP"));
        assertTrue(shows(list, "-1000" + rec.getString(R.string.common_unit)));

        // 800 to 400 days back excludes today's bill, so the no-data view shows.
        pickRange(rec, 800, 400);
        waitFor("an empty range", () -> rec.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        assertFalse(shows(list, "Buy VIP VIP"));
        // Yesterday to today brings the bill back.
        pickRange(rec, 1, 0);
        waitFor("the bill again", () -> shows(list, "Buy VIP VIP"));
    }
}
