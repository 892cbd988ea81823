/*
 * Checks how a position fix, or an address picked on the location screen, reaches the main screen,
 * the stored preferences and the service list. The stub.location system property sets the position
 * before the app starts, and it is cleared after each test. openLocation opens the location screen
 * from MainActivity and keeps the started request in opened. back later uses that request to hand
 * the location screen's result to MainActivity, so openLocation must come before back.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.LocationActivity;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Locating the user (AppApplication's listener) and changing the address (LocationActivity). */
public class LocationTest extends JobTest {
    /**
     * Written by openLocation and read by back. It holds the request for the location screen
     * opened most recently.
     */
    private ShadowActivity.IntentForResult opened;

    @After
    public void clearPosition() {
        // The property is JVM-wide, so it is cleared here to keep one test's position out of the
        // next test.
        System.clearProperty("stub.location");
    }

    @Test
    public void theFixReachesTheScreenAndTheList() throws Exception {
        System.setProperty("stub.location", "31.232204,121.475739");
        MainActivity main = startApp();
        assertEquals("上海市黄浦区人民大道120号", text(main, R.id.home_address));
        assertEquals("31.232204", SPUtils.get(main, "latitudeResult", ""));
        assertEquals("121.475739", SPUtils.get(main, "longitudeResult", ""));
        assertEquals("上海市黄浦区人民大道120号", SPUtils.get(main, "Addres", ""));
        assertEquals("上海市", SPUtils.get(main, "city", ""));
        assertEquals("大众搬家", firstStore(main));
    }

    @Test
    public void searchPickAndHistory() throws Exception {
        MainActivity main = startApp();
        LocationActivity location = openLocation(main);
        search(location, "朝阳区");
        ListView found = (ListView) location.findViewById(R.id.search_data);
        assertEquals(Arrays.asList("北京市朝阳区建国门外大街1号", "北京市朝阳区三里屯路19号", "北京市朝阳区望京街10号"), items(found));
        // Position 2 is the third place found, so the address and stores checked next come from
        // that place.
        found.performItemClick(null, 2, 2);
        back(main, location);
        assertEquals("北京市朝阳区望京街10号", text(main, R.id.home_address));
        assertEquals("39.996712", SPUtils.get(main, "latitudeResult", ""));
        waitForFirstStore(main, "蚂蚁搬家");

        System.setProperty("stub.location", "31.232204,121.475739"); // moved to 上海
        location = openLocation(main);
        // Asks for the current position again, and it now comes from the property set just above.
        click(location, R.id.location);
        back(main, location);
        assertEquals("上海市黄浦区人民大道120号", text(main, R.id.home_address));
        assertEquals("31.232204", SPUtils.get(main, "latitudeResult", ""));
        waitForFirstStore(main, "大众搬家");

        location = openLocation(main);
        ListView history = (ListView) location.findViewById(R.id.hostory);
        // Only the place picked from the search list is kept in the history. The position taken
        // from the fix is not.
        assertEquals(Arrays.asList("北京市朝阳区望京街10号"), items(history));
        history.performItemClick(null, 0, 0); // a 北京 place, found from 上海
        back(main, location);
        assertEquals("北京市朝阳区望京街10号", text(main, R.id.home_address));
        assertEquals("116.480788", SPUtils.get(main, "longitudeResult", ""));
        waitForFirstStore(main, "蚂蚁搬家");
    }

    @Test
    public void anEmptyKeywordOrNoPlaceOfTheCity() throws Exception {
        LocationActivity location = openLocation(startApp());
        search(location, "");
        assertEquals("搜索框不能为空！", ShadowToast.getTextOfLatestToast());
        // A search that finds places runs first, so the next search can show that a search with no
        // result empties the list.
        search(location, "朝阳区");
        search(location, "人民广场");
        assertEquals("没有搜索到你想要的内容噢！", ShadowToast.getTextOfLatestToast());
        assertTold((ListView) location.findViewById(R.id.search_data)); // the last search's places are gone
    }

    private LocationActivity openLocation(MainActivity main) {
        click(main, R.id.home_location);
        // The intent and request code are kept in opened, so back can return the result under the
        // same request.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        // The screen is built from the intent MainActivity sent.
        return Robolectric.buildActivity(LocationActivity.class, opened.intent).setup().get();
    }

    private static void search(LocationActivity location, String keyword) {
        ((EditText) location.findViewById(R.id.location_btn)).setText(keyword);
        click(location, R.id.location_search);
        // later(0) runs what the click posted, so the results or the toast are in place before the
        // caller asserts.
        later(0);
    }

    /** LocationActivity finishes (300 ms after a pick) and its result comes back to MainActivity. */
    private void back(MainActivity main, LocationActivity location) {
        // Covers the 300 ms before the location screen finishes, so the isFinishing check below
        // holds.
        later(300);
        assertTrue(location.isFinishing());
        // Replays the finished screen's result code and data to MainActivity, matched by the
        // intent kept in opened.
        shadowOf(main).receiveResult(opened.intent, shadowOf(location).getResultCode(),
                shadowOf(location).getResultIntent());
        // Gives MainActivity time to act on the result before the caller checks the address and
        // preferences.
        later(300);
    }

    private static List<String> items(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Each item is read through String.valueOf, so a null item becomes the text "null".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static String firstStore(MainActivity main) {
        ListView list = pullList(main);
        // Returns null while the list or its adapter is not there yet, so waitForFirstStore keeps
        // polling instead of failing.
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        // The wrapped adapter is read so that position 0 is the first store and not a header view.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        if (adapter.getWrappedAdapter().getCount() == 0) {
            return null;
        }
        // Builds the row view for the first store and reads the name out of it.
        TextView name = (TextView) adapter.getWrappedAdapter().getView(0, null, list).findViewById(R.id.service_name);
        return name.getText().toString();
    }

    private static void waitForFirstStore(MainActivity main, String name) throws Exception {
        // Polls until the first store's name matches, because the list can still be refreshing
        // after the address has changed.
        waitFor(() -> name.equals(firstStore(main)));
    }
}
