/*
 * Shows a pending order's shop details, waits for the order to be confirmed, and lets the user
 * call, cancel or go to payment. onCreate reads the order extras and the stored uid, binds the
 * views, opens a WebSocket and then fills in the details. Either a status "5" extra or a socket
 * push with status "3" addressed to this uid switches the screen to its success panel. Cancelling
 * goes through a confirm dialog and an HTTP POST, and the activity finishes when the server
 * reports success. The socket is opened in onCreate and closed in onDestroy.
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
import android.view.View.OnClickListener;
import android.view.Window;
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

/**
 * 等待确认界面
 * */

public class WaitConfirmActivity extends Activity implements OnClickListener{

	/**
	 * Created and connected in connectWebSocket and closed in onDestroy; its callbacks run on the
	 * client's own thread, not the main thread.
	 */
	private WebSocketClient mWebSocketClient;

	/**
	 * The progress, canceled, outtime and success panels are toggled so that only one of them is
	 * visible; wait_call and wait_cancel are tappable rows handled in onClick.
	 */
	private LinearLayout wait_call,wait_cancel,wait_progress,wait_canceled,wait_outtime,wait_success;
	private RoundImageView wait_img;
	private RoundProgressBar roundProgressBar;
	private Button goPayMoney;
	private TextView wait_name,wait_addres,dialog_content;
	/**
	 * All of these come from the launching intent except uid, which is read from SPUtils; cancel
	 * and payment send oid, not orderid.
	 */
	private String img,name,addres,orderid,orderstatus,tel,oid,uid;
	private DisplayImageOptions options;
	private TitleBarView titleBarView;
	/**
	 * Rebound on every onClick to the buttons of a newly inflated dialog layout.
	 */
	private Button dialog_ok,dialog_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_confirm);

		AppManager.getAppManager().addActivity(this);

		Intent intent = getIntent();
		img = intent.getStringExtra("img");
		name = intent.getStringExtra("name");
		addres = intent.getStringExtra("addres");
		orderid = intent.getStringExtra("orderid");
		orderstatus = intent.getStringExtra("orderstatus");
		tel = intent.getStringExtra("tel");
		oid = intent.getStringExtra("oid");
		// 获取本地存储的uid
		uid = SPUtils.get(WaitConfirmActivity.this, "uid", "").toString();

		// initView must run before initData, which writes to the bound views. An early socket push
		// posts its UI change through runOnUiThread, so that change runs after onCreate returns.
		initView();
		connectWebSocket();
		initData();
	}

	/**
	 *控件获取
	 **/
	private void initView()
	{
		goPayMoney = (Button) findViewById(R.id.goPayMoney);
		goPayMoney.setOnClickListener(this);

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
		titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
		titleBarView.setTitleText(R.string.title_waitcommit);
		titleBarView.setBtnLeftOnclickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Calls onBackPressed directly, so this button still leaves the screen even though
				// onKeyDown consumes the hardware back key.
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v)
	{

		// A fresh dialog view and AlertDialog are built on every click, so each dialog's buttons
		// get their own listeners; setCancelable(false) means the dialog closes only through its
		// buttons.
		LayoutInflater inflater = LayoutInflater.from(WaitConfirmActivity.this);
		View view = (View) inflater.inflate(R.layout.call_dialog, null);
		dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
		dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(WaitConfirmActivity.this);
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setCancelable(false);

		switch (v.getId())
		{
		case R.id.wait_call:
			dialog_content.setText(tel);

			// 显示并设置dialog以及按钮的点击事件
			mAlertDialog.show();
			// The dialog is shown first so that its window exists; setContentView then replaces
			// the standard alert layout with the inflated one.
			Window window = mAlertDialog.getWindow();
			window.setContentView(view);
			dialog_ok.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// ACTION_CALL places the call straight away instead of opening the dialer,
					// which requires the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
					startActivity(intent);
					mAlertDialog.dismiss();
				}
			});

			dialog_cancel.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mAlertDialog.dismiss();
				}
			});
			break;

		case R.id.wait_cancel:
			dialog_content.setText("是否确定取消订单？");

			// 显示并设置dialog以及按钮的点击事件
			mAlertDialog.show();
			Window window1 = mAlertDialog.getWindow();
			window1.setContentView(view);
			dialog_ok.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The dialog is dismissed immediately; the outcome of the cancel request
					// arrives later in the HTTP callback.
					toCancelOrder();
					mAlertDialog.dismiss();
				}
			});

			dialog_cancel.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mAlertDialog.dismiss();
				}
			});
			break;

		case R.id.goPayMoney:
			// Only the oid extra is forwarded to the payment screen.
			Intent intent=new Intent();
			intent.setClass(WaitConfirmActivity.this, PayDetailActivity.class);
			intent.putExtra("oid", oid);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPause, so each visit to this screen is counted as one analytics page view
		// with its own duration.
		MobclickAgent.onPageStart("等待确认"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("等待确认");
		MobclickAgent.onPause(this);
	}

	private void connectWebSocket()
	{
		URI uri;
		try
		{
			// The catch is reached only if this URI string fails to parse; in that case no client
			// is created and no pushes are received.
			uri = new URI("ws://www.service.example:3636");

		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
			return;
		}
		mWebSocketClient = new WebSocketClient(uri)
		{
			@Override
			public void onOpen(ServerHandshake serverHandshake)
			{
				Log.i("Websocket", "Opened");
			}

			@Override
			public void onMessage(String s)
			{

				// Expects a JSON object with string fields status and for_id; non-JSON text or a
				// missing field ends in the JSONException catch and is only logged.
				final String message = s;
				String status, for_id;
				try
				{
					JSONObject jsonObject = new JSONObject(message);
					status = jsonObject.getString("status");
					for_id = jsonObject.getString("for_id");
					if (status.equals("3"))
					{
						// Pushes whose for_id differs from this user's uid are ignored.
						if (for_id.equals(uid))
						{
							Log.d("TAG", "status--------->>>" + status);
							// View changes must run on the main thread, so they are posted from
							// the socket thread with runOnUiThread.
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									// 显示确认成功状态
									wait_success.setVisibility(View.VISIBLE);
									wait_progress.setVisibility(View.GONE);
									wait_canceled.setVisibility(View.GONE);
									wait_outtime.setVisibility(View.GONE);
								}
							});
						}

					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onClose(int i, String s, boolean b)
			{
				Log.i("Websocket", "Closed " + s);
			}

			@Override
			public void onError(Exception e)
			{
				Log.i("Websocket", "Error " + e.getMessage());
			}
		};
		mWebSocketClient.connect();
	}

	/**
	 *默认数据初始化
	 */
	private void initData()
	{
		wait_name.setText(name);
		wait_addres.setText(addres);

		// img is a path appended to the server host; Java string concatenation turns a null img
		// into the text "null".
		ImageLoader.getInstance().displayImage("http://eserver.service.example" + img, wait_img, options);

		// 订单状态5，显示确认成功
		if (orderstatus.equals("5"))
		{
			// This is the same four-panel switch the socket push handler performs.
			wait_canceled.setVisibility(View.GONE);
			wait_progress.setVisibility(View.GONE);
			wait_outtime.setVisibility(View.GONE);
			wait_success.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 取消订单
	 */
	private void toCancelOrder()
	{
		// The request body is a JSON string built by concatenation for service code 00009, with
		// uid and oid inserted without escaping.
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00009\",\"p\":{\"token\":\"orders00009\",\"uid\":\""
				+ uid + "\",\"orderid\":\"" + oid + "\"}}";
		// The encoded string is sent as the single form field r of the POST.
		String r = EncryptUtil.encryptBASE64(rr);
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://eserver.service.example/mobile", params, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
				Log.d("TAG", "error -> " + error.getExceptionCode());
				ShowToast.showShort(WaitConfirmActivity.this, "取消失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.d("TAG", "responseInfo.result ----> " + responseInfo.result);
				try
				{
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					JSONObject res = jsonObj.getJSONObject("res");
					String code = res.getString("code");
					// Only code "1" counts as cancelled. Any other code leaves the screen
					// unchanged and shows a toast, and a missing res or code field lands in the
					// catch.
					if (code.equals("1"))
					{
						// 取消成功
						wait_canceled.setVisibility(View.VISIBLE);
						wait_progress.setVisibility(View.GONE);
						wait_outtime.setVisibility(View.GONE);
						wait_success.setVisibility(View.GONE);
						// The activity closes right after the canceled panel is made visible.
						finish();
					}
					else
					{
						// 已经派单，取消提示
						ShowToast.showShort(WaitConfirmActivity.this, "您的订单已产生，现不能取消！");
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					ShowToast.showShort(WaitConfirmActivity.this, "取消失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mWebSocketClient.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so the hardware back button does nothing here;
		// every other key goes to the default handling.
		boolean returnValue = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

}
