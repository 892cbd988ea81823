/*
 * Checks the main screen's service list against the backend's stores. Choosing a category through
 * ServiceEntryActivity narrows the list to that category's stores, sorted by distance. The list
 * pages ten rows at a time by pulling from the end, and a pull from the start drops it back to the
 * first page. With no network, a new start shows the last list fetched. The stub.location property
 * sets the device's position and is cleared in a finally block, so later starts fall back to the
 * default place.
 */
package com.mitabex.sili.e_service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.ui.ServiceEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 分类 and the service list: categories, paging, pulling to refresh and the offline cache. */
public class ServiceListTest extends JobTest {

    @Test
    public void aCategoryListsOnlyItsStoresNearestFirst() throws Exception {
        System.setProperty("stub.location", "39.940786,116.352856"); // 西直门
        final MainActivity main;
        try {
            // Only this start reads the 西直门 position; the property is cleared right after.
            main = startApp();
        } finally {
            System.clearProperty("stub.location");
        }
        // The list from before the choice is kept so the wait below can tell when it has been
        // replaced by a new one.
        final ListView before = pullList(main);
        click(main, R.id.service_fenlei);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServiceEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);

        // Row 1 is 家电维修; tapping it closes the picker with RESULT_OK.
        ServiceEntryActivity entry = Robolectric.buildActivity(ServiceEntryActivity.class, started.intent).setup().get();
        ((ListView) entry.findViewById(R.id.service_list)).performItemClick(null, 1, 1); // 家电维修
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // Robolectric does not pass the result back on its own, so the test hands it to main, with
        // null data.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

        assertEquals("您目前选择的服务列表为：家电维修", text(main, R.id.server_name));
        waitFor(() -> pullList(main) != before && !rows(pullList(main)).isEmpty());
        assertEquals(asList("安心家电维修", "快修家电"), names(pullList(main))); // 5.7 km east, 6.1 km north
    }

    @Test
    public void tenNearestAPageMoreByPullingAndTheLastListOffline() throws Exception {
        MainActivity main = startApp();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        final ListView list = ptr.getRefreshableView();
        List<String> firstPage = names(list);
        assertEquals(10, firstPage.size());
        // Each row's cells come in order: name, rating, address, then one more field.
        assertEquals(asList("洁家家政", "★4.0", "北京市海淀区中关村大街15号", "1"), rows(list).get(0));

        http("POST", "/down?svc=00004&status=200"); // an unreadable page 2: the next pull asks for it again
        // pull(main, false) pulls from the end to load the next page; the first attempt meets the
        // broken page 2 and shows the failure toast.
        pull(main, false);
        waitFor(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        pull(main, false);
        waitFor(() -> rows(list).size() == 12);
        assertEquals(asList("大众搬家", "好帮手保姆"), names(list).subList(10, 12)); // 上海: the farthest last

        // With every store shown, one more pull shows the no-more toast and turns off pulling from
        // the end.
        pull(main, false);
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Mode.PULL_FROM_START, ptr.getMode());
        assertEquals(12, rows(list).size());

        // Pulling from the start reloads only page 1 and turns pulling from the end back on.
        pull(main, true);
        waitFor(() -> rows(list).size() == 10);
        assertEquals(Mode.BOTH, ptr.getMode());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and a position in 上海, a fresh start can only show the list kept
        // from the last load.
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("stub.location", "31.232204,121.475739"); // 人民广场, 上海
        try {
            assertEquals(firstPage, names(pullList(startApp()))); // the last list, not 上海's nearest
        } finally {
            System.clearProperty("stub.location");
        }
    }

    /**
     * Takes the first cell of each row, the store name.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(list)) {
            names.add(row.get(0));
        }
        return names;
    }
}
