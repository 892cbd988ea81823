/*
 * Phone-and-code login screen. Tapping the get-code button checks the number, saves it to shared
 * preferences, starts a 60-second countdown that locks the button, and posts a request for a code.
 * Tapping login checks the fields and posts a second request. Unless the reply's res.code is "-1",
 * the id and image from that reply are stored, MainActivity opens and this screen closes. Both
 * requests build a JSON string by hand, pass it through EncryptUtil.encryptBASE64 and send it as
 * the single POST field "r". onResume refills the phone field from the saved number, so the last
 * number used carries over.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitabex.sili.e_service.constant.Global;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Countdown that locks the get-code button; created once in initView and cancelled in
     * onDestroy.
     */
    private TimeCount time;
    private EditText login_phone, login_code;//电话号码，验证码
    private Button login_gain, login;//获取验证码，登录
    /**
     * Holds the res.code of the latest login reply; it is set and read only inside the login
     * success callback.
     */
    private String code;
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        // 60000 ms in total with 1000 ms ticks, so the button counts down roughly one minute
        // before it can be pressed again.
        time = new TimeCount(60000, 1000);
        login_gain = (Button) findViewById(R.id.login_gain);
        login_gain.setOnClickListener(this);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_code = (EditText) findViewById(R.id.login_code);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_login);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restores the number saved by a get-code tap or a successful login; on first run the
        // empty default leaves the field blank.
        String phone = SPUtils.get(this, "login_phone", "").toString();
        login_phone.setText(phone);
        // Page tracking is opened here and closed in onPause, so every resume is paired with a
        // pause.
        MobclickAgent.onPageStart("一键登录");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("一键登录");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read up front because each button case needs the phone text.
        String login_phone_str = login_phone.getText().toString();
        String login_code_str = login_code.getText().toString();
        switch (v.getId()) {
            case R.id.login_gain:
                // An invalid number leaves the timer idle and the button clickable, so the user
                // can correct it and retry at once.
                if (Global.isPhoneNumberValid(login_phone_str)) {
                    // Saved before the request is sent, so the number is kept even if the request
                    // fails.
                    SPUtils.put(this, "login_phone", login_phone_str);
                    // The timer starts before the request is sent, so the button stays locked
                    // whatever the request's outcome.
                    time.start();
                    toLoginGain();
                } else {
                    ShowToast.showLong(this, "请输入正确的手机号码！");
                }
                break;
            case R.id.login:
                // Checks run in order: empty phone, then empty code, then format, so only the
                // first failing check shows a message.
                if (login_phone_str.equals("") || login_phone_str == null) {
                    ShowToast.showLong(this, "手机号码不能为空！");
                } else {
                    if (login_code_str.equals("") || login_code_str == null) {
                        ShowToast.showLong(this, "验证码不能为空！");
                    } else {
                        if (Global.isPhoneNumberValid(login_phone_str)) {
                            toLogin();
                        } else {
                            ShowToast.showLong(this, "请输入正确的手机号码！");
                        }
                    }
                }
                break;
        }
    }

    public void toLoginGain() {
        String r, rr;
        // Service 00001 request; p carries the phone text and its token.
        rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00001\",\"p\":{\"tel\":\"" + login_phone.getText() + "\",\"token\":\"eserver00001\"}}";
        r = EncryptUtil.encryptBASE64(rr);
        RequestParams params = new RequestParams();
        // The whole encoded JSON travels as the single form field "r"; toLogin uses the same
        // scheme.
        params.addBodyParameter("r", r);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example/mobile",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure is only logged; no message is shown and the countdown keeps
                        // running.
                        Log.d("TAG", "error -> " + error.getExceptionCode());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The reply is only logged and never parsed.
                        Log.d("TAG", "response.result -> " + responseInfo.result);
                    }
                }
        );
    }

    public void toLogin() {
        String r, rr;
        // Service 00002 request; the code text goes through JSONObject.quote, which adds the
        // quotes and escapes its contents, e.g. a"b becomes "a\"b".
        rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00002\",\"p\":{\"tel\":\"" + login_phone.getText() + "\",\"code\":" + JSONObject.quote(login_code.getText().toString()) + ",\"token\":\"eserver00002\"}}";
        r = EncryptUtil.encryptBASE64(rr);
        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example/mobile",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("TAG", "error -> " + error.getExceptionCode());
                        ShowToast.showLong(LoginActivity.this, "登录失败！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("TAG", "response.result -> " + responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            JSONObject res = jsonObject.getJSONObject("res");
                            code = res.getString("code");
                            // Only "-1" is treated as a wrong code; any other value is taken as
                            // success, and inf must then hold id and img, or getString throws and
                            // the catch below reports the failure.
                            if (code.equals("-1")) {
                                ShowToast.showLong(LoginActivity.this, "验证码不正确");
                            } else {
                                JSONObject inf = jsonObject.getJSONObject("inf");
                                String uid = inf.getString("id");
                                String headImg = inf.getString("img");
                                SPUtils.put(LoginActivity.this, "uid", uid);  //id
                                SPUtils.put(LoginActivity.this, "headImg", headImg);  //图片
                                // The number is stored under two keys; login_phone is the one
                                // onResume reads back.
                                SPUtils.put(LoginActivity.this, "phone_num", login_phone.getText().toString());  //用户电话
                                SPUtils.put(LoginActivity.this, "login_phone", login_phone.getText().toString());  //登录电话
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Runs the overridden finish, so the pop_down animation plays.
                                LoginActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowToast.showLong(LoginActivity.this, "登录失败！");
                        }
                    }
                }
        );
    }


    /**
     * Inner class, so its callbacks can reach login_gain and the activity's resources.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The finish callback restores the text, clickability and colour that onTick changed.
            login_gain.setText("重新获取");
            login_gain.setClickable(true);
            login_gain.setTextColor(getResources().getColor(R.color.login_identify));

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            login_gain.setTextColor(getResources().getColor(R.color.login_gain));
            login_gain.setClickable(false);
            // Integer division truncates, e.g. 42500 ms left shows as "42秒获取".
            login_gain.setText(millisUntilFinished / 1000 + "秒获取");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, so they can no longer touch the button after the activity is
        // destroyed.
        time.cancel();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays pop_down as the exit animation with no enter animation; this covers every finish
        // call in this class.
        overridePendingTransition(R.anim.pop_down, 0);
    }
}
