/*
 * Shows the user's invoices as a paged pull-to-refresh list. On start it reads the saved uid,
 * shows a loading dialog, requests page 1 and registers the refresh listener. Pulling down resets
 * page to 1 and clears both lists; pulling up advances page. Each response is appended to
 * invoiceBeanList as InvoiceBean objects, and message 1 on handler makes setData convert only the
 * current page's beans into rows for InvoiceItemAdapter. The page field is shared by the listener,
 * the callbacks and setData, and failures roll it back.
 */
package com.mitabex.sili.e_service.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitabex.sili.e_service.adapter.InvoiceItemAdapter;
import com.mitabex.sili.e_service.cache.ACache;
import com.mitabex.sili.e_service.modle.InvoiceBean;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.NetWorkUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.CustomProgress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class InvoiceFragment extends Fragment {

	private InvoiceBean invoiceBean;
	private JSONObject result;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private JSONObject res;
	private PullToRefreshListView pullToRefreshListView;
	private InvoiceItemAdapter invoiceItemAdapter;
	private List<InvoiceBean> invoiceBeanList = new ArrayList<InvoiceBean>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * 1-based number of the last page requested; setData assumes 10 beans per page when it picks
	 * its start index.
	 */
	private int page = 1;
	private CustomProgress customProgress;
	private String code, uid, uids;
	private LinearLayout service_nothing;
	private ACache mCache;

	/**
	 * Message 1 is sent only after a successful parse; the check for a detached fragment is done
	 * in onSuccess before that.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setData();
				customProgress.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// uid is read first because toGetData puts it into every request.
		uid = SPUtils.get(getActivity(), "uid", "").toString();
		mCache = ACache.get(getActivity());
		initView();
		customProgress = CustomProgress.createDialog(getActivity());
		customProgress.show(getActivity(), "加载中...", false, null);
		toGetData(page);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invoice, container, false);
		return view;
	}

	private void initView() {
		service_nothing = (LinearLayout) getActivity().findViewById(R.id.service_nothing);
		pullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.pull_refresh_list);
	}

	private void initData() {
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Page 1 restarts the list: both lists are cleared inside the delayed task so that
				// setData's start index of 0 lines up with the new beans.
				page = 1;
				// The 2000 ms delay comes before the request is sent. toGetData returns at once,
				// so onRefreshComplete runs before the reply arrives, and the rows appear later
				// through setData.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!invoiceBeanList.isEmpty() || !list.isEmpty()) {
							list.clear();
							invoiceBeanList.clear();
						}
						toGetData(page);
						if (invoiceItemAdapter != null) {
							invoiceItemAdapter.notifyDataSetChanged();
						}
						pullToRefreshListView.onRefreshComplete();
					}
				}, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The page is advanced before the request; going from page 2 to 3, for example,
				// makes the next setData start at index 20.
				page++;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						toGetData(page);
						invoiceItemAdapter.notifyDataSetChanged();
						pullToRefreshListView.onRefreshComplete();
					}
				}, 2000);
			}
		});
	}

	private void setData() {
		// Converts the beans from the current page onward. For example, with page 2 and 17 beans,
		// i runs from 10 to 16 and appends 7 rows. After a pull-down, page is 1 and both lists
		// were cleared, so every bean is converted.
		for (int i = (page - 1) * 10; i < invoiceBeanList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Invoice_dingdan", invoiceBeanList.get(i).getOrderid());
			map.put("Invoice_time", invoiceBeanList.get(i).getNtime());
			map.put("Invoice_fapiao", invoiceBeanList.get(i).getMoney());
			map.put("Invoice_rengong", invoiceBeanList.get(i).getCost());
			map.put("Invoice_fuwu", invoiceBeanList.get(i).getServercost());
			map.put("Invoice_qita", invoiceBeanList.get(i).getOthercost());
			map.put("Invoice_person", invoiceBeanList.get(i).getName());
			map.put("Invoice_phone", invoiceBeanList.get(i).getTel());
			map.put("Invoice_bianma", invoiceBeanList.get(i).getZipcode());
			map.put("Invoice_address", invoiceBeanList.get(i).getAddres());
			list.add(map);
		}
		if (invoiceItemAdapter == null) {
			invoiceItemAdapter = new InvoiceItemAdapter(getActivity(), list);
			pullToRefreshListView.setAdapter(invoiceItemAdapter);
		}
		// Called on every pass because later pages append to the same list the adapter was created
		// with.
		invoiceItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的发票");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的发票");
	}

	/**
	 * Posts a Base64-encoded JSON request carrying uid and page as strings in the form field r.
	 * Inside the callbacks, page means this parameter, so page > 1 tests the page that was
	 * requested, while InvoiceFragment.this.page is the field that gets rolled back.
	 */
	private void toGetData(int page) {
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"" + "00021"
				+ "\",\"p\":{\"token\":\"invoice00021\",\"uid\":\"" + uid + "\",\"page\":\"" + page + "\"}}";
		String r = EncryptUtil.encryptBASE64(rr);// Base64加密
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://eserver.example/mobile", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("TAG", "error -> " + error.getExceptionCode());
				customProgress.dismiss();
				if (page > 1) {
					InvoiceFragment.this.page--; // 加载更多失败，页码退回
				}
				ShowToast.showShort(getActivity(), "数据获取失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("TAG", "response.result -> " + responseInfo.result);
				// If the page was left before the reply arrives, all parsing is skipped, since the
				// toasts and view updates below need the activity.
				if (getActivity() == null) { // 已离开本页
					customProgress.dismiss();
					return;
				}
				try {
					jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject != null) {
						res = jsonObject.getJSONObject("res");
						code = res.getString("code");
						// With a connection, code -1 limits the mode to pull-from-start, so
						// pull-up is off, and the empty-state view replaces the list only if
						// nothing was loaded before. Any other code turns both directions back on.
						// Without a connection, only pull-down stays available.
						if (NetWorkUtil.isNetWorkConnected(getActivity())) {
							if (code.equals("-1")) {
								if (invoiceBeanList.isEmpty()) {
									service_nothing.setVisibility(View.VISIBLE);
									pullToRefreshListView.setVisibility(View.GONE);
								}
								ShowToast.showLong(getActivity(), "没有更多的数据了！");
								pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								customProgress.dismiss();
							} else {
								pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else {
							pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// Beans are appended, so invoiceBeanList holds all loaded pages in order;
						// a missing key in any element throws into the catch below.
						jsonArray = jsonObject.getJSONArray("inf");
						for (int i = 0; i < jsonArray.length(); i++) {
							invoiceBean = new InvoiceBean();
							result = jsonArray.getJSONObject(i);
							invoiceBean.setOrderid(result.getString("orderid"));
							invoiceBean.setOid(result.getString("oid"));
							invoiceBean.setUid(result.getString("uid"));
							invoiceBean.setName(result.getString("name"));
							invoiceBean.setAddres(result.getString("addres"));
							invoiceBean.setMoney(result.getString("money"));
							invoiceBean.setNtime(result.getString("ntime"));
							invoiceBean.setCost(result.getString("cost"));
							invoiceBean.setServercost(result.getString("servercost"));
							invoiceBean.setOthercost(result.getString("othercost"));
							invoiceBean.setTel(result.getString("tel"));
							invoiceBean.setZipcode(result.getString("zipcode"));
							invoiceBeanList.add(invoiceBean);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					customProgress.dismiss();
					if (page > 1) {
						InvoiceFragment.this.page--; // 加载更多失败，页码退回
					}
					ShowToast.showShort(getActivity(), "数据获取失败！");
				}
			}
		});
	}
}
