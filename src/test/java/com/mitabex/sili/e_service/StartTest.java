/*
 * Checks what a start shows: eight drawer entries, the address found for the default position, and
 * a first page of ten stores with 洁家家政 first.
 */
package com.mitabex.sili.e_service;

import android.widget.ListView;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends JobTest {

    @Test
    public void mainScreenShowsDrawerAddressAndNearestStores() throws Exception {
        MainActivity main = startApp();
        assertEquals(8, ((ListView) main.findViewById(R.id.drawer_listview)).getAdapter().getCount());
        assertEquals("北京市海淀区中关村大街1号", text(main, R.id.home_address));
        ListView list = pullList(main);
        // The adapter's count includes header and footer views, so these are subtracted to count
        // only store rows; the first store is at position getHeaderViewsCount().
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(10, rows);
        TextView first = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.service_name);
        assertEquals("洁家家政", first.getText().toString());
    }
}
