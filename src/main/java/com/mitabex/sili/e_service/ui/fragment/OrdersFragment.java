/*
 * Shows the logged-in user's orders as a paged pull-to-refresh list. Online, a page is fetched by
 * POSTing a Base64-encoded JSON request built from the stored uid and page number; offline, the
 * cached first-page response is used. Either way, the JSON goes into jsonObject and message 1 is
 * sent to handler. The handler runs getData, which appends parsed OrderBeans and adjusts the
 * refresh mode, then setData, which turns the newly added beans into row maps for the adapter.
 * Pull-down resets to page 1, pull-up increments page, and tapping a row opens its order detail.
 */
package com.mitabex.sili.e_service.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitabex.sili.e_service.adapter.OrderItemAdapter;
import com.mitabex.sili.e_service.cache.ACache;
import com.mitabex.sili.e_service.modle.OrderBean;
import com.mitabex.sili.e_service.ui.OrderDetailActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.NetWorkUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.CustomProgress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class OrdersFragment extends Fragment {

	private LinearLayout service_nothing;
	/**
	 * Parsed orders in display order. list holds one row map per bean at the same index.
	 */
	private List<OrderBean> orderBeanList = new ArrayList<OrderBean>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String uids, code;
	private JSONObject res, result;
	private JSONArray jsonArray;
	private OrderBean orderBean;
	private PullToRefreshListView pullToRefreshListView;
	private OrderItemAdapter orderItemAdapter;
	/**
	 * 1-based page number sent with each request. Pull-up increments it before loading, and
	 * request failures step it back.
	 */
	private int page = 1;
	private CustomProgress customProgress;
	private ACache mCache;
	/**
	 * The latest response, written by the network callback or by loadCache and read by getData
	 * when message 1 arrives.
	 */
	private JSONObject jsonObject;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Empty string if no uid is stored. It is read only here, so a later login is not seen
		// until the fragment is recreated.
		uids = SPUtils.get(getActivity(), "uid", "").toString();
		mCache = ACache.get(getActivity());
		initView();
		customProgress = CustomProgress.createDialog(getActivity());
		CustomProgress.show(getActivity(), "加载中...", false, null);
		// The first load starts before initData attaches the refresh listeners; its result arrives
		// later through the handler.
		loadDataByNetworkType();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orders, container, false);

		return view;
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// The fragment may be detached by the time the response arrives. In that case the
				// data is dropped and only the progress dialog is closed.
				if (getActivity() == null) { // 已离开本页
					customProgress.dismiss();
					break;
				}
				// getData must run before setData, because setData reads the beans it appends.
				getData();
				setData();
				customProgress.dismiss();
				break;
			}
			}
		}
	};

	private void initView() {
		service_nothing = (LinearLayout) getActivity().findViewById(
				R.id.service_nothing);
		pullToRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.pull_refresh_list);
	}

	private void initData() {

		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Reset before the delay so the reload asks for page 1 and setData starts
						// from index 0.
						page = 1;
						// 下拉刷新操作
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Both lists are emptied and the adapter notified before
								// reloading. Old rows disappear, and the new first page is not
								// appended after them.
								list.clear();
								orderBeanList.clear();
								if (orderItemAdapter != null) {
									orderItemAdapter.notifyDataSetChanged();
								}
								loadDataByNetworkType();
								// The refresh indicator stops when the request is sent, not when
								// its response arrives.
								pullToRefreshListView.onRefreshComplete();
							}
						}, 2000);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 加载更多操作
						page++;
						// page was already incremented; if the request fails, toGetData's
						// callbacks step it back.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadDataByNetworkType();
								orderItemAdapter.notifyDataSetChanged();
								pullToRefreshListView.onRefreshComplete();
							}
						}, 2000);
					}
				});

		/* 上拉下拉刷新完成 */

		pullToRefreshListView.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), OrderDetailActivity.class);
						// Row positions run one ahead of the bean index, so row 1 opens
						// orderBeanList element 0.
						intent.putExtra("oid", orderBeanList.get(position - 1)
								.getOid());
						intent.putExtra("gid", orderBeanList.get(position - 1)
								.getGid());
						getActivity().startActivity(intent);
					}
				});
		/* 列表点击跳转 */
	}

	private void getData() {
		if (jsonObject != null) {
			try {
				res = jsonObject.getJSONObject("res");
				code = res.getString("code");
				// Online, code "-1" means no more data. The empty view appears only if nothing is
				// loaded yet, and PULL_FROM_START disables pull-up; any other code enables both
				// directions. Offline, pull-up stays disabled.
				if (NetWorkUtil.isNetWorkConnected(getActivity())) {
					if (code.equals("-1")) {
						if (orderBeanList.isEmpty()) {
							service_nothing.setVisibility(View.VISIBLE);
							pullToRefreshListView.setVisibility(View.GONE);
						}
						ShowToast.showLong(getActivity(), "没有更多的数据了！");
						pullToRefreshListView
								.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						customProgress.dismiss();
					} else {
						pullToRefreshListView
								.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else {
					pullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Parsed even when code is "-1". A missing "inf" key or field throws and is caught
				// below; beans added before the failing element stay in the list.
				jsonArray = jsonObject.getJSONArray("inf");
				for (int i = 0; i < jsonArray.length(); i++) {
					orderBean = new OrderBean();
					result = jsonArray.getJSONObject(i);
					orderBean.setOid(result.getString("oid"));
					orderBean.setOrdertime(result.getString("ordertime"));
					orderBean.setSumcost(result.getString("sumcost"));
					orderBean.setName(result.getString("name"));
					orderBean.setImg(result.getString("img"));
					orderBean.setGid(result.getString("gid"));
					orderBean.setUid(result.getString("uid"));
					orderBeanList.add(orderBean);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void setData() {
		// Starts at the first bean of the current page, assuming 10 orders per page. With page 2
		// and 17 beans, i runs from 10 to 16 and appends 7 rows after the 10 already in list.
		for (int i = (page - 1) * 10; i < orderBeanList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("OrderImg", orderBeanList.get(i).getImg());
			map.put("OrderName", orderBeanList.get(i).getName());
			map.put("OrderSumcost", orderBeanList.get(i).getSumcost());
			map.put("OrderTime", orderBeanList.get(i).getOrdertime());
			list.add(map);
		}
		// The adapter is built once around list; later loads change that same list and only
		// notify.
		if (orderItemAdapter == null) {
			orderItemAdapter = new OrderItemAdapter(getActivity(), list);
			pullToRefreshListView.setAdapter(orderItemAdapter);
		} else {
			orderItemAdapter.notifyDataSetChanged();
		}
	}

	private void loadDataByNetworkType() {
		if (NetWorkUtil.isNetWorkConnected(getActivity())) {
			toGetData(page);
		} else {
			loadCache();
			// There is no paging offline, so pull-up is disabled.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	public void loadCache() {
		// Holds only the first page, as written by toGetData. If nothing is cached, no message is
		// sent and the list stays as it is.
		jsonObject = mCache.getAsJSONObject("ordersJsonObject");
		if (jsonObject != null) {
			handler.sendEmptyMessage(1);
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/* 友盟统计集成 */
	public void onResume() {
		super.onResume();
		// Paired by name with onPageEnd in onPause.
		MobclickAgent.onPageStart("我的订单");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的订单");
	}

	/* 获取订单列表的方法 */
	private void toGetData(final int page) {
		// The request is assembled by string concatenation, so uids and page are inserted as-is
		// into the JSON text.
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00015\",\"p\":{\"token\":\"orders00015\",\"type\":\"1\",\"uid\":\""
				+ uids + "\",\"page\":\"" + page + "\"}}";
		// The Base64 text of the JSON is sent as the single form field r.
		String r = EncryptUtil.encryptBASE64(rr);
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://eserver.example/mobile", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("TAG", "error -> " + error.getExceptionCode());
						customProgress.dismiss();
						if (page > 1) {
							// The parameter page shadows the field, so the field is reached
							// through OrdersFragment.this. Stepping it back makes the next pull-up
							// request the same page again: a failed page 3 leaves the field at 2.
							OrdersFragment.this.page--; // 加载更多失败，页码退回
						}
						if (getActivity() != null) {
							ShowToast.showShort(getActivity(), "数据获取失败！");
						}
					}

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("TAG", "response.result -> " + response.result);
						try {
							jsonObject = new JSONObject(response.result);
							// Only the first page is cached, replacing the earlier entry, so
							// loadCache shows the latest first page when offline.
							if (page == 1) {
								mCache.remove("ordersJsonObject");
								mCache.put("ordersJsonObject", jsonObject); // 只缓存第一页
							}
							// Parsing is deferred to the handler, the same path the cached
							// response takes.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
							customProgress.dismiss();
							if (page > 1) {
								OrdersFragment.this.page--; // 加载更多失败，页码退回
							}
							ShowToast.showShort(getActivity(), "数据获取失败！");
						}
					}
				});
	}

}
