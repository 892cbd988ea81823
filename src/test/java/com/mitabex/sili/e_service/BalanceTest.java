/*
 * Runs MainActivity against the backend started in JobTest and opens drawer item 3, the balance
 * page. Signed-in user 1 has three balance records and user 2 has none; the tests check these as a
 * sum, as rows or as the empty view. One test makes the balance request fail, and one follows a
 * recharge from the amount dialog into PayMoneyActivity until the payment reports it did not
 * finish.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.PayMoneyActivity;
import com.mitabex.sili.e_service.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drawer 我的余额: the balance and its history, and the recharge up to the payment's answer. */
public class BalanceTest extends JobTest {

    @Test
    public void balanceShowsSumAndHistoryNewestFirst() throws Exception {
        signedIn("1", "13800000001");
        final MainActivity main = openBalance();
        assertEquals("我的余额", text(main, R.id.title));
        // 1180 is the sum of the three rows below: 500 + 800 - 120.
        assertEquals("1180元", text(main, R.id.balance_money));
        ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("-120 消费 2015-07-02 18:20", row(list, 0));
        assertEquals("800 充值 2015-06-20 15:30", row(list, 1));
        assertEquals("500 充值 2015-06-01 10:00", row(list, 2));
    }

    @Test
    public void anUnreachableBalanceClosesTheSpinner() throws Exception {
        signedIn("1", "13800000001");
        MainActivity main = startApp();
        // MainActivity also asks for the balance when it starts; waiting for that answer first
        // keeps the failure set next from hitting it instead of the drawer's request.
        waitFor(() -> ReflectionHelpers.getField(main, "sumrmb") != null); // the drawer's balance came
        http("POST", "/down?svc=00037");
        drawer(main, 3);
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog shown for the request must be closed after the failure, not left
        // spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userWithoutRecordsSeesZeroAndTheEmptyView() throws Exception {
        signedIn("2", "13800000002");
        MainActivity main = openBalance();
        // With no records the test expects a sum with two decimals, while user 1's sum shows as a
        // whole number.
        assertEquals("0.00元", text(main, R.id.balance_money));
        assertEquals(View.VISIBLE, main.findViewById(R.id.balance_nothing).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pull_refresh_list).getVisibility());
    }

    @Test
    public void rechargeAsksForAnAmountThenPaysAndIsAnsweredUnpaid() throws Exception {
        signedIn("1", "13800000001");
        MainActivity main = openBalance();
        click(main, R.id.balance_recharge);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK with an empty amount field only shows a toast; no activity starts, and the same
        // dialog takes the amount on the next click.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.dialog_money)).setText("200");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), intent.getComponent().getClassName());
        // The type extra 0 marks a recharge, which PayMoneyActivity shows as 充值 together with the
        // typed amount.
        assertEquals("0", intent.getStringExtra("type"));

        PayMoneyActivity pay = Robolectric.buildActivity(PayMoneyActivity.class, intent).setup().get();
        assertEquals("充值", text(pay, R.id.pay_what));
        assertEquals("200元", text(pay, R.id.pay_money));
        // The commit is answered as unpaid: a toast appears and the payment page stays open.
        click(pay, R.id.pay_commit);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    /** Starts the app and picks 我的余额 in the drawer, waiting for the balance's answer. */
    private static MainActivity openBalance() throws Exception {
        final MainActivity main = startApp();
        drawer(main, 3);
        // balance_money is filled when the answer arrives, so its 元 suffix marks that the page has
        // loaded.
        waitFor(() -> text(main, R.id.balance_money).endsWith("元"));
        return main;
    }

    private static String row(ListView list, int i) {
        // One row's amount, type and time joined by spaces, read from the view the adapter builds
        // for position i.
        return text(list.getAdapter().getView(i, null, list), R.id.balance_rmb, R.id.balance_type, R.id.balance_ctime);
    }
}
