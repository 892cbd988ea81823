package com.mitabex.sili.e_service;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import eserver.EServer;

/** Base of the job tests: the backend stand-in, the app's own start, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @BeforeClass
    public static void startBackend() {
        EServer.start();
    }

    @Before
    public void resetBackend() throws Exception {
        http("POST", "/reset");
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers come back from worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app's own clock run on (postDelayed, count-downs). */
    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The other parties' side of the backend: GET /sms, POST /merchant/... */
    public static String http(String method, String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A user that has signed in before: what LoginActivity saves. */
    public static void signedIn(String uid, String phone) {
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "uid", uid);
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "phone_num", phone);
    }

    /** The app's start as Android does it, waiting for the service list. */
    public static MainActivity startApp() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        later(300);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = serviceList(main);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        return main;
    }

    public static ListView serviceList(Activity main) {
        View v = main.findViewById(R.id.pull_refresh_list);
        return v == null ? null : ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
    }
}
