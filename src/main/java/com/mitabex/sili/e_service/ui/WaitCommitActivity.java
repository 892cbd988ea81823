/*
 * Shows an order waiting to be accepted, with the name, address and image from intent extras, a
 * 120-second countdown on a round progress bar, and call and cancel actions. onCreate creates the
 * MyThread before connectWebSocket and initData, because the socket's handler stops it and
 * initData starts it. A socket message with status "3" addressed to this uid switches to the
 * success panel and stops the countdown. Cancelling from the title bar or the cancel panel asks
 * for confirmation, then posts an encoded request; code "1" shows the canceled panel and finishes.
 * The hardware back key is swallowed, and onDestroy stops the thread and closes the socket.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.RoundImageView;
import com.mitabex.sili.e_service.view.RoundProgressBar;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitCommitActivity extends Activity implements View.OnClickListener {

	private String img, name, addres, orderid, tel, uid;
	/**
	 * 头部标题栏
	 */
	private TitleBarView titleBarView;

	/**
	 * The four status panels are switched between by the socket handler, the countdown and the
	 * cancel reply.
	 */
	private LinearLayout wait_cancel, wait_call, wait_progress, wait_canceled,
			wait_outtime, wait_success;
	private TextView wait_name, wait_addres;
	private RoundImageView wait_img;

	private RoundProgressBar roundProgressBar;
	/**
	 * Seconds left in the countdown. MyThread decrements it once per second, and the UI-thread
	 * runnable reads it when checking for timeout.
	 */
	private int progress = 120;
	private WebSocketClient mWebSocketClient;

	private BitmapUtils bitmapUtils;
	private DisplayImageOptions options;
	/**
	 * These are reassigned each time a dialog is built, so they always refer to the most recently
	 * inflated dialog view.
	 */
	private TextView dialog_content;
	private Button dialog_ok, dialog_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitcommit);
		AppManager.getAppManager().addActivity(this);

		Intent intent = getIntent();
		img = intent.getStringExtra("img");
		name = intent.getStringExtra("name");
		addres = intent.getStringExtra("addres");
		orderid = intent.getStringExtra("orderid");
		tel = intent.getStringExtra("tel");
		uid = SPUtils.get(this, "uid", "").toString();
		initView();
		// The thread must exist before the socket can deliver a status message that calls
		// thread.setStop, and before initData calls thread.start.
		thread = new MyThread();
		connectWebSocket();
		initData();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		wait_call = (LinearLayout) findViewById(R.id.wait_call);
		wait_call.setOnClickListener(this);
		wait_cancel = (LinearLayout) findViewById(R.id.wait_cancel);
		wait_cancel.setOnClickListener(this);
		wait_name = (TextView) findViewById(R.id.wait_name);
		wait_addres = (TextView) findViewById(R.id.wait_addres);
		wait_img = (RoundImageView) findViewById(R.id.wait_img);

		wait_progress = (LinearLayout) findViewById(R.id.wait_progress);
		wait_canceled = (LinearLayout) findViewById(R.id.wait_canceled);
		wait_outtime = (LinearLayout) findViewById(R.id.wait_outtime);
		wait_success = (LinearLayout) findViewById(R.id.wait_success);

		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		/** 頭部標題 **/
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back,
				R.string.back);
		titleBarView.setTitleText(R.string.title_waitcommit);

		/**
		 * 头部栏的返回按钮监听
		 */
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(WaitCommitActivity.this);
				final View view = inflater.inflate(R.layout.call_dialog, null);
				dialog_content = (TextView) view
						.findViewById(R.id.dialog_content);
				dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
				dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WaitCommitActivity.this);
				final AlertDialog mAlertDialog = builder.create();
				mAlertDialog.setCancelable(false);
				dialog_content.setText("是否确认取消订单？");
				// The custom view is installed after show() because AlertDialog sets up its own
				// layout when first shown, which would replace a view set earlier.
				mAlertDialog.show();
				mAlertDialog.getWindow().setContentView(view);
				dialog_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toCancelOrder();
						mAlertDialog.dismiss();
					}
				});
				dialog_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 友盟页面统计开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("等待确认");
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟页面统计结束
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("等待确认");
		MobclickAgent.onPause(this);
	}

	/**
	 * 建立websocket长连接
	 */
	private void connectWebSocket() {
		URI uri;
		try {
			// If the URI cannot be parsed, the method returns before any client is created or
			// connected.
			uri = new URI("ws://www.server.example:3636");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}
		mWebSocketClient = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				Log.i("Websocket", "Opened");
			}

			@Override
			public void onMessage(String s) {
				// onMessage runs on the WebSocket client's thread, so the panel changes are posted
				// with runOnUiThread. A message missing "status" or "for_id" throws JSONException,
				// which is only printed.
				final String message = s;
				try {
					JSONObject jsonObject = new JSONObject(message);
					String status = jsonObject.getString("status"); // 消息状态
					String for_id = jsonObject.getString("for_id"); // 接收端id

					// Messages with any other status, or addressed to another id, are ignored.
					if (status.equals("3") && for_id.equals(uid)) {
						Log.d("TAG", "waitcommitstatus--------->>>" + status);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								wait_success.setVisibility(View.VISIBLE);
								wait_progress.setVisibility(View.GONE);
								wait_canceled.setVisibility(View.GONE);
								thread.setStop();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onClose(int i, String s, boolean b) {
				Log.i("Websocket", "Closed " + s);
			}

			@Override
			public void onError(Exception e) {
				Log.i("Websocket", "Error " + e.getMessage());
			}
		};
		// connect() starts the handshake on the library's own thread and returns at once; the
		// callbacks above fire later.
		mWebSocketClient.connect();
	}

	/**
	 * 设置控件上的数据
	 */
	private void initData() {
		wait_name.setText(name);
		wait_addres.setText(addres);
		// img is a server-relative path appended to the host.
		ImageLoader.getInstance().displayImage(
				"http://app.server.example" + img, wait_img, options);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		// Both buttons build the same confirmation dialog first, and the switch then sets its text
		// and actions. An id matching neither case leaves the dialog built but never shown.
		LayoutInflater inflater = LayoutInflater.from(WaitCommitActivity.this);
		final View view = inflater.inflate(R.layout.call_dialog, null);
		dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
		dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				WaitCommitActivity.this);
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setCancelable(false);
		switch (v.getId()) {
		case R.id.wait_call:
			dialog_content.setText(tel);
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(view);
			dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly without showing the dialer, which needs
					// the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tel));
					startActivity(intent);
					mAlertDialog.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
				}
			});
			break;
		case R.id.wait_cancel:
			dialog_content.setText("是否确认取消订单？");
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(view);
			dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toCancelOrder();
					mAlertDialog.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * 取消订单
	 */
	private void toCancelOrder() {
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00009\",\"p\":{\"token\":\"orders00009\",\"uid\":\""
				+ uid + "\",\"orderid\":\"" + orderid + "\"}}";
		String r = EncryptUtil.encryptBASE64(rr);

		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://app.server.example/mobile",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("TAG",
								"error -> "
										+ error.getExceptionCode());
						ShowToast.showShort(WaitCommitActivity.this, "取消失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("TAG", "responseInfo.result ----> "
								+ response.result);
						try {
							JSONObject object = new JSONObject(response.result);
							JSONObject object1 = object
									.getJSONObject("res");
							String codestatu = object1.getString("code");
							// Any code other than "1" is taken to mean the order was already
							// accepted, and the user is told it can no longer be cancelled.
							if ("1".equals(codestatu)) {
								wait_canceled.setVisibility(View.VISIBLE);
								wait_progress.setVisibility(View.INVISIBLE);
								wait_outtime.setVisibility(View.GONE);
								wait_success.setVisibility(View.GONE);
								// The activity finishes right after switching to the canceled
								// panel, so that panel is shown only until the screen closes.
								finish();
							} else {
								ShowToast.showShort(WaitCommitActivity.this,
										"你的订单已接受，现不能取消");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showShort(WaitCommitActivity.this, "取消失败");
						}
					}
				});
	}

	/**
	 * 倒计时子线程
	 */
	private MyThread thread;

	/**
	 * Counts progress down from 120 to 0, one step per second. Starting at 120, the 120th pass
	 * sets it to 0; the runnable posted in that pass sees 0 and shows the timeout panel, and the
	 * next check ends the loop.
	 */
	class MyThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			while (true) {
				// stop is checked only here, so setStop takes effect at the next pass, up to about
				// a second later.
				if (progress <= 0 || stop)
					break;
				progress -= 1;
				roundProgressBar.setProgress(progress);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The runnable reads progress when it runs on the UI thread, not when it
						// was posted.
						if (progress == 0) {
							wait_outtime.setVisibility(View.VISIBLE);
							wait_progress.setVisibility(View.GONE);
						}
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void setStop() {
			stop = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the thread here keeps it from posting UI updates after the activity is
		// destroyed.
		thread.setStop();
		mWebSocketClient.close();
	}

	/**
	 * 拦截手机返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the screen is left through the title bar's
			// cancel flow rather than the hardware key. Other keys get default handling.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}
}
