/*
 * Shows the user's balance total and a list of balance records, and offers a recharge dialog. Once
 * the activity is created, the fragment binds its views through the host activity, shows a loading
 * dialog and posts a request carrying the uid read from SPUtils. On code "1" the parsed records
 * are stored, and message 1 tells the handler to fill the list and the total. Any other code shows
 * a zero balance and an empty-state panel instead. The recharge dialog passes the typed amount on
 * to PayMoneyActivity.
 */
package com.mitabex.sili.e_service.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitabex.sili.e_service.adapter.BalanceItemAdapter;
import com.mitabex.sili.e_service.modle.BalanceBean;
import com.mitabex.sili.e_service.ui.PayMoneyActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额
 **/

public class BalanceFragment extends Fragment implements OnClickListener
{

	private String uid, sumrmb;
	private TextView balance_money, balance_recharge;
	private LinearLayout balance_nothing;
	private BalanceItemAdapter balanceItemAdapter;
	/**
	 * Parsed records accumulate here; list holds the map rows that the adapter is bound to.
	 */
	private List<BalanceBean> balanceBeanList = new ArrayList<BalanceBean>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ListView pullToRefreshListView;
	/**
	 * result and balanceBean are scratch fields reused for each array element in toGetBalance.
	 */
	private JSONObject result;
	private BalanceBean balanceBean;
	private CustomProgress customProgress;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (getActivity() == null) // 已离开本页
				{
					customProgress.dismiss();
					break;
				}
				initData();
				balance_money.setText(sumrmb + "元");
				customProgress.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public BalanceFragment()
	{

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// uid must be read before toGetBalance runs, because the request embeds it.
		uid = SPUtils.get(getActivity(), "uid", "").toString();

		// Views are looked up with getActivity().findViewById, which finds them only once the
		// fragment's layout is attached to the activity, so this runs here rather than in
		// onCreateView.
		initViews();

		customProgress = CustomProgress.createDialog(getActivity());
		CustomProgress.show(getActivity(), "加载中...", false, null);
		toGetBalance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_balance, container, false);

		return view;
	}

	/**
	 * 控件获取
	 **/
	private void initViews()
	{
		balance_nothing = (LinearLayout) getActivity().findViewById(R.id.balance_nothing);
		balance_money = (TextView) getActivity().findViewById(R.id.balance_money);
		balance_recharge = (TextView) getActivity().findViewById(R.id.balance_recharge);
		balance_recharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		balance_recharge.setText(R.string.balance_chongzhi);
		balance_recharge.setOnClickListener(this);

		pullToRefreshListView = (ListView) getActivity().findViewById(R.id.pull_refresh_list);

	}

	/**
	 * 默认余额列表获取
	 **/
	private void initData()
	{
		// Each bean becomes a map with keys BalanceRMB and BalanceCtime, appended to list. list is
		// not cleared first, so each call appends every bean in balanceBeanList again.
		for (int i = 0; i < balanceBeanList.size(); i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("BalanceRMB", balanceBeanList.get(i).getRmb());
			map.put("BalanceCtime", balanceBeanList.get(i).getCtime());

			list.add(map);
		}

		// The adapter is created only once and bound to the same list instance, so later calls
		// just need notifyDataSetChanged.
		if (balanceItemAdapter == null)
		{
			balanceItemAdapter = new BalanceItemAdapter(getActivity(), list);

			pullToRefreshListView.setAdapter(balanceItemAdapter);
		}

		balanceItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("我的余额"); // 统计页面
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("我的余额");
	}

	@Override
	public void onClick(View v)
	{
		// A new dialog is inflated on every click, but only the recharge link is handled.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = (View) inflater.inflate(R.layout.pay_dialog, null);
		Button dialog_ok_pay = (Button) view.findViewById(R.id.dialog_ok);
		Button dialog_cancel_pay = (Button) view.findViewById(R.id.dialog_cancel);
		final EditText dialog_money = (EditText) view.findViewById(R.id.dialog_money);

		AlertDialog.Builder builder_pay = new AlertDialog.Builder(getActivity());
		final AlertDialog mAlertDialog_pay = builder_pay.create();
		mAlertDialog_pay.setCancelable(false);
		switch (v.getId())
		{
		case R.id.balance_recharge:
			// Setting a placeholder EditText before show lets the soft keyboard open for the
			// EditText in the custom layout installed afterwards.
			mAlertDialog_pay.setView(new EditText(getActivity()));
			mAlertDialog_pay.show();
			Window window_pay = mAlertDialog_pay.getWindow();
			window_pay.setContentView(view);

			dialog_ok_pay.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String balance_money = dialog_money.getText().toString();
					// Only emptiness is checked; any non-empty text, numeric or not, is passed on
					// as a string.
					if (!balance_money.equals("") && balance_money != null)
					{
						Intent intent = new Intent();
						intent.setClass(getActivity(), PayMoneyActivity.class);
						intent.putExtra("balance_money", balance_money);
						intent.putExtra("type", "0");
						startActivity(intent);
						mAlertDialog_pay.dismiss();
					}
					else
					{
						ShowToast.showShort(getActivity(), "请输入金额");
					}
				}
			});

			dialog_cancel_pay.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mAlertDialog_pay.dismiss();
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * 获取余额列表
	 */
	private void toGetBalance()
	{
		// This is a request for service 00037 with uid inserted without escaping; it is encoded
		// and posted as form field r.
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00037\""
				+ ",\"p\":{\"token\":\"over00037\",\"uid\":\"" + uid + "\"}}";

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
				customProgress.dismiss();
				ShowToast.showShort(getActivity(), "数据获取失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.d("TAG", "response.result -> " + responseInfo.result);
				try
				{
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject != null)
					{
						JSONObject res = jsonObject.getJSONObject("res");
						String code = res.getString("code");

						// With code "1", inf.sumrmb becomes the total, and each overdata element's
						// rmb and ctime become one BalanceBean. For example, two elements add two
						// beans and, through the handler, two list rows.
						if (code.equals("1"))
						{
							JSONObject inf = jsonObject.getJSONObject("inf");
							sumrmb = inf.getString("sumrmb");

							JSONArray overdata = inf.getJSONArray("overdata");
							for (int i = 0; i < overdata.length(); i++)
							{
								balanceBean = new BalanceBean();
								result = overdata.getJSONObject(i);
								balanceBean.setRmb(result.getString("rmb"));
								balanceBean.setCtime(result.getString("ctime"));

								balanceBeanList.add(balanceBean);
							}

							// UI updates go through the handler, which checks again that the
							// fragment is still attached.
							handler.sendEmptyMessage(1);
						}
						else
						{
							// 余额显示0.00元，显示无流水记录
							balance_money.setText("0.00元");
							balance_nothing.setVisibility(View.VISIBLE);
							pullToRefreshListView.setVisibility(View.GONE);
							customProgress.dismiss();
						}
					}
				}
				catch (JSONException e)
				{
					// Malformed JSON or a missing res, code, inf or overdata field ends here; any
					// beans added before the failure stay in balanceBeanList.
					e.printStackTrace();
					customProgress.dismiss();
					ShowToast.showShort(getActivity(), "数据获取失败！");
				}
			}
		});
	}
}
