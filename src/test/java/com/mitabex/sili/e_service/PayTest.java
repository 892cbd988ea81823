/*
 * Takes a finished order through to payment from the user's side. The bill helper signs a user in,
 * places an order and has the merchant accept it. It then waits for the main screen's WebSocket to
 * open and only then has the merchant finish the order, after which the bill screen is opened and
 * the tests check how the 120 total splits between the user's balance and what is left to pay.
 * User 1's balance covers the bill and user 2's does not, and a third test covers an unknown order
 * and a failing one.
 */
package com.mitabex.sili.e_service;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.mitabex.sili.e_service.ui.*;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

public class PayTest extends JobTest {

    @Test
    public void billCoveredByCouponAndBalanceIsPaidFromTheBalance() throws Exception {
        PayDetailActivity pay = bill("1", "13800000001");
        // After the 10元 coupon, the 120 bill comes to 110, which user 1's balance covers in full,
        // so paysum is left at 0.
        assertEquals("110元", text(pay, R.id.overrmb));
        assertEquals("0元", text(pay, R.id.paysum));
        click(pay, R.id.paydetail_pay);
        waitFor(() -> "余额充足，已支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isFinishing());
        started(MainActivity.class);
        // A fresh start reads the balance from the backend again; drawer entry 3 shows it with its
        // records, the newest at row 0.
        MainActivity main = startApp();
        drawer(main, 3);
        waitFor(() -> text(main, R.id.balance_money).equals("1070元"));
        ListView records = main.findViewById(R.id.pull_refresh_list);
        View newest = records.getAdapter().getView(0, null, records);
        assertEquals("-110", text(newest, R.id.balance_rmb));
        assertEquals("消费", text(newest, R.id.balance_type));
    }

    @Test
    public void amountLeftGoesToPaymentWhichAnswersUnpaid() throws Exception {
        PayDetailActivity pay = bill("2", "13800000002");
        // User 2's balance covers none of the 110, so all of it moves to paysum.
        assertEquals("0元", text(pay, R.id.overrmb));
        assertEquals("110元", text(pay, R.id.paysum));
        // A full back press, down then up, must not close an unpaid bill.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(pay.isFinishing());
        click(pay, R.id.paydetail_pay);
        PayMoneyActivity money = open(PayMoneyActivity.class);
        assertEquals("订单 " + text(pay, R.id.paydetail_order), text(money, R.id.pay_what));
        assertEquals("110元", text(money, R.id.pay_money));
        // Committing a payment that never completes keeps the user on the payment screen.
        click(money, R.id.pay_commit);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(money.isFinishing());
    }

    @Test
    public void noAmountNoPayAndAnUnreachableBillIsLeft() throws Exception {
        PayDetailActivity gone = Robolectric.buildActivity(PayDetailActivity.class, new Intent().putExtra("oid", "9999")).setup().get();
        // The spinner closing marks that the lookup for order 9999 has come back.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(gone, R.id.paydetail_pay); // an order the backend doesn't know: no amount, nothing to pay
        assertFalse(gone.isFinishing());
        // From here service 00025 fails, so loading order 1001 ends in the network-failure toast
        // and the bill screen closes itself.
        http("POST", "/down?svc=00025");
        PayDetailActivity unreachable = Robolectric.buildActivity(PayDetailActivity.class, new Intent().putExtra("oid", "1001")).setup().get();
        waitFor(unreachable::isFinishing);
        assertEquals("获取网络数据失败！", ShadowToast.getTextOfLatestToast());
    }

    /** The user's order, accepted and finished by the merchant (120 in all) while the app runs. */
    private static PayDetailActivity bill(String uid, String phone) throws Exception {
        signedIn(uid, phone);
        MainActivity main = startApp();
        String oid = place(uid);
        http("POST", "/merchant/accept?oid=" + oid);
        // The merchant's finish is sent only after main's socket is open, so the app is connected
        // when it happens.
        waitFor(() -> ((WebSocketClient) ReflectionHelpers.getField(main, "mWebSocketClient")).isOpen());
        // 80 + 30 + 10 makes the 120 that the money extra carries.
        http("POST", "/merchant/finish?oid=" + oid + "&cost=80&servercost=30&othercost=10");
        PayDetailActivity pay = open(PayDetailActivity.class);
        assertEquals("120", pay.getIntent().getStringExtra("money"));
        waitFor(() -> text(pay, R.id.paysum).length() > 0);
        assertEquals("洁家家政", text(pay, R.id.paydetail_name));
        assertEquals(oid, text(pay, R.id.paydetail_order));
        assertEquals("120", text(pay, R.id.server_sum));
        assertEquals("10元", text(pay, R.id.discount));
        return pay;
    }
}
