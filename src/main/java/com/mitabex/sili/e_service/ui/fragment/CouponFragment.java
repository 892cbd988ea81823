/*
 * Shows a one-time list of coupons. Once the host activity is created, it looks up the list and
 * empty-state views, shows a loading dialog and posts one request for coupon data. The response is
 * parsed into CouponBean objects in couponBeanList. Message 1 on handler then makes setData turn
 * those beans into row maps for CouponItemAdapter and closes the dialog. couponBeanList and list
 * are fields shared by the network callback and the handler.
 */
package com.mitabex.sili.e_service.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitabex.sili.e_service.adapter.CouponItemAdapter;
import com.mitabex.sili.e_service.modle.CouponBean;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.utils.EncryptUtil;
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

public class CouponFragment extends Fragment {

	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private JSONObject result;
	private CouponBean couponBean;
	/**
	 * Rows given to CouponItemAdapter; setData fills each map with the keys CouponName,
	 * CouponMoney, CouponNtime and CouponEtime.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<CouponBean> couponBeanList = new ArrayList<CouponBean>();
	private ListView pullToRefreshListView;
	private CouponItemAdapter couponAdapter;
	private CustomProgress customProgress;
	private LinearLayout service_nothing;

	/**
	 * Bound to the thread that constructs the fragment, so handleMessage runs there. Message 1
	 * means couponBeanList has been filled. If the fragment was detached meanwhile, getActivity()
	 * is null, so only the dialog is closed, because setData needs the activity to build the
	 * adapter.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (getActivity() == null) { // 已离开本页
					customProgress.dismiss();
					break;
				}
				setData();
				customProgress.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		customProgress = CustomProgress.createDialog(getActivity());
		customProgress.show(getActivity(), "加载中...", false, null);
		toGetData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon, container, false);
		return view;
	}

	private void initView() {
		service_nothing = (LinearLayout) getActivity().findViewById(R.id.service_nothing);
		pullToRefreshListView = (ListView) getActivity().findViewById(R.id.pull_refresh_list);
	}

	/**
	 * Appends one row per bean, in couponBeanList order. The adapter is created with list and
	 * attached to the list view only on the first call.
	 */
	private void setData() {
		for (int i = 0; i < couponBeanList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("CouponName", couponBeanList.get(i).getName());
			map.put("CouponMoney", couponBeanList.get(i).getRmb());
			map.put("CouponNtime", couponBeanList.get(i).getNtime());
			map.put("CouponEtime", couponBeanList.get(i).getEtime());
			list.add(map);
		}
		if (couponAdapter == null) {
			couponAdapter = new CouponItemAdapter(getActivity(), list);
			pullToRefreshListView.setAdapter(couponAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的优惠券");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的优惠券");
	}

	/**
	 * The request body is a JSON string with empty client fields, a service code and a token.
	 * EncryptUtil Base64-encodes it, and it is posted as the form field r.
	 */
	private void toGetData() {
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"" + "00018"
				+ "\",\"p\":{\"token\":\"discount00018\"}}";
		String r = EncryptUtil.encryptBASE64(rr);// Base64加密
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://eserver.example/mobile", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("TAG", "error -> " + error.getExceptionCode());
				customProgress.dismiss();
				ShowToast.showShort(getActivity(), "数据获取失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("TAG", "response.result -> " + responseInfo.result);

				try {
					jsonObject = new JSONObject(responseInfo.result);
					if (null != jsonObject) {
						// Code -1 shows the empty-state view in place of the list and closes the
						// dialog; the inf array below is still read.
						if (jsonObject.getJSONObject("res").getString("code").equals("-1")) {
							service_nothing.setVisibility(View.VISIBLE);
							pullToRefreshListView.setVisibility(View.GONE);
							ShowToast.showLong(getActivity(), "没有更多的数据了！");
							customProgress.dismiss();
						}
						jsonArray = jsonObject.getJSONArray("inf");
						// Each element of inf becomes a CouponBean. If any of the six keys is
						// missing, getString throws JSONException, which lands in the catch and
						// shows the failure toast.
						for (int i = 0; i < jsonArray.length(); i++) {
							couponBean = new CouponBean();
							result = jsonArray.getJSONObject(i);
							couponBean.setId(result.getString("id"));
							couponBean.setName(result.getString("name"));
							couponBean.setRmb(result.getString("rmb"));
							couponBean.setNtime(result.getString("ntime"));
							couponBean.setEtime(result.getString("etime"));
							couponBean.setPx(result.getString("px"));
							couponBeanList.add(couponBean);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					customProgress.dismiss();
					ShowToast.showShort(getActivity(), "数据获取失败！");
				}
			}
		});
	}
}
