/*
 * Shows an order's charges and lets the user pay them. onCreate reads oid from the Intent,
 * registers with AppManager, shows a cancelable loading dialog and calls toGetData. If the order
 * response's code is "1", it stores the order fields and calls toCheckMoney(0), which asks service
 * 00036 for discount, overrmb and paysum. Handler message 1 fills the order views, and message 2
 * fills the three amount views. Pressing pay with paysum "0" calls toCheckMoneys(1) to pay
 * directly; any other amount opens PayMoneyActivity. The back key is consumed and the title bar
 * has no back button.
 */
package com.mitabex.sili.e_service.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitabex.sili.e_service.R;
import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.CustomProgress;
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

/**
 * 支付详情
 *
 */
public class PayDetailActivity extends Activity implements View.OnClickListener {

	private TitleBarView titleBarView;// 头部
	private TextView paydetail_name, paydetail_orderid, paydetail_cost,
			paydetail_servercost, paydetail_othercost, paydetail_sumcost,
			server_time, paydetail_time, discount_text, overrmb_text,
			paysum_text;
	private Button paydetail_pay;
	private CustomProgress customProgress;
	/**
	 * money is read from the Intent but not used by this class. paysum stays null until
	 * toCheckMoney's response arrives.
	 */
	private String oid, money, name, orderid, cost, servercost, othercost,
			sumcost, servertime, ordertime, discount, overrmb, paysum, code;
	private JSONObject jsonObject, inf;
	/**
	 * Message 1 shows order details; message 2 shows discount, overrmb and paysum with a "元"
	 * suffix, so "5" becomes "5元". Both messages dismiss the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setData();
				customProgress.dismiss();
				break;
			case 2:
				discount_text.setText(discount + "元");
				overrmb_text.setText(overrmb + "元");
				paysum_text.setText(paysum + "元");
				customProgress.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paydetail);
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		oid = intent.getStringExtra("oid");
		money = intent.getStringExtra("money");
		initView();
		customProgress = CustomProgress.createDialog(PayDetailActivity.this);
		// Unlike the order detail screen, this dialog is shown as cancelable (true).
		CustomProgress.show(PayDetailActivity.this, "加载中...", true, null);
		toGetData();
	}

	private void initView() {
		paydetail_pay = (Button) findViewById(R.id.paydetail_pay);
		paydetail_pay.setOnClickListener(this);
		paydetail_name = (TextView) findViewById(R.id.paydetail_name);
		paydetail_orderid = (TextView) findViewById(R.id.paydetail_order);
		paydetail_cost = (TextView) findViewById(R.id.cost);
		paydetail_servercost = (TextView) findViewById(R.id.server_cost);
		paydetail_othercost = (TextView) findViewById(R.id.other_cost);
		paydetail_sumcost = (TextView) findViewById(R.id.server_sum);
		server_time = (TextView) findViewById(R.id.server_time);
		paydetail_time = (TextView) findViewById(R.id.paydetail_time);
		discount_text = (TextView) findViewById(R.id.discount);
		overrmb_text = (TextView) findViewById(R.id.overrmb);
		paysum_text = (TextView) findViewById(R.id.paysum);

		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// The left (back) slot is hidden, so this title bar offers no way back.
		titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
		titleBarView.setTitleText(R.string.title_paydetail);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.paydetail_pay:
			// A tap before toCheckMoney has answered is ignored, because paysum is still null.
			if (paysum == null) { // 应付金额尚未获取
				break;
			}
			// This is an exact string match. "0" pays directly, while "0.00" or any other value
			// goes to PayMoneyActivity with type "1".
			if (paysum.equals("0")) {
				toCheckMoneys(1);
			} else {
				intent.setClass(this, PayMoneyActivity.class);
				intent.putExtra("orderid", orderid);
				intent.putExtra("paysum", paysum);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("付费详情");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("付费详情");
		MobclickAgent.onPause(this);
	}

	private void setData() {
		paydetail_name.setText(name);
		paydetail_orderid.setText(orderid);
		paydetail_cost.setText(cost);
		paydetail_servercost.setText(servercost);
		paydetail_othercost.setText(othercost);
		paydetail_sumcost.setText(sumcost);
		server_time.setText(servertime);
		paydetail_time.setText(ordertime);
	}

	// 用余额支付订单，成功后回到主页
	private void toCheckMoneys(int paystatus) {
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00036\",\"p\":{\"token\":\"orderpay00036\",\"paystatus\":\""
				+ paystatus + "\",\"orderid\":\"" + orderid + "\"}}";
		String r = EncryptUtil.encryptBASE64(rr);
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile",
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("TAG", "error -> " + error.getExceptionCode());
				ShowToast.showShort(PayDetailActivity.this, "支付失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("TAG", "response.result -> " + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					JSONObject ctx = json.getJSONObject("res");
					code = ctx.getString("code");
					if (code.equals("1")) {
						Intent intent = new Intent();
						ShowToast.showShort(PayDetailActivity.this,
								"余额充足，已支付成功");
						intent.setClass(PayDetailActivity.this, MainActivity.class);
						startActivity(intent);
						AppManager.getAppManager().finishAllActivityAndExit(
								PayDetailActivity.this);
					} else {
						ShowToast.showShort(PayDetailActivity.this, "支付失败！");
					}
					handler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uses the same service 00036 request, called with paystatus 0 from toGetData. It only reads
	 * the amounts back and ignores res.code, though res must exist or the JSONException path is
	 * taken.
	 */
	private void toCheckMoney(int paystatus) {
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00036\",\"p\":{\"token\":\"orderpay00036\",\"paystatus\":\""
				+ paystatus + "\",\"orderid\":\"" + orderid + "\"}}";
		String r = EncryptUtil.encryptBASE64(rr);
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile",
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("TAG", "error -> " + error.getExceptionCode());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("TAG", "response.result -> " + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					json.getJSONObject("res");
					JSONObject inf = json.getJSONObject("inf");
					discount = inf.getString("discount");
					overrmb = inf.getString("overrmb");
					paysum = inf.getString("paysum");
					// Sends message 2 only after discount, overrmb and paysum are all set, so
					// onClick never sees paysum without the other two.
					handler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the order with service 00025. A network failure or parse error closes the dialog,
	 * shows a toast and finishes the Activity.
	 */
	private void toGetData() {
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00025\",\"p\":{\"token\":\"orders00025\",\"oid\":\""
				+ oid + "\"}}";
		String r = EncryptUtil.encryptBASE64(rr);
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile",
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("TAG", "error -> " + error.getExceptionCode());
				customProgress.dismiss();
				ShowToast.showShort(PayDetailActivity.this, "获取网络数据失败！");
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("TAG", "response.result -> " + responseInfo.result);
				try {
					jsonObject = new JSONObject(responseInfo.result);
					JSONObject ctx = jsonObject.getJSONObject("res");
					if (ctx.getString("code").equals("1")) {
						inf = jsonObject.getJSONObject("inf");
						name = inf.getString("name");
						orderid = inf.getString("orderid");
						cost = inf.getString("cost");
						servercost = inf.getString("servercost");
						othercost = inf.getString("othercost");
						sumcost = inf.getString("sumcost");
						servertime = inf.getString("servertime");
						ordertime = inf.getString("ordertime");
						// The amount lookup starts only after orderid is set, because its request
						// embeds orderid.
						toCheckMoney(0);
					}
					// Sent whatever the code is. On a code other than "1" the fields keep their
					// previous values, which are null on first load, and the dialog is dismissed.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					customProgress.dismiss();
					ShowToast.showShort(PayDetailActivity.this, "获取网络数据失败！");
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}
}
