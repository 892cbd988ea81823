/*
 * Opens a store's page by tapping the first row of the main list, then checks the page's text in
 * order, its five newest reviews and the call dialog. It also follows the review link into
 * CommentActivity and pages those reviews five at a time, with a retry after one failed page. Two
 * more tests cover stores that can't be loaded, which must close the loading dialog with a toast,
 * and a store with no reviews. For that case the backend is reset from an edited copy of its seed
 * and reset again afterwards.
 */
package com.mitabex.sili.e_service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitabex.sili.e_service.ui.CommentActivity;
import com.mitabex.sili.e_service.ui.DetailActivity;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** A store's page from the service list: details, services, reviews, calling it, and all its reviews. */
public class StoreDetailTest extends JobTest {

    @Test
    public void aStoreShowsItsDetailsAndCallsIt() throws Exception {
        DetailActivity detail = openFirstStore();
        // The helper collects the scroll view's strings in order; the first eleven are the name,
        // address, rating, two numbers, the description, the four services and the link to all
        // reviews.
        assertEquals(asList("洁家家政", "北京市海淀区中关村大街15号", "★4.5", "7", "1",
                "十年家政老店，阿姨持证上岗，专注家庭日常保洁与深度清洁。", "日常保洁", "深度保洁", "开荒保洁", "擦玻璃",
                "查看全部评论"), texts(detail.findViewById(R.id.scrollview), new ArrayList<String>()).subList(0, 11));
        ListView reviews = (ListView) detail.findViewById(R.id.pull_refresh_list);
        // The page shows five reviews.
        assertEquals(5, rows(reviews).size());
        assertEquals(asList("13800000001", "打扫得很干净"), rows(reviews).get(0)); // the newest first
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_comment).getVisibility());

        click(detail, R.id.contact);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("010-62751001", ((TextView) call.findViewById(R.id.dialog_content)).getText().toString());
        // Confirming dials the store's number and dismisses the dialog.
        call.findViewById(R.id.dialog_ok).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:010-62751001", started.getDataString());
        assertFalse(call.isShowing());
    }

    @Test
    public void allReviewsFiveAPageToTheEnd() throws Exception {
        DetailActivity detail = openFirstStore();
        // Robolectric only records the started intent, so the comments screen is built from it
        // here.
        click(detail, R.id.detail_comment);
        Intent started = shadowOf(detail).getNextStartedActivity();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list);
        final ListView list = ptr.getRefreshableView();
        waitFor(() -> rows(list).size() == 5);
        assertEquals(asList("13800000001", "打扫得很干净"), rows(list).get(0));

        http("POST", "/down?svc=00022&status=200"); // an unreadable page 2: the next pull asks for it again
        // The first pull from the end meets the broken page 2 and leaves five rows; the second
        // loads the two remaining reviews, seven in all.
        pull(comments, false);
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        pull(comments, false);
        waitFor(() -> rows(list).size() == 7);
        assertEquals(asList("13900000003", "阿姨很准时，干活仔细。"), rows(list).get(6)); // the oldest last

        // Past the last review, the list stops offering pulls from the end.
        pull(comments, false);
        waitFor(() -> "亲，没有更多数据了噢！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Mode.PULL_FROM_START, ptr.getMode());
        assertEquals(7, rows(list).size());
    }

    @Test
    public void anUnknownOrUnreachableStoreClosesTheSpinner() throws Exception {
        // Store 99 is unknown, and store 1 is then made unreachable by failing service 00005; both
        // must end in the same toast and a closed dialog.
        failsToOpen("99");
        http("POST", "/down?svc=00005");
        failsToOpen("1");
    }

    private static void failsToOpen(String storeid) throws Exception {
        // Clearing toasts first keeps the previous case's identical message from ending the wait
        // at once.
        ShadowToast.reset();
        Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("storeid", storeid)).setup();
        waitFor(() -> "获取网络数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must not be left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStoreWithoutReviewsHasNoReviewLink() throws Exception {
        // The seed's stores all have reviews: the backend restarts from a copy where store 1 has none.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/eserver/seed.json")),
                StandardCharsets.UTF_8));
        // The first entry of stores gets an empty review array.
        seed.getJSONArray("stores").getJSONObject(0).put("review", new JSONArray());
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property points the backend at the edited copy when /reset is posted.
        System.setProperty("stub.seed", file.getPath());
        try {
            http("POST", "/reset");
            DetailActivity detail = openFirstStore();
            assertEquals("0", text(detail, R.id.detail_countfrac));
            assertEquals(View.GONE, detail.findViewById(R.id.detail_comment).getVisibility());
        } finally {
            // The finally block clears the property and resets again, so later tests get the full
            // seed back even if an assertion here failed.
            System.clearProperty("stub.seed");
            http("POST", "/reset");
        }
    }

    /** From the app's start, a tap on the nearest store, waiting for its page. */
    private static DetailActivity openFirstStore() throws Exception {
        MainActivity main = startApp();
        ListView list = pullList(main);
        // Header views come before the stores in the adapter, so the first store sits at position
        // getHeaderViewsCount().
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        DetailActivity detail = follow(main, DetailActivity.class);
        // The detail page loads in the background; a non-empty name marks it as loaded.
        waitFor(() -> text(detail, R.id.detail_name).length() > 0);
        return detail;
    }
}
