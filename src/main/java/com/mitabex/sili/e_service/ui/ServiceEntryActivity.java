/*
 * Lists the service categories from the service_list string array. A tap saves the chosen category
 * and hands control back to the caller. The choice goes into preferences through SPUtils, not into
 * the result intent, so the caller must read "sid" and "serverName" from preferences after
 * receiving RESULT_OK.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务分类
 */
public class ServiceEntryActivity extends Activity {
    private TitleBarView titleBarView;
    private ListView service_list;
    /**
     * Kept as a field so the click listener can look up the tapped name by position.
     */
    private String[] services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_entry);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_service_entry);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        services = getResources().getStringArray(R.array.service_list);
        service_list = (ListView) findViewById(R.id.service_list);
        // The built-in one-line row layout shows each string as is, in resource order.
        service_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, services));
        service_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored id is one-based and a string. Tapping the third entry, position 2,
                // saves sid "3" with that entry's name.
                SPUtils.put(ServiceEntryActivity.this, "sid", String.valueOf(position + 1));
                SPUtils.put(ServiceEntryActivity.this, "serverName", services[position]);
                // Set before finish so the caller's onActivityResult sees RESULT_OK. Leaving
                // through the back button keeps Android's default RESULT_CANCELED, and then
                // nothing is saved.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The Umeng page label must match the onPause label exactly.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("服务分类");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("服务分类");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from AppManager's stack when it is destroyed.
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
