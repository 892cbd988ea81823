package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.OrderDetailActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import eserver.EServer;

/** Base of the job tests: the backend stand-in, the app's own start, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @BeforeClass
    public static void startBackend() {
        // The backend is started once per class, and resetBackend clears its data before every
        // test.
        EServer.start();
    }

    @Before
    public void resetBackend() throws Exception {
        // Each test starts from the backend's initial data, not from what earlier tests added.
        http("POST", "/reset");
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers come back from worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 10 s of real time, because answers come from real worker threads and
        // sockets.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted callbacks run first, so the condition sees what the app did with any answer
            // that has come.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives the worker threads time between passes.
            Thread.sleep(20);
        }
    }

    /** Lets the app's own clock run on (postDelayed, count-downs). */
    public static void later(long millis) {
        // Advances the app's clock by millis and runs everything due by then; no real time passes.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The other parties' side of the backend: GET /sms, POST /merchant/... */
    public static String http(String method, String pathAndQuery) throws Exception {
        // The URL has no port, so the default 80 is used, and the backend must listen there.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        // HttpURLConnection throws here for an error status, so a failing call ends the test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 at the end of the stream, which stops the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A user that has signed in before: what LoginActivity saves. */
    public static void signedIn(String uid, String phone) {
        // Both values go through SPUtils' String branch, so they are stored as strings.
        SPUtils.put(RuntimeEnvironment.getApplication(), "uid", uid);
        SPUtils.put(RuntimeEnvironment.getApplication(), "phone_num", phone);
    }

    /** The app's start as Android does it, waiting for the service list. */
    public static MainActivity startApp() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the app's start-up posts due within 300 ms before waiting.
        later(300);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = pullList(main);
                // The count must be more than 1 because position 0 is the widget's header, so at
                // least one service has come.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        return main;
    }

    public static ListView pullList(Activity main) {
        View v = main.findViewById(R.id.pull_refresh_list);
        // The id names the pull-to-refresh wrapper; the rows live in its inner ListView.
        return v == null ? null : ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
    }

    /** The texts of those views of an activity or a view, joined by spaces. */
    public static String text(Object parent, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // An id missing from the parent, or a view that is not a TextView, throws here.
            View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
            // Texts are joined by single spaces, with none in front.
            out.append(out.length() == 0 ? "" : " ").append(((TextView) v).getText());
        }
        return out.toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Follows the next started Intent, which must be for that activity, into it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the app started a different activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next started activity of that class (others are passed over). */
    public static Intent started(Class<?> cls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // Each call removes the intent from the queue, so intents for other classes are dropped
        // while waiting.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && new ComponentName(app, cls).equals(next[0].getComponent()));
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** A tap on that drawer item (its row as the adapter draws it). */
    public static void drawer(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_listview);
        // The position also serves as the id passed to the drawer's listener.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** User 1 signed in, the app started, a drawer item picked. */
    public static MainActivity drawer(int position) throws Exception {
        signedIn("1", "13800000001");
        MainActivity main = startApp();
        drawer(main, position);
        return main;
    }

    /** A pull as the widget makes one when its mode allows it (down reloads, up loads the next page): the app's
     * OnRefreshListener2, then the app's delay. */
    @SuppressWarnings("unchecked")
    public static void pull(Activity activity, boolean down) throws Exception {
        PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) activity.findViewById(R.id.pull_refresh_list);
        // Fails when the list's mode would not let a user pull that way.
        assertTrue(down ? ptr.getMode().showHeaderLoadingLayout() : ptr.getMode().showFooterLoadingLayout());
        // The listener can only be reached through this private field of the library.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) field.get(ptr);
        if (down) {
            listener.onPullDownToRefresh(ptr);
        } else {
            listener.onPullUpToRefresh(ptr);
        }
        // Lets the app's delayed completion of the pull run.
        later(2000);
    }

    /** The list was told of its adapter's last change (else it shows stale rows, and a frame throws). */
    public static void assertTold(ListView list) {
        // ListView keeps the count from the last notification, so a difference means the adapter
        // changed without notifying.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /** Each row's texts (a rating as ★n). */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // Unwrapping the header adapter means rows holds only data, with row 0 as the first
            // item.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list), new ArrayList<String>()));
        }
        return rows;
    }

    public static List<String> texts(View view, List<String> out) {
        // TextView is checked first, so buttons and edit texts count as text too.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof RatingBar) {
            out.add("★" + ((RatingBar) view).getRating());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** How many rows the activity's pull list holds. */
    public static int rows(Activity main) {
        ListView list = pullList(main);
        // Assumes the header wrapper. A list with no adapter yet counts as 0 rows.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A row of the activity's pull list as the adapter draws it (position 0 is the widget's header). */
    public static View row(Activity main, int row) {
        ListView list = pullList(main);
        // Skips the header: data row n is adapter position n + 1.
        return list.getAdapter().getView(row + 1, null, list);
    }

    /** Taps an order in 我的订单 and opens the detail it starts, loaded. */
    public static OrderDetailActivity open(MainActivity main, int row) throws Exception {
        // The click uses the same +1 shift for the header.
        pullList(main).performItemClick(row(main, row), row + 1, row + 1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The detail counts as loaded once its name is filled in.
        waitFor(() -> text(detail, R.id.paydetail_name).length() > 0);
        return detail;
    }

    /** A request as the app sends it: POST /mobile, r = Base64 of the JSON. */
    public static String mobile(String svc, JSONObject p) throws Exception {
        // p is inlined as JSON, and the other fields are sent empty.
        String json = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"" + svc + "\",\"p\":" + p + "}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/mobile").openConnection();
        // Writing output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        // Base64 can contain +, / and =, which must be URL-encoded in a form body.
        c.getOutputStream().write(("r=" + URLEncoder.encode(EncryptUtil.encryptBASE64(json), "utf-8")).getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** An order of store 1 for that user, as DetailActivity places it (svc 00008). */
    public static String place(String uid) throws Exception {
        // The answer's "inf" field holds the new order's id.
        return new JSONObject(mobile("00008", new JSONObject().put("data", "1,1,1," + uid))).getString("inf");
    }

    /** A paid order of user 1 at store gid (bill 20+10+0, paid by coupon and balance), by the backend's own paths. */
    public static String order(String gid) throws Exception {
        // The address goes URL-encoded inside the JSON.
        String oid = new JSONObject(mobile("00008", new JSONObject().put("data", "1,1," + gid + ",1").put("sortid", "1")
                .put("addres", URLEncoder.encode("北京市海淀区中关村大街1号", "utf-8")).put("token", "orders00008"))).getString("inf");
        // The order is accepted, then finished with a 20 + 10 + 0 bill, then paid, in that order.
        http("POST", "/merchant/accept?oid=" + oid);
        http("POST", "/merchant/finish?oid=" + oid + "&cost=20&servercost=10&othercost=0");
        mobile("00036", new JSONObject().put("token", "pay00036").put("paystatus", "1").put("orderid", oid));
        return oid;
    }
}
