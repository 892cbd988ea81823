/*
 * Walks the sign-in screens against the backend. A phone number and an SMS code sign the user in,
 * storing uid and head image through SPUtils. The profile screen edits the nickname, and 更多 signs
 * out by clearing those keys and restarting MainActivity. pref reads a key back with "" as its
 * default, so an empty result means the key is absent or cleared. The refusals test checks the
 * message that the login and nickname screens give for each kind of bad input.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.*;

import android.app.*;
import android.view.View;
import android.widget.*;

import com.mitabex.sili.e_service.ui.*;
import com.mitabex.sili.e_service.utils.SPUtils;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Sign in, profile and nickname, sign out. */
public class SignInTest extends JobTest {

    @Test
    public void signIn() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.home_circle_img); // the avatar, signed out
        // Signed out, the avatar leads to LoginActivity; it is closed so the second way in can be
        // tried.
        follow(main, LoginActivity.class).finish();
        click(main, R.id.home_main);
        click(main, R.id.login);
        LoginActivity login = follow(main, LoginActivity.class);

        type(login, R.id.login_phone, "1380000002"); // a digit short
        click(login, R.id.login_gain);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, "13800000002");
        Button gain = (Button) login.findViewById(R.id.login_gain);
        // A valid number starts a 60-second countdown: after one second the button reads 59, and
        // it takes no taps until the countdown ends.
        gain.performClick();
        later(1000);
        assertEquals("59秒获取", gain.getText().toString());
        assertFalse(gain.isClickable());
        later(59000);
        assertEquals("重新获取", gain.getText().toString());
        // A one-slot array lets the lambda hand back the code, since a captured local must be
        // effectively final.
        String[] code = new String[1];
        // Polled until the backend has a code for this number.
        waitFor(() -> (code[0] = sms("13800000002")) != null);

        type(login, R.id.login_code, code[0]);
        click(login, R.id.login);
        waitFor(login::isFinishing);
        // Both keys are joined into one string so a single check covers them.
        assertEquals("2 /img/user2.jpg", pref("uid") + " " + pref("headImg"));
        MainActivity again = follow(login, MainActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.home_logined).getVisibility());
        assertEquals("13800000002", text(again, R.id.home_user));
    }

    @Test
    public void nickname() throws Exception {
        signedIn("2", "13800000002");
        MainActivity main = startApp();
        click(main, R.id.home_circle_img);
        UserMessageActivity user = follow(main, UserMessageActivity.class);
        assertEquals("13800000002", text(user, R.id.user_phone));
        click(user, R.id.user_nike);
        NikeActivity nike = follow(user, NikeActivity.class);

        click(nike, R.id.nike_commit); // nothing typed
        assertEquals("请填写昵称！", ShadowToast.getTextOfLatestToast());
        type(nike, R.id.nike_edit, "小李");
        click(nike, R.id.nike_commit);
        waitFor(nike::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("小李", text(user, R.id.user_nike));
    }

    @Test
    public void signOut() throws Exception {
        signedIn("1", "13800000001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "headImg", "/img/user1.jpg");
        MainActivity main = startApp();
        // Drawer entry 7 is 更多, which holds the sign-out button.
        drawer(main, 7); // 更多
        later(0);

        // The first dialog is cancelled, so uid must still be there; the second is confirmed.
        click(main, R.id.app_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick(); // changed their mind
        assertEquals("1", pref("uid"));
        click(main, R.id.app_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // The three values joined are empty only if each one was cleared.
        assertEquals("", pref("uid") + pref("phone_num") + pref("headImg"));
        assertTrue(main.isFinishing());
        MainActivity again = follow(main, MainActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.home_login).getVisibility());
    }

    @Test
    public void refusals() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case is a phone, a code and the toast it must raise: an empty phone, an empty code,
        // a number starting with 12, and a wrong code.
        String[][] cases = {{"", "1234", "手机号码不能为空！"}, {"13800000002", "", "验证码不能为空！"},
                {"12800000002", "1234", "请输入正确的手机号码！"}, {"13800000002", "0000", "验证码不正确"}};
        for (String[] c : cases) {
            type(login, R.id.login_phone, c[0]);
            type(login, R.id.login_code, c[1]);
            click(login, R.id.login);
            // Each case waits for its own toast before the next fields are typed.
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the cases signs in, so uid stays empty and the screen stays open.
        assertEquals("", pref("uid"));
        assertFalse(login.isFinishing());

        signedIn("2", "13800000002");
        NikeActivity nike = Robolectric.buildActivity(NikeActivity.class).setup().get();
        type(nike, R.id.nike_edit, "小王"); // user 1's
        click(nike, R.id.nike_commit);
        // A taken nickname is refused and nothing is stored locally.
        waitFor(() -> "后台已经有这个昵称了，请换一个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pref("nike"));
        assertFalse(nike.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String pref(String key) {
        return SPUtils.get(RuntimeEnvironment.getApplication(), key, "").toString();
    }

    /**
     * Returns null while the request throws, so waitFor keeps polling; any exception counts as not
     * yet.
     */
    private static String sms(String tel) {
        try {
            return http("GET", "/sms?tel=" + tel);
        } catch (Exception notYet) {
            return null;
        }
    }
}
