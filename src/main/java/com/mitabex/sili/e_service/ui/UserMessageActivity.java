/*
 * Shows the signed-in user's avatar, phone and nickname, all read from preferences through
 * SPUtils. Tapping the nickname opens NikeActivity. The screen stays registered on the default
 * EventBus from onCreate to onDestroy, so a new nickname posted by the edit screen replaces the
 * shown text without a reload.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitabex.sili.e_service.modle.NetWorkEvent;
import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.view.RoundImageView;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 个人信息
 */
public class UserMessageActivity extends Activity {
    private TitleBarView titleBarView;
    private RoundImageView user_head;
    private TextView user_phone, user_nike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        AppManager.getAppManager().addActivity(this);
        // The subscriber is registered before the views exist. An event delivered before initView
        // returns would find user_nike still null.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_user_message);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        user_head = (RoundImageView) findViewById(R.id.user_head);
        // The stored headImg value is a relative path appended to a fixed host. The loader fetches
        // it asynchronously into the round view.
        ImageLoader.getInstance().displayImage("http://eserver.service-app.example"
                + SPUtils.get(this, "headImg", "").toString(), user_head);
        user_phone = (TextView) findViewById(R.id.user_phone);
        user_phone.setText(SPUtils.get(this, "phone_num", "").toString());
        user_nike = (TextView) findViewById(R.id.user_nike);
        // This is only the initial value; onEvent replaces the text later without writing back to
        // preferences.
        user_nike.setText(SPUtils.get(this, "nike", "").toString());
        user_nike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserMessageActivity.this, NikeActivity.class);
                // No result is requested; the new nickname comes back through EventBus instead.
                startActivity(intent);
            }
        });
    }

    // NikeActivity改好昵称后发来；MainActivity的网络状态事件没有msg
    public void onEvent(NetWorkEvent event) {
        if (event.msg != null) {
            user_nike.setText(event.msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人信息");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人信息");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister call pairs with the register in onCreate. Without it the bus would keep
        // delivering to, and holding, a destroyed activity.
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().finishActivity(this);
    }
}
