package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.mitabex.sili.e_service.ui.LoginActivity;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.OrderDetailActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.EncryptUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 我的订单: the list, an order's detail and its rating. */
public class OrdersTest extends JobTest {

    @Test
    public void ordersListToDetail() throws Exception {
        for (int i = 0; i < 9; i++) {
            order("3");
        }
        MainActivity main = drawer(2);
        waitFor(() -> rows(main) == 10);
        assertEquals("快修家电 30", shown(row(main, 0), R.id.order_name, R.id.order_sumcost));
        String newest = order("7");
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        pull(main, true);
        waitFor(() -> rows(main) == 10);
        assertEquals("快修家电", shown(row(main, 0), R.id.order_name)); // the last list, from the cache
        shadowOf(network).setActiveNetworkInfo(online);
        pull(main, true);
        waitFor(() -> rows(main) == 10 && shown(row(main, 0), R.id.order_name).equals("金钥匙开锁"));
        pull(main, false);
        waitFor(() -> rows(main) == 12);
        assertEquals("洁家家政 2015-07-02 14:00 120", shown(row(main, 11), R.id.order_name, R.id.order_time, R.id.order_sumcost));
        OrderDetailActivity detail = open(main, 0);
        assertEquals("金钥匙开锁 " + newest + " 30", shown(detail, R.id.paydetail_name, R.id.paydetail_order, R.id.server_sum));
    }

    @Test
    public void ordersAskToSignIn() throws Exception {
        MainActivity main = startApp();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_listview);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingAnOrder() throws Exception {
        order("5");
        MainActivity main = drawer(2);
        waitFor(() -> rows(main) == 3);
        OrderDetailActivity detail = open(main, 0);
        EditText edit = (EditText) detail.findViewById(R.id.orders_edit);
        RatingBar stars = (RatingBar) detail.findViewById(R.id.order_ratingbar);
        type(edit, "很好");
        assertEquals("您输入了2个字符,还能输入198个字符", shown(detail, R.id.orders_text));
        type(edit, new String(new char[199]).replace('\0', '好'));
        assertEquals(200, edit.getText().length()); // the 201st is cut
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.title_btn_right).performClick();
        assertEquals("请输入评论或星评噢", ShadowToast.getTextOfLatestToast());
        edit.setText("");
        stars.setRating(4);
        detail.findViewById(R.id.title_btn_right).performClick();
        assertEquals("请输入评论或星评噢", ShadowToast.getTextOfLatestToast());
        type(edit, "师傅很准时");
        detail.findViewById(R.id.title_btn_right).performClick();
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isEnabled() || stars.isEnabled());
        OrderDetailActivity again = open(main, 0); // rated: read-only
        assertEquals("师傅很准时", shown(again, R.id.orders_edit));
        assertFalse(again.findViewById(R.id.orders_edit).isEnabled());
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.order_ratingbar)).getRating(), 0f);
    }

    /** Types at the cursor. */
    private static void type(EditText edit, String text) {
        edit.setSelection(edit.getText().length());
        edit.getText().insert(edit.getSelectionStart(), text);
    }

    /** A paid order of user 1 at store gid (bill 20+10+0, paid by coupon and balance), by the backend's own paths. */
    static String order(String gid) throws Exception {
        String oid = new JSONObject(mobile("00008", new JSONObject().put("data", "1,1," + gid + ",1").put("sortid", "1")
                .put("addres", URLEncoder.encode("北京市海淀区中关村大街1号", "utf-8")).put("token", "orders00008"))).getString("inf");
        http("POST", "/merchant/accept?oid=" + oid);
        http("POST", "/merchant/finish?oid=" + oid + "&cost=20&servercost=10&othercost=0");
        mobile("00036", new JSONObject().put("token", "pay00036").put("paystatus", "1").put("orderid", oid));
        return oid;
    }

    /** A request as the app sends it: POST /mobile, r = Base64 of the JSON. */
    static String mobile(String svc, JSONObject p) throws Exception {
        String json = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"" + svc + "\",\"p\":" + p + "}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/mobile").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("r=" + URLEncoder.encode(EncryptUtil.encryptBASE64(json), "utf-8")).getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** User 1 signed in, the app started, a drawer item picked. */
    static MainActivity drawer(int position) throws Exception {
        signedIn("1", "13800000001");
        MainActivity main = startApp();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_listview);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        return main;
    }

    static int rows(Activity main) {
        ListView list = serviceList(main);
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A row as the adapter draws it (position 0 is the widget's header). */
    static View row(Activity main, int row) {
        ListView list = serviceList(main);
        return list.getAdapter().getView(row + 1, null, list);
    }

    static String shown(Object parent, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
            out.append(out.length() == 0 ? "" : " ").append(((TextView) v).getText());
        }
        return out.toString();
    }

    /** The widget's pull (down reloads, up loads the next page); the app answers 2 s later. */
    @SuppressWarnings("unchecked")
    static void pull(Activity main, boolean down) throws Exception {
        PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) main.findViewById(R.id.pull_refresh_list);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) f.get(ptr);
        if (down) {
            listener.onPullDownToRefresh(ptr);
        } else {
            listener.onPullUpToRefresh(ptr);
        }
        later(2000);
    }

    /** Taps an order in 我的订单 and opens the detail it starts, loaded. */
    static OrderDetailActivity open(MainActivity main, int row) throws Exception {
        serviceList(main).performItemClick(row(main, row), row + 1, row + 1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(detail, R.id.paydetail_name).length() > 0);
        return detail;
    }
}
