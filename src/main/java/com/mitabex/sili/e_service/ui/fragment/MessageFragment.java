/*
 * Shows a one-time list of messages, each with a title and content. After the activity is created,
 * it looks up the views through the activity, shows a loading dialog and posts one request. The
 * success callback parses the inf array into messageBeanList and sends message 1, on which the
 * handler builds row maps with initData and closes the dialog. messageBeanList and list are fields
 * shared between the callback and the handler.
 */
package com.mitabex.sili.e_service.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitabex.sili.e_service.adapter.MessageItemAdapter;
import com.mitabex.sili.e_service.modle.MessageBean;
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

public class MessageFragment extends Fragment {

	private MessageBean messageBean;
	private JSONObject result;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private ListView pullToRefreshListView;
	private MessageItemAdapter messageAdapter;
	private CustomProgress customProgress;
	private List<MessageBean> messageBeanList = new ArrayList<MessageBean>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LinearLayout service_nothing;

	/**
	 * Message 1 is sent only after a successful parse. A null getActivity() means the fragment was
	 * detached meanwhile, so no rows are built and only the dialog is closed.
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
				initData();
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
		initView();
		customProgress = CustomProgress.createDialog(getActivity());
		customProgress.show(getActivity(), "加载中...", false, null);
		toGetData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		return view;
	}

	private void initView() {
		service_nothing = (LinearLayout) getActivity().findViewById(R.id.service_nothing);
		pullToRefreshListView = (ListView) getActivity().findViewById(R.id.pull_refresh_list);
	}

	/**
	 * Appends one row map per bean with the keys MessageTitle and MessageContent. The adapter is
	 * created and attached on the first call only, and notifyDataSetChanged redraws it from list
	 * each time.
	 */
	private void initData() {
		for (int i = 0; i < messageBeanList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MessageTitle", messageBeanList.get(i).getTitle());
			map.put("MessageContent", messageBeanList.get(i).getContent());
			list.add(map);
		}
		if (messageAdapter == null) {
			messageAdapter = new MessageItemAdapter(getActivity(), list);
			pullToRefreshListView.setAdapter(messageAdapter);
		}
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的消息");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的消息");
	}

	private void toGetData() {
		// The body is a JSON string with empty client fields, a service code and a token,
		// Base64-encoded and sent as the form field r; nothing user-specific is included.
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"" + "00027"
				+ "\",\"p\":{\"token\":\"message00027\"}}";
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
					if (jsonObject != null) {
						// Code -1 only shows a toast and closes the dialog; the inf array is still
						// parsed, and the list view stays visible, since service_nothing is never
						// shown here.
						if (jsonObject.getJSONObject("res").getString("code").equals("-1")) {
							ShowToast.showLong(getActivity(), "没有更多的数据了！");
							customProgress.dismiss();
						}
						jsonArray = jsonObject.getJSONArray("inf");
						// A missing title or content key throws JSONException, which skips handler
						// message 1 and shows the failure toast instead.
						for (int i = 0; i < jsonArray.length(); i++) {
							messageBean = new MessageBean();
							result = jsonArray.getJSONObject(i);
							messageBean.setTitle(result.getString("title"));
							messageBean.setContent(result.getString("content"));
							messageBeanList.add(messageBean);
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
