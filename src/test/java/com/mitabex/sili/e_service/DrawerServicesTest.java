/*
 * Taps drawer items of MainActivity and checks what each one shows. Positions 4 and 5 list three
 * coupons and three messages from the backend. Position 1 sends a signed-out user to
 * LoginActivity, offers a call when the balance is at least 1000, and refuses with a toast below
 * that. Another test leaves each list page before its answer arrives and checks that no dialog is
 * left showing.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.LoginActivity;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawer 优惠券, 我的消息 and 代叫. */
public class DrawerServicesTest extends JobTest {

    @Test
    public void couponsListTheServersCoupons() throws Exception {
        signedIn("1", "13800000001");
        // Only rows 0 and 2 are read, after open has waited for all three.
        ListView list = open(startApp(), 4, 3);
        assertEquals("10 新用户优惠券 2015-01-01 2099-12-31",
                row(list, 0, R.id.coupon_money, R.id.coupon_name, R.id.coupon_ntime, R.id.coupon_etime));
        assertEquals("5 满减优惠券 2015-01-01 2099-12-31",
                row(list, 2, R.id.coupon_money, R.id.coupon_name, R.id.coupon_ntime, R.id.coupon_etime));
    }

    @Test
    public void messagesListTheServersMessages() throws Exception {
        signedIn("1", "13800000001");
        ListView list = open(startApp(), 5, 3);
        assertEquals("欢迎使用e服务 足不出户，家政、维修、搬家一键下单。",
                row(list, 0, R.id.message_title, R.id.message_content));
        assertEquals("服务时间调整 春节期间部分商家暂停服务，请提前预约。",
                row(list, 2, R.id.message_title, R.id.message_content));
    }

    @Test
    public void aPageLeftBeforeItsAnswer() throws Exception {
        signedIn("1", "13800000001");
        MainActivity main = startApp();
        // Each loading page is left at once for 更多 at position 7, so its answer arrives after the
        // page is gone.
        for (int page = 2; page <= 6; page++) { // 我的订单, 我的余额, 优惠券, 我的消息, 我的发票
            drawer(main, page);
            drawer(main, 7); // left for 更多 before its list comes
            // later(0) runs what the switch posted. The half second of real time that follows lets
            // the late answers reach the main looper, which waitFor keeps idling.
            later(0);
            long end = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > end);
            // Any dialog still open here would be a spinner that the late answer never dismissed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void callServiceSignedOutOpensLogin() throws Exception {
        MainActivity main = startApp();
        drawer(main, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void callServiceWithABalanceOf1000OrMoreCalls() throws Exception {
        signedIn("1", "13800000001");
        final MainActivity main = startApp();
        // MainActivity asks for the balance (00037) at its start: wait for that answer
        final java.lang.reflect.Field sumrmb = MainActivity.class.getDeclaredField("sumrmb");
        sumrmb.setAccessible(true);
        waitFor(() -> sumrmb.get(main) != null);
        drawer(main, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // User 1's balance of 1180 clears the 1000 threshold, so a dialog shows the service
        // number. OK starts ACTION_CALL with a tel: URI for that number and closes the dialog.
        assertEquals("4000000000", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callServiceBelow1000AsksToRecharge() throws Exception {
        // User 2 has no balance records, so the check fails: there is only a toast, with no dialog
        // and no started activity.
        signedIn("2", "13800000002");
        MainActivity main = startApp();
        drawer(main, 1);
        assertEquals("余额少于1000元，不能启动代叫服务，请充值", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Picks a drawer item and waits for its list to hold count rows. */
    private static ListView open(final MainActivity main, int position, final int count) throws Exception {
        drawer(main, position);
        // The list is looked up again on each poll, because the page's views appear only after the
        // drawer switch.
        waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return (ListView) main.findViewById(R.id.pull_refresh_list);
    }

    private static String row(ListView list, int i, int... ids) {
        return text(list.getAdapter().getView(i, null, list), ids);
    }
}
