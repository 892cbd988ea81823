/*
 * Checks the 我的订单 list, an order's detail screen and its rating against the test back end, driving
 * MainActivity under Robolectric. Orders are created with order before the list opens. Rows are
 * counted with rows while loading runs off the test thread, so each step waits with waitFor.
 * Network loss, server failures set through /down, and pull-down or pull-up paging show when the
 * list keeps its rows, replaces them or is emptied.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.mitabex.sili.e_service.ui.LoginActivity;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.OrderDetailActivity;
import com.mitabex.sili.e_service.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的订单: the list, an order's detail and its rating. */
public class OrdersTest extends JobTest {

    @Test
    public void ordersListToDetail() throws Exception {
        // Together with the user's existing orders these fill more than one page. Ten rows show at
        // first, and after one more order, page 2 brings the total to twelve.
        for (int i = 0; i < 9; i++) {
            order("3");
        }
        MainActivity main = drawer(2);
        waitFor(() -> rows(main) == 10);
        assertEquals("快修家电 30", text(row(main, 0), R.id.order_name, R.id.order_sumcost));
        // Placed after the list has loaded, so it appears only after a refresh made with the
        // network back.
        String newest = order("7");
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the pull-down refresh serves the cached list, which is still
        // headed by the older order.
        shadowOf(network).setActiveNetworkInfo(null);
        pull(main, true);
        waitFor(() -> rows(main) == 10);
        assertEquals("快修家电", text(row(main, 0), R.id.order_name)); // the last list, from the cache
        shadowOf(network).setActiveNetworkInfo(online);
        pull(main, true);
        waitFor(() -> rows(main) == 10 && text(row(main, 0), R.id.order_name).equals("金钥匙开锁"));
        // Pull-up loads page 2 and appends the remaining two rows to the first ten.
        pull(main, false);
        waitFor(() -> rows(main) == 12);
        assertEquals("洁家家政 2015-07-02 14:00 120", text(row(main, 11), R.id.order_name, R.id.order_time, R.id.order_sumcost));
        OrderDetailActivity detail = open(main, 0);
        // The first row is the newest order, and its detail shows the id that order returned.
        assertEquals("金钥匙开锁 " + newest + " 30", text(detail, R.id.paydetail_name, R.id.paydetail_order, R.id.server_sum));
    }

    @Test
    public void pagingPastTheEndOrAfterAFailureKeepsTheList() throws Exception {
        for (int i = 0; i < 9; i++) {
            order("3");
        }
        MainActivity main = drawer(2);
        waitFor(() -> rows(main) == 10);
        // No dialog is still showing once the first page has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each /down call makes the next list request fail. Both the plain failure and the one
        // with status 200 give the same toast, and both leave the rows in place.
        http("POST", "/down?svc=00015");
        pull(main, false);
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        http("POST", "/down?svc=00015&status=200"); // and unreadable
        ShadowToast.reset();
        pull(main, false);
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        pull(main, false); // page 2 again
        waitFor(() -> rows(main) == 11);
        pull(main, false); // past the last page
        waitFor(() -> "没有更多的数据了！".equals(ShadowToast.getTextOfLatestToast()));
        // The list stays visible with its 11 rows after the last page has been passed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pull_refresh_list).getVisibility());
        assertEquals(11, rows(main));
        http("POST", "/down?svc=00015");
        ShadowToast.reset();
        pull(main, true); // emptied for a reload that fails
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTold(pullList(main));
    }

    @Test
    public void ordersAskToSignIn() throws Exception {
        MainActivity main = startApp();
        drawer(main, 2);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingAnOrder() throws Exception {
        // One new order plus the user's two existing orders gives three rows.
        order("5");
        MainActivity main = drawer(2);
        waitFor(() -> rows(main) == 3);
        OrderDetailActivity detail = open(main, 0);
        EditText edit = (EditText) detail.findViewById(R.id.orders_edit);
        RatingBar stars = (RatingBar) detail.findViewById(R.id.order_ratingbar);
        type(edit, "很好");
        assertEquals("您输入了2个字符,还能输入198个字符", text(detail, R.id.orders_text));
        // After the 2 characters typed, 199 more would make 201, so the last one is cut to keep
        // 200.
        type(edit, new String(new char[199]).replace('\0', '好'));
        assertEquals(200, edit.getText().length()); // the 201st is cut
        assertEquals("您输入了200个字符,还能输入0个字符", text(detail, R.id.orders_text));
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.title_btn_right);
        // Text without stars is refused, and below, stars without text are refused too, so both
        // are needed.
        assertEquals("请输入评论或星评噢", ShadowToast.getTextOfLatestToast());
        edit.setText("");
        stars.setRating(4);
        click(detail, R.id.title_btn_right);
        assertEquals("请输入评论或星评噢", ShadowToast.getTextOfLatestToast());
        type(edit, "fast+clean"); // kept as typed
        click(detail, R.id.title_btn_right);
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submit, both the text field and the stars are disabled.
        assertFalse(edit.isEnabled() || stars.isEnabled());
        OrderDetailActivity again = open(main, 0); // rated: read-only
        assertEquals("fast+clean", text(again, R.id.orders_edit));
        assertFalse(again.findViewById(R.id.orders_edit).isEnabled());
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.order_ratingbar)).getRating(), 0f);
    }

    /** Types at the cursor. */
    private static void type(EditText edit, String text) {
        // Moves the cursor to the end first, so the insert lands after the existing text, as
        // typing would.
        edit.setSelection(edit.getText().length());
        edit.getText().insert(edit.getSelectionStart(), text);
    }
}
