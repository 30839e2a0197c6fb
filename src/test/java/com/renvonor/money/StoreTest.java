/*
 * Buys a VIP through the store as the seed user ALICE, whose 5000 coins decide the outcome: a
 * one-month level 1 VIP at 1000 coins goes through, the lifetime option at 30000 is refused.
 * openFirstVip walks Me page, store list, first VIP row and buy screen, and waits until the buy
 * screen has loaded the balance, so both tests start from the same state. Results are checked on
 * the server's users and orders rows as well as on screen.
 */
package com.renvonor.money;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.VipInfo;
import com.renvonor.ui.activity.BuyActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.RechargeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The store from the Me page: a VIP is bought with the server's balance, or refused when it is short. */
public class StoreTest extends MoneyTest {

    private static final int ALICE = 1001; // 5000 coins, no VIP in the seed

    /** Me -> Store -> the first VIP (level 1, 1000 coins a month) -> the buy screen with the balance loaded. */
    private BuyActivity openFirstVip() {
        MainActivity main = openMe();
        tapMe(main, R.id.button_store);
        // One-element array so the lambda, which may only capture effectively final locals, can
        // hand the found list back.
        final ListView[] list = new ListView[1];
        waitFor("the VIP list", () -> {
            Fragment store = main.getSupportFragmentManager().findFragmentByTag("store");
            // Stays null until the store fragment and its view exist, so waitFor keeps polling
            // instead of failing on a null.
            list[0] = store == null || store.getView() == null ? null : (ListView) store.getView().findViewById(R.id.store_vip_list_lv);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        tap(list[0].getChildAt(0).findViewById(R.id.vip_item_col1));
        Intent it = started(BuyActivity.class);
        assertEquals(1, ((VipInfo) it.getSerializableExtra("vipInfo")).getLevel());
        BuyActivity buy = (BuyActivity) start(it).get();
        // The balance arrives after the screen opens; reading buy_balance earlier would not give
        // the server's 5000.
        waitFor("the balance", () -> text(buy, R.id.buy_balance).equals("5000"));
        return buy;
    }

    private static void tapBuy(BuyActivity buy) {
        // The buy button is found by its label from the string resource, searching the whole
        // window.
        tap(button(buy.getWindow().getDecorView(), buy.getString(R.string.label_buy)));
    }

    private static View button(View v, String label) {
        // Depth-first search returning the first Button whose text equals the label exactly, or
        // null when none does.
        if (v instanceof android.widget.Button && label.equals(((android.widget.Button) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View b = button(((android.view.ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void buyingAVipTakesTheServerBalanceAndShowsIt() throws Exception {
        signIn("alice", "alicepass1");
        BuyActivity buy = openFirstVip();
        assertEquals("1000", text(buy, R.id.buy_money)); // one month, the first duration
        tapBuy(buy);
        waitFor("the purchase", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // 5000 minus the 1000-coin month leaves 4000, on the server and on screen.
        assertEquals(4000, serverMoney(ALICE));
        assertEquals("4000", text(buy, R.id.buy_balance));
        JSONObject order = serverRows("orders", ALICE).getJSONObject(0);
        assertEquals("VIP", order.getString("goodsType"));
        assertEquals(1000, order.getInt("price"));
        // The success dialog's negative button closes the buy screen.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE));
        assertTrue(buy.isFinishing());
    }

    @Test
    public void tooLittleBalanceIsRefusedAndOffersTopUp() throws Exception {
        signIn("alice", "alicepass1");
        BuyActivity buy = openFirstVip();
        tap(buy.findViewById(R.id.buy_item_5));
        assertEquals("LifeTime", text(buy, R.id.buy_item_5));
        // The lifetime option costs 30000, well over the 5000 balance.
        assertEquals("30000", text(buy, R.id.buy_money));
        tapBuy(buy);
        waitFor("the refusal", () -> "Insufficient balance, please top up.".equals(toast()));
        assertEquals(5000, serverMoney(ALICE));
        // The refusal leaves the balance and the order table untouched.
        assertEquals(0, serverRows("orders", ALICE).length());
        assertEquals("5000", text(buy, R.id.buy_balance));
        // The screen stays open so its top-up link can still be tapped.
        assertFalse(buy.isFinishing());

        tap(buy.findViewById(R.id.buy_1_recharge));
        started(RechargeActivity.class);
    }
}
