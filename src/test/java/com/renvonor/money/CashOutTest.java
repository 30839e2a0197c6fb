/*
 * Drives the cash-out flow against the test server as the seed user DENNIS, checking both what the
 * screens show and the balance and cash-out rows the server ends with. openCashOut and
 * chooseFirstTier walk Me page, tier screen, method screen, each step taking the intent the app
 * started and launching it, so most tests begin from an open CashoutMethodActivity. Server state
 * is read through serverMoney and serverRows only after waitFor has seen the screen or the server
 * react, since a tap returns before its request is done.
 */
package com.renvonor.money;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.ui.activity.CashOutActivity;
import com.renvonor.ui.activity.CashoutMethodActivity;
import com.renvonor.ui.activity.CashoutRecordActivity;
import com.renvonor.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Cash-out from the Me page: tiers, M-Pesa and bank details, the server's balance check, the history. */
public class CashOutTest extends MoneyTest {

    private static final int DENNIS = 1004; // 250000 coins: the 1000 KES tier (200000 coins) and no more

    private CashOutActivity openCashOut() {
        MainActivity main = openMe();
        tapMe(main, R.id.button_cashout);
        // started waits for the next intent and asserts its target class, which is what the cast
        // relies on.
        return (CashOutActivity) start(started(CashOutActivity.class)).get();
    }

    /** The 1000 KES tier -> the method screen. */
    private CashoutMethodActivity chooseFirstTier(CashOutActivity c) {
        tap(c.findViewById(R.id.onekClick));
        Intent it = started(CashoutMethodActivity.class);
        // The tier passes its coin price as the AMOUNT extra; with the 1000 KES the server stores
        // for it in the first test, that is 200000 / 1000 = 200 coins per shilling.
        assertEquals(200000, it.getIntExtra("AMOUNT", 0));
        return (CashoutMethodActivity) start(it).get();
    }

    private static void type(CashoutMethodActivity m, int id, String s) {
        ((EditText) m.findViewById(id)).setText(s);
    }

    private static CharSequence error(CashoutMethodActivity m, int id) {
        return ((TextView) m.findViewById(id)).getError();
    }

    @Test
    public void mpesaCashOutTakesTheCoinsOnTheServer() throws Exception {
        signIn("dennis", "dennispass1");
        CashoutMethodActivity m = chooseFirstTier(openCashOut());
        assertEquals("200,000", text(m, R.id.selctedCoinAmount));
        tap(m.findViewById(R.id.mPesa));
        assertFalse(m.findViewById(R.id.bankNameEt).isShown()); // only M-Pesa's fields
        // The M-Pesa prefix is fixed; the request below carries it in two places.
        assertEquals("+254", text(m, R.id.etPrefix));
        type(m, R.id.mPesa_Name_et, "Dennis Otieno");
        type(m, R.id.phone_no_et, "0712345678");
        tap(m.findViewById(R.id.cash_out_mpesa_click));

        // The confirmation dialog marks the server's answer; the balance and rows are not read
        // before it shows.
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // 250000 seed coins minus the 200000 tier leaves 50000.
        assertEquals(50000, serverMoney(DENNIS));
        JSONObject c = serverRows("cashouts", DENNIS).getJSONObject(0);
        assertEquals(200000, c.getInt("showmoney"));
        assertEquals(1000, c.getInt("currencymoney"));
        JSONObject req = c.getJSONObject("request");
        // M-Pesa requests go out as type "2"; the bank test below expects "1".
        assertEquals("2", req.getString("type"));
        // The typed "0712345678" loses its leading zero: "+254" + "712345678".
        assertEquals("+254712345678", req.getString("account"));
        assertEquals("+254", req.getString("email"));
        assertEquals("Dennis Otieno", req.getString("accountname"));
        // The screen's balance is refreshed to the server's remaining coins.
        assertEquals("Available Diamonds \n50000", text(m, R.id.availableCoins));
    }

    @Test
    public void aTierOpensOnlyWhenTheBalanceCoversIt() {
        signIn("dennis", "dennispass1");
        CashOutActivity c = openCashOut();
        assertEquals("200,000", text(c, R.id.cashOut1));
        assertEquals("400,000", text(c, R.id.cashOut2));
        tap(c.findViewById(R.id.twokClick));
        // 400000 exceeds the 250000 balance, so no screen is started and only a message appears.
        assertNull(nextStarted());
        waitFor("the message", () -> shows(c.getWindow().getDecorView(), "Not Enough Coins"));
        // The lower tier still opens from the same screen after the refusal.
        chooseFirstTier(c);

        tap(c.findViewById(R.id.bInfo));
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        tap(info.findViewById(R.id.okClick));
        assertFalse(info.isShowing());
    }

    @Test
    public void badMpesaAndBankDetailsAreStoppedThenBankCashOutIsSent() throws Exception {
        signIn("dennis", "dennispass1");
        CashoutMethodActivity m = chooseFirstTier(openCashOut());
        tap(m.findViewById(R.id.mPesa));
        type(m, R.id.mPesa_Name_et, "");
        tap(m.findViewById(R.id.cash_out_mpesa_click));
        // An empty name is flagged on its field and nothing is sent.
        assertNotNull(error(m, R.id.mPesa_Name_et));
        type(m, R.id.mPesa_Name_et, "Dennis");
        type(m, R.id.phone_no_et, "71234567"); // "+254" + 8 digits is one short
        tap(m.findViewById(R.id.cash_out_mpesa_click));
        assertNotNull(error(m, R.id.phone_no_et));

        // Back leaves the M-Pesa form but keeps this activity, since the bank option is tapped on
        // the same m next.
        m.onBackPressed();
        tap(m.findViewById(R.id.bankAccount));
        tap(m.findViewById(R.id.cash_out_bankAccount_click));
        assertEquals("cannot be empty", String.valueOf(error(m, R.id.bankNameEt)));
        type(m, R.id.bankNameEt, "KCB");
        type(m, R.id.bankNoET, "12345678901");
        type(m, R.id.email_et, "dennis@example.com");
        tap(m.findViewById(R.id.cash_out_bankAccount_click));
        // An 11-digit account number is refused; the 12-digit one below passes this check.
        assertNotNull(error(m, R.id.bankNoET));
        type(m, R.id.bankNoET, "123456789012");
        type(m, R.id.email_et, "dennis@example");
        tap(m.findViewById(R.id.cash_out_bankAccount_click));
        // An address without a domain suffix is refused.
        assertNotNull(error(m, R.id.email_et));
        // None of the refused attempts reached the server.
        assertEquals(0, serverRows("cashouts", DENNIS).length());

        type(m, R.id.email_et, "dennis@example.com");
        tap(m.findViewById(R.id.cash_out_bankAccount_click));
        waitFor("the request", () -> serverRows("cashouts", DENNIS).length() == 1);
        JSONObject req = serverRows("cashouts", DENNIS).getJSONObject(0).getJSONObject("request");
        assertEquals("1", req.getString("type"));
        assertEquals("123456789012", req.getString("account"));
        // For a bank request the accountname field holds the bank's name, not the holder's.
        assertEquals("KCB", req.getString("accountname"));
        assertEquals("dennis@example.com", req.getString("email"));
        assertEquals(50000, serverMoney(DENNIS));
    }

    @Test
    public void theServerRefusesWhatTheBalanceNoLongerCovers() throws Exception {
        signIn("dennis", "dennispass1");
        CashOutActivity c = openCashOut();
        // Both screens pass the app's own tier check while the balance is still 250000, so only
        // the server can stop the second.
        CashoutMethodActivity first = chooseFirstTier(c), second = chooseFirstTier(c); // a double tap opens two
        for (CashoutMethodActivity m : new CashoutMethodActivity[]{first, second}) {
            tap(m.findViewById(R.id.mPesa));
            type(m, R.id.mPesa_Name_et, "Dennis");
            type(m, R.id.phone_no_et, "712345678");
        }
        tap(first.findViewById(R.id.cash_out_mpesa_click));
        // Waiting for the first row makes the second request go out after the balance has dropped
        // to 50000.
        waitFor("the first cash-out", () -> serverRows("cashouts", DENNIS).length() == 1);
        tap(second.findViewById(R.id.cash_out_mpesa_click));
        // The server's refusal shows on the second screen as this exact text.
        waitFor("the refusal", () -> shows(second.getWindow().getDecorView(), "Network error!,100140"));
        assertEquals(50000, serverMoney(DENNIS));
        // The refused request changed neither the balance nor the number of cash-out rows.
        assertEquals(1, serverRows("cashouts", DENNIS).length());
    }

    @Test
    public void historyListsCashOutsOfTheChosenRangeWithDetails() throws Exception {
        signIn("dennis", "dennispass1");
        // Creates a pending cash-out through the API without the screens; type 2 matches the
        // M-Pesa requests above, and the blocking call returns once the server has answered.
        assertTrue(HttpApi.getInstance().getService().cashOut(200000, "KES", "+254", "+254712345678", 2, "Dennis")
                .toBlocking().first().isSucc());
        CashOutActivity c = openCashOut();
        tap(c.findViewById(R.id.action_cashout));
        CashoutRecordActivity rec = (CashoutRecordActivity) start(started(CashoutRecordActivity.class)).get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) rec.findViewById(R.id.recycler_view);
        waitFor("the cash-out", () -> shows(list, "200000") && shows(list, "Pending"));
        // Besides the coin amount and status, the row shows the 1000 KES.
        assertTrue(shows(list, "1000"));

        // Tapping the first row opens a detail dialog with method, account, status and coins.
        tap(list.getChildAt(0));
        android.app.Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        View d = detail.getWindow().getDecorView();
        assertTrue(shows(d, "M-Pesa +254712345678") && shows(d, "Pending") && shows(d, "200000"));
        detail.dismiss();

        // A range from 800 to 400 days back ends before today's cash-out, so the list empties and
        // the no-data view shows.
        pickRange(rec, 800, 400);
        waitFor("an empty range", () -> rec.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
