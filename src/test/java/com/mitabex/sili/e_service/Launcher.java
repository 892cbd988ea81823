/*
 * Prints what the app shows once it has started: the address, the server name, the drawer menu and
 * the service list. Each list row is turned into text by joining its cells.
 */
package com.mitabex.sili.e_service;

import android.widget.ListView;

import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The start command (README): the app's own start under Robolectric, printing what the main screen shows. */
public class Launcher extends JobTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        System.out.println("==== e服务 ====");
        System.out.println("位置: " + text(main, R.id.home_address));
        System.out.println(text(main, R.id.server_name));
        System.out.println("菜单: " + rows((ListView) main.findViewById(R.id.drawer_listview), ", "));
        System.out.println("服务列表:\n" + rows(pullList(main), "\n"));
    }

    /**
     * Each row's cells are joined with spaces and given a trailing space, and then the rows are
     * joined with the separator. For example, rows [a, b] and [c] with ", " give "a b , c ".
     */
    private static String rows(ListView list, String separator) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows(list)) {
            out.add(String.join(" ", row) + " ");
        }
        return String.join(separator, out);
    }
}
