/*
 * Shows the static About screen. It registers with AppManager so a global exit can close it, and
 * it builds a back-arrow title bar. The body text comes from a format resource filled with the app
 * name and build version. Umeng page timing starts in onResume and ends in onPause under the same
 * label.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {
    private TitleBarView titleBarView;
    private TextView about_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Registering lets AppManager.finishAllActivityAndExit close this screen on exit or
        // logout.
        AppManager.getAppManager().addActivity(this);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_about_us);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        about_text = (TextView) findViewById(R.id.about_text);
        // The about_us_text resource must hold two format slots, filled in order with the app name
        // and then BuildConfig.VERSION_NAME.
        about_text.setText(getString(R.string.about_us_text, getString(R.string.app_name),
                BuildConfig.VERSION_NAME));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page label must match the one in onPause exactly, or Umeng cannot pair the start
        // with the end.
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity off the AppManager stack so a later exit does not try to finish it
        // again.
        AppManager.getAppManager().finishActivity(this);
    }
}
