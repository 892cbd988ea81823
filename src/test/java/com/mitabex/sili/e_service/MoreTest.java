/*
 * Drives the 更多 page and the main screen's drawer, back key and network watch through MainActivity
 * under Robolectric. It checks toasts, dialogs, started intents and whether screens are finishing.
 * Most tests start through more, which can sign in first and then opens drawer position 7.
 * signedIn is always called before startApp, so the app starts signed in. System properties that
 * change stub behaviour are cleared in finally blocks, so they stay within one test.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitabex.sili.e_service.ui.*;
import com.mitabex.sili.e_service.ui.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** 更多 (feedback, about, customer service, version check, share) and the app's shell. */
public class MoreTest extends JobTest {

    @Test
    public void feedback() throws Exception {
        MainActivity main = more(true);
        click(main, R.id.more_suggestion);
        SuggestionActivity suggestion = follow(main, SuggestionActivity.class);
        click(suggestion, R.id.title_btn_right); // nothing written yet
        assertEquals("不能吝啬您的建议噢！", ShadowToast.getTextOfLatestToast());
        ((EditText) suggestion.findViewById(R.id.suggestion_edit)).setText("师傅很准时");
        // Five characters typed leave 200 - 5 = 195 of the allowed characters.
        assertEquals("您输入了5个字符,还能输入195个字符", text(suggestion, R.id.suggestion_text));
        click(suggestion, R.id.title_btn_right);
        // Submitting does not finish at once, so the test waits for the screen to finish before it
        // reads the toast.
        waitFor(suggestion::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackStopsAt200() {
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        EditText edit = (EditText) suggestion.findViewById(R.id.suggestion_edit);
        edit.setText("好".repeat(200));
        // The cursor is moved to the end first, so the insert below acts like typing there.
        edit.setSelection(200);
        edit.getText().insert(200, "!"); // the 201st, typed at the end
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        // The extra character is removed, so the text stays at the 200-character limit.
        assertEquals("好".repeat(200), edit.getText().toString());
        assertEquals("您输入了200个字符,还能输入0个字符", text(suggestion, R.id.suggestion_text));
        // A character inserted in the middle of the text is rejected as well, not only one added
        // at the end.
        edit.setSelection(100);
        edit.getText().insert(100, "!"); // and one typed in the middle
        assertEquals("好".repeat(200), edit.getText().toString());
        assertEquals("您输入了200个字符,还能输入0个字符", text(suggestion, R.id.suggestion_text));
    }

    @Test
    public void customerService() throws Exception {
        MainActivity main = more(false);
        click(main, R.id.more_customer);
        // The confirmation dialog shows the number, and confirming starts a call intent whose tel:
        // data carries the same number.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("4000000000", ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // Action and data are compared as one string, so a failed assertion shows both.
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void versionCheck() throws Exception {
        MainActivity main = more(false);
        // The finally block clears the property even when an assertion fails, so the newer version
        // does not leak into other tests.
        try {
            click(main, R.id.more_version);
            // Runs the posted version check before the toast is read.
            later(0);
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
            // With this property set, the same click opens a dialog instead of showing a toast.
            System.setProperty("stub.umeng.version", "2");
            click(main, R.id.more_version);
            later(0);
            assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            System.clearProperty("stub.umeng.version");
        }
    }

    @Test
    public void share() throws Exception {
        MainActivity main = more(true);
        click(main, R.id.more_share);
        // The assertion expects chooser item 1 to produce the log line naming Wechat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Wechat shares: 我是分享文本 http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg",
                ShadowLog.getLogsForTag("ShareSDK").get(0).msg); // what the platform stand-in was handed
    }

    @Test
    public void drawerAboutAndExit() throws Exception {
        // While signed in, drawer positions 2 to 7 open their pages instead of the login screen.
        signedIn("1", "13800000001");
        MainActivity main = startApp();
        String[] titles = {"我的订单", "我的余额", "优惠券", "我的消息", "我的发票", "更多"};
        Class<?>[] fragments = {OrdersFragment.class, BalanceFragment.class, CouponFragment.class,
                MessageFragment.class, InvoiceFragment.class, MoreFragment.class};
        // Position i + 2 is expected to show titles[i] and fragments[i], so the two arrays must
        // stay in drawer order.
        for (int i = 0; i < 6; i++) {
            drawer(main, i + 2);
            later(0);
            assertEquals(titles[i], text(main, R.id.title));
            assertSame(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
            View list = main.findViewById(R.id.pull_refresh_list); // the page's answer comes before the next page
            ListView rows = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
            // Passes at once when the page has no list. Otherwise it waits for an adapter, so that
            // one page's reply has arrived before the next page opens.
            waitFor(() -> rows == null || rows.getAdapter() != null);
        }
        click(main, R.id.more_about);
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        assertTrue(text(about, R.id.about_text).endsWith(BuildConfig.VERSION_NAME));

        // The first back press only shows the exit prompt.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // MainActivity reads the wall clock, not the looper's
        ShadowToast.reset();
        back(main); // too late: it asks again
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A press made right after the prompt finishes MainActivity. The about screen is also
        // expected to be finishing.
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void signedOutItemsAskToSignIn() throws Exception {
        MainActivity main = startApp();
        // Drawer positions 1 to 6 each need an account, so each click while signed out starts
        // LoginActivity.
        for (int position = 1; position <= 6; position++) {
            drawer(main, position);
            later(0);
            assertEquals(LoginActivity.class.getName(), started(main));
        }
        // Position 7 opens while signed out, but its exit row is hidden and sharing still leads to
        // login.
        drawer(main, 7);
        later(0);
        assertEquals(View.GONE, main.findViewById(R.id.app_exit_linearlayout).getVisibility());
        click(main, R.id.more_share);
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void networkLossShowsOneDialog() throws Exception {
        MainActivity main = startApp();
        // A null active network makes the broadcast below read as lost connectivity.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        later(0);
        assertEquals("无网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The dialog count is taken after the first loss, so the test can show that the second
        // broadcast adds no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still down
        later(0);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Opens drawer position 7 after optionally signing in. later(0) lets the page switch complete.
     */
    private static MainActivity more(boolean signedIn) throws Exception {
        if (signedIn) {
            signedIn("1", "13800000001");
        }
        MainActivity main = startApp();
        drawer(main, 7);
        later(0);
        return main;
    }

    private static String started(MainActivity main) {
        // getNextStartedActivity takes the next entry off the shadow's queue of started intents,
        // so successive calls read successive starts.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static void back(MainActivity main) {
        // Sends the back key straight to MainActivity.onKeyDown, where the exit prompt is handled.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
