/*
 * Follows an order from the moment it is placed to the merchant's answer, using the app's screens
 * under Robolectric. The merchant side is a back end reached through http and a local WebSocket
 * push relay. A test signs in and then builds screens with detail, order and open. It acts as the
 * merchant in two ways: merchant connects a socket that collects what the relay pushes, and accept
 * posts the acceptance once the screen's own socket is open. Pushes and server replies arrive on
 * other threads, so checks go through waitFor. popup and dialogText read the latest popup or
 * dialog the app has shown.
 */
package com.mitabex.sili.e_service;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.*;
import com.mitabex.sili.e_service.utils.SPUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OrderingTest extends JobTest {

    @Test
    public void orderIsAcceptedByTheMerchant() throws Exception {
        signedIn("1", "13800000001");
        List<String> pushed = new CopyOnWriteArrayList<>();
        // Connected before the order is placed, so the push sent on ordering is collected.
        WebSocketClient merchant = merchant(pushed);
        WaitCommitActivity wait = order(detail(startApp()));
        assertEquals("洁家家政", text(wait, R.id.wait_name));
        waitFor(() -> pushed.contains("{\"for_id\":\"101\",\"from_id\":\"1\",\"status\":\"1\"}"));
        View ring = wait.findViewById(R.id.roundProgressBar);
        // Reads the countdown ring's private progress field by reflection until it has fallen to
        // 118 or below.
        waitFor(() -> (int) ReflectionHelpers.getField(ring, "progress") <= 118);
        click(wait, R.id.wait_call);
        assertEquals("010-62751001", dialogText());
        accept(wait);
        merchant.close();
    }

    @Test
    public void cancelWorksUntilTheMerchantAccepts() throws Exception {
        signedIn("1", "13800000001");
        DetailActivity detail = detail(startApp());
        WaitCommitActivity first = order(detail);
        // The first order is cancelled before any acceptance. The merchant's later attempt to
        // accept it must get a reply containing -1.
        cancel(first, "是否确认取消订单？");
        waitFor(first::isFinishing);
        assertTrue(http("POST", "/merchant/accept?oid=" + first.getIntent().getStringExtra("orderid")).contains("-1"));
        // The same detail screen places a second order. It is accepted before the cancel, so its
        // screen must stay open.
        WaitCommitActivity second = order(detail);
        accept(second);
        cancel(second, "是否确认取消订单？");
        waitFor(() -> "你的订单已接受，现不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void askingForServiceOrdersFromTheNearestStore() throws Exception {
        signedIn("1", "13800000001");
        List<String> pushed = new CopyOnWriteArrayList<>();
        WebSocketClient merchant = merchant(pushed);
        MainActivity main = startApp();
        View want = main.findViewById(R.id.want_service);
        want.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.count_down).getVisibility());
        // Cancelled during the countdown. later(6000) then runs past the 5000 ms the path below
        // waits, so an order placed by mistake would have had time to show.
        click(main, R.id.cancle_order);
        later(6000);
        long end = System.currentTimeMillis() + 1000; // a second for an answer that must not come
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, want.getVisibility());
        assertNull(popup());
        want.performClick();
        // This time the countdown is left to run out, and the popup for the recommended store is
        // awaited.
        later(5000);
        waitFor(() -> popup() != null && popup().isShowing());
        View view = popup().getContentView();
        assertEquals("洁家家政", text(view, R.id.want_name));
        waitFor(() -> pushed.contains("{\"for_id\":\"101\",\"from_id\":\"1\",\"status\":\"1\"}")); // its owner
        merchant.close();
        view.findViewById(R.id.want_call).performClick();
        assertEquals("010-62751001", dialogText());
        cancel(view, "是否确认取消订单？");
        waitFor(() -> !popup().isShowing());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertTrue(http("POST", "/merchant/accept?oid=1004").contains("-1")); // the order (seed's last: 1003)
    }

    @Test
    public void askingForServiceWithNoStore() throws Exception {
        signedIn("1", "13800000001");
        // sid is stored before the app starts, so the request for service uses that value.
        SPUtils.put(RuntimeEnvironment.getApplication(), "sid", "7"); // a category no store serves
        MainActivity main = startApp();
        click(main, R.id.want_service);
        later(5000);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        assertEquals("系统暂无订单推荐，请手动选择", dialogText());
        assertNull(popup());
    }

    @Test
    public void signedOutOrderingGoesToLogin() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.want_service);
        started(LoginActivity.class);
        DetailActivity detail = detail(main);
        click(detail, R.id.xiadan);
        started(LoginActivity.class);
        signedIn("1", "13800000001"); // signed in there, then back
        // Resumes the detail screen by hand, as returning from login would, so the screen sees the
        // new sign-in.
        new Instrumentation().callActivityOnResume(detail);
        click(detail, R.id.xiadan);
        started(WaitCommitActivity.class);
    }

    @Test
    public void anAcceptedOrderAskedForIsNotCancelled() throws Exception {
        signedIn("1", "13800000001");
        MainActivity main = startApp();
        click(main, R.id.want_service);
        later(5000);
        waitFor(() -> popup() != null && popup().isShowing());
        // The merchant accepts before the user cancels, so the cancel fails and the popup stays
        // up.
        http("POST", "/merchant/accept?oid=1004");
        cancel(popup().getContentView(), "是否确认取消订单？");
        waitFor(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup().isShowing());
    }

    @Test
    public void noAnswerInTwoMinutesEndsTheCountdown() throws Exception {
        signedIn("1", "13800000001");
        WaitCommitActivity wait = order(detail(startApp()));
        ReflectionHelpers.setField(wait, "progress", 1); // the two minutes all but over
        waitFor(() -> wait.findViewById(R.id.wait_outtime).getVisibility() == View.VISIBLE);
        // The countdown thread is read from its private field so the test can check that it ends.
        Thread countdown = ReflectionHelpers.getField(wait, "thread");
        // join waits at most 3 s. A thread that is still alive after that fails the assertion
        // below.
        countdown.join(3000);
        assertFalse(countdown.isAlive());
    }

    @Test
    public void leftScreensCloseTheirPushSocketAndCountdown() throws Exception {
        signedIn("1", "13800000001");
        click(detail(startApp()), R.id.xiadan);
        // The started intent is built into a controller so the test can pause, stop and destroy
        // the screen itself.
        ActivityController<WaitCommitActivity> wait = Robolectric.buildActivity(WaitCommitActivity.class, started(WaitCommitActivity.class)).setup();
        Thread countdown = ReflectionHelpers.getField(wait.get(), "thread");
        leave(wait);
        countdown.join(3000);
        assertFalse(countdown.isAlive());
        // The order placed above was never cancelled, so this new MainActivity starts
        // WaitConfirmActivity. later(300) lets that start happen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        later(300);
        leave(Robolectric.buildActivity(WaitConfirmActivity.class, started(WaitConfirmActivity.class)).setup());
        // MainActivity is left only after its list shows more than one row, so its loading has
        // finished.
        waitFor(() -> rows(main.get()) > 1);
        leave(main);
    }

    /** The screen is destroyed as Android does once it is left: its push socket closes. */
    private static void leave(ActivityController<? extends Activity> screen) throws Exception {
        // The test waits for the socket to be open first, so the closed state seen after destroy
        // comes from leaving the screen and not from a connection that never opened.
        WebSocketClient socket = ReflectionHelpers.getField(screen.get(), "mWebSocketClient");
        waitFor(socket::isOpen);
        screen.pause().stop().destroy();
        waitFor(socket::isClosed);
    }

    @Test
    public void openOrderIsFollowedOnStart() throws Exception {
        signedIn("1", "13800000001");
        // Places an order before startApp, so the app finds an open order when it starts.
        place("1");
        startApp();
        WaitConfirmActivity wait = open(WaitConfirmActivity.class);
        assertEquals("洁家家政", text(wait, R.id.wait_name));
        assertEquals(View.GONE, wait.findViewById(R.id.wait_success).getVisibility());
        click(wait, R.id.wait_call);
        assertEquals("010-62751001", dialogText());
        cancel(wait, "是否确定取消订单？");
        waitFor(wait::isFinishing);

        // This second order is accepted and finished with costs through the merchant endpoints, so
        // the confirm screen opens in its success state.
        String oid = place("1");
        http("POST", "/merchant/accept?oid=" + oid);
        http("POST", "/merchant/finish?oid=" + oid + "&cost=80&servercost=30&othercost=10");
        startApp();
        WaitConfirmActivity done = open(WaitConfirmActivity.class);
        assertEquals(View.VISIBLE, done.findViewById(R.id.wait_success).getVisibility());
        cancel(done, "是否确定取消订单？");
        // Cancelling the finished order is refused with a toast, and payment is the next step.
        waitFor(() -> "您的订单已产生，现不能取消！".equals(ShadowToast.getTextOfLatestToast()));
        click(done, R.id.goPayMoney);
        // The payment screen is expected to receive the order's id as the oid extra.
        assertEquals(oid, started(PayDetailActivity.class).getStringExtra("oid"));
    }

    /** A merchant's client of the push relay: what it is sent goes to pushed. */
    private static WebSocketClient merchant(List<String> pushed) throws Exception {
        // Only onMessage does anything: each text frame is appended to pushed. Frames arrive on
        // the socket's thread while the test thread reads the list, which is why callers pass a
        // CopyOnWriteArrayList.
        WebSocketClient merchant = new WebSocketClient(new URI("ws://127.0.0.1:3636")) {
            public void onOpen(ServerHandshake h) {}
            public void onMessage(String s) { pushed.add(s); }
            public void onClose(int c, String s, boolean b) {}
            public void onError(Exception e) {}
        };
        // connectBlocking waits for the handshake, so the socket is listening before the caller
        // places an order.
        merchant.connectBlocking();
        return merchant;
    }

    private static DetailActivity detail(MainActivity main) throws Exception {
        ListView list = pullList(main);
        // Clicks list position 1, passing the row view the adapter builds for that position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        DetailActivity detail = open(DetailActivity.class);
        // Waits until the store name is filled in, because the detail data arrives after the
        // screen opens.
        waitFor(() -> text(detail, R.id.detail_name).length() > 0);
        return detail;
    }

    private static WaitCommitActivity order(DetailActivity detail) throws Exception {
        click(detail, R.id.xiadan);
        return open(WaitCommitActivity.class);
    }

    /** The merchant accepts once the screen listens; the push turns it to its success state. */
    private static void accept(Activity wait) throws Exception {
        // The acceptance is posted only once the screen's socket is open, so the resulting push
        // has a listener.
        waitFor(() -> ((WebSocketClient) ReflectionHelpers.getField(wait, "mWebSocketClient")).isOpen());
        http("POST", "/merchant/accept?oid=" + wait.getIntent().getStringExtra("orderid"));
        waitFor(() -> wait.findViewById(R.id.wait_success).isShown());
    }

    /**
     * The screen can be the popup's content view or a waiting activity, and their cancel buttons
     * have different ids. The question shown must match before OK is pressed.
     */
    private static void cancel(Object screen, String question) {
        (screen instanceof View ? ((View) screen).findViewById(R.id.want_cancel)
                : ((Activity) screen).findViewById(R.id.wait_cancel)).performClick();
        assertEquals(question, dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    private static PopupWindow popup() {
        // Returns the latest popup window the application's shadow recorded, or null if none has
        // been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String dialogText() {
        // Casts the latest dialog's content view to TextView, so the call fails if that dialog has
        // no such view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }
}
