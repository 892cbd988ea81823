/*
 * Shows what is being paid and how much, then passes both to Payment.pay when the user confirms.
 * The launching intent picks the mode. Type "1" means an order, with "orderid" and "paysum"
 * extras. Any other type means a recharge, with the "balance_money" extra. The screen closes only
 * when pay returns true.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.payment.Payment;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付：余额充值(type "0")或订单付款(type "1")
 */
public class PayMoneyActivity extends Activity {
    private TitleBarView titleBarView;
    private TextView pay_what, pay_money;
    private Button pay_commit;
    /**
     * Both values are fixed in onCreate before initView reads them; the same pair labels the
     * screen and is sent to Payment.pay.
     */
    private String what, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_money);
        AppManager.getAppManager().addActivity(this);
        Intent intent = getIntent();
        // Only the exact string "1" selects order mode, and a missing type falls to recharge.
        // Example: type "1", orderid "A7" and paysum "50" give what "订单 A7" and amount "50", shown
        // as "50元".
        if ("1".equals(intent.getStringExtra("type"))) {
            what = "订单 " + intent.getStringExtra("orderid");
            amount = intent.getStringExtra("paysum");
        } else {
            what = "充值";
            amount = intent.getStringExtra("balance_money");
        }
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_pay_money);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pay_what = (TextView) findViewById(R.id.pay_what);
        pay_what.setText(what);
        pay_money = (TextView) findViewById(R.id.pay_money);
        pay_money.setText(amount + "元");
        pay_commit = (Button) findViewById(R.id.pay_commit);
        pay_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On true the screen finishes without setting a result; on false it stays open so
                // the user can try again.
                if (Payment.pay(what, amount)) {
                    ShowToast.showShort(PayMoneyActivity.this, "支付成功");
                    finish();
                } else {
                    ShowToast.showShort(PayMoneyActivity.this, "支付未完成");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("支付");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支付");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
