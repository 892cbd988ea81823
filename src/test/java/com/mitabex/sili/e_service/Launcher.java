package com.mitabex.sili.e_service;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;

import org.junit.Test;

/** The start command (README): the app's own start under Robolectric, printing what the main screen shows. */
public class Launcher extends JobTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        System.out.println("==== e服务 ====");
        System.out.println("位置: " + ((TextView) main.findViewById(R.id.home_address)).getText());
        System.out.println(((TextView) main.findViewById(R.id.server_name)).getText());
        System.out.println("菜单: " + rows((ListView) main.findViewById(R.id.drawer_listview), ", "));
        System.out.println("服务列表:\n" + rows(serviceList(main), "\n"));
    }

    private static String rows(ListView list, String separator) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(i == 0 ? "" : separator).append(text(adapter.getView(i, null, list)));
        }
        return out.toString();
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        if (view instanceof RatingBar) {
            return "★" + ((RatingBar) view).getRating() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
