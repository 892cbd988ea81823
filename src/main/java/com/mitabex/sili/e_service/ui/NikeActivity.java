/*
 * Nickname editing screen. onCreate reads the user id and the stored nickname from shared
 * preferences and prefills the field with the nickname. Submitting non-empty text UTF-8
 * URL-encodes it and posts it with the id as a service 00023 request, using the same "r" envelope
 * as the login screen. When res.code is "1", the plain text is saved under "nike" and broadcast as
 * a NetWorkEvent via EventBus, and the screen closes. Any other code shows a name-taken message.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitabex.sili.e_service.modle.NetWorkEvent;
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

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NikeActivity extends Activity implements View.OnClickListener {
    private Button nike_commit;
    private TitleBarView titleBarView;
    private EditText nike_edit;
    /**
     * URL-encoded copy of the field text; set in toSetNike and placed in the request body.
     */
    private String nike;
    /**
     * Nickname read from preferences; used only to prefill the field.
     */
    private String nike_name;//昵称
    /**
     * Id saved at login; empty when none is stored, and sent as the request's id.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nike);
        uid = SPUtils.get(this, "uid", "").toString();
        nike_name = SPUtils.get(this, "nike", "").toString();
        initView();
    }

    private void initView() {
        nike_commit = (Button) findViewById(R.id.nike_commit);
        nike_commit.setOnClickListener(this);
        nike_edit = (EditText) findViewById(R.id.nike_edit);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_nike);
        // The left title button runs the normal back handling, then opens UserMessageActivity and
        // closes this screen.
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                Intent intent = new Intent();
                intent.setClass(NikeActivity.this, UserMessageActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nike_edit.setText(nike_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("更改昵称");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更改昵称");
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nike_commit:
                // Only a fully empty field is rejected; text made only of spaces still goes
                // through.
                if (nike_edit.getText().toString().equals("")) {
                    ShowToast.showShort(this,"请填写昵称！");
                } else {
                    toSetNike();
                }
                break;
        }
    }

    private void toSetNike() {
        try {
            // URLEncoder turns spaces into '+' and other unsafe characters into %XX bytes, e.g. "a
            // b" becomes "a+b".
            nike = URLEncoder.encode(nike_edit.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String r, rr;
        // The encoded name and the uid fill the p object of this request.
        rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00023\",\"p\":{\"token\":\"eserver00023\",\"id\":\"" + uid + "\",\"name\":\"" + nike + "\"}}";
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
                        ShowToast.showShort(NikeActivity.this, "提交失败！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("TAG", "response.result -> " + responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            JSONObject res = jsonObject.getJSONObject("res");
                            String code = res.getString("code");
                            // Only "1" counts as success.
                            if (code.equals("1")) {
                                // The plain text is stored, not the encoded form, so the next
                                // visit prefills what the user typed.
                                SPUtils.put(NikeActivity.this, "nike", nike_edit.getText().toString());
                                NetWorkEvent firstEvent = new NetWorkEvent();
                                firstEvent.msg = nike_edit.getText().toString();
                                // Subscribers registered on the default EventBus receive the new
                                // nickname in msg.
                                EventBus.getDefault().post(firstEvent);
                                ShowToast.showShort(NikeActivity.this, "提交成功！");
                                // The field is cleared before the screen closes.
                                nike_edit.setText("");
                                finish();
                            }else{
                                // Every code other than "1" shows the same name-taken message.
                                ShowToast.showShort(NikeActivity.this,"后台已经有这个昵称了，请换一个");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON, or that lacks res or code, ends up here.
                            ShowToast.showShort(NikeActivity.this, "提交失败！");
                        }
                    }
                });
    }
}
