/*
 * Shows a pull-to-refresh list of nearby stores and lets a logged-in user request service after a
 * five-second countdown. Each request builds a JSON envelope by string concatenation with the
 * user's sid, uid and stored coordinates, encodes it with EncryptUtil and posts it as the body
 * parameter r. Callbacks store results in fields and post numbered messages to the handler, which
 * updates the views. Listing pages hold ten rows each, and page one is cached for offline use. A
 * matched store appears in a bottom popup from which the order can be called or cancelled, and on
 * start a pending order sends the user straight to WaitConfirmActivity.
 */
package com.mitabex.sili.e_service.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitabex.sili.e_service.adapter.ServiceItemAdapter;
import com.mitabex.sili.e_service.cache.ACache;
import com.mitabex.sili.e_service.modle.ServiceBean;
import com.mitabex.sili.e_service.ui.DetailActivity;
import com.mitabex.sili.e_service.ui.LoginActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.ui.WaitConfirmActivity;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.NetWorkUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.utils.WebSocket;
import com.mitabex.sili.e_service.view.CustomProgress;
import com.mitabex.sili.e_service.view.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends Fragment implements View.OnClickListener {

    private LinearLayout eservice_phone;
    private RoundImageView want_img;
    private TextView want_name;
    private TextView want_addres;
    private String sid;
    private String uid;
    private String code;
    /**
     * Last parsed listing response, from the network or the cache; getData reads it, so it must be
     * set before message 1 is sent.
     */
    private JSONObject jsonObject;
    private JSONObject res;
    private JSONArray jsonArray;
    private JSONObject result;
    /**
     * Parsed store beans for every loaded page, appended in order; index i here matches row i in
     * list.
     */
    private List<ServiceBean> serviceBeanList = new ArrayList<ServiceBean>();
    private ServiceBean serviceBean;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Adapter rows built from serviceBeanList as maps; ServiceItemAdapter holds this same list, so
     * it is cleared and appended in place, never replaced.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Button my_want;
    private Button cancel_order;
    private Button want_server;
    private ServiceItemAdapter serviceItemAdapter;
    /**
     * One-based page number sent to the listing service; reset to 1 on pull-down, incremented on
     * pull-up and stepped back when a later page fails.
     */
    private int page = 1;
    private LinearLayout service_nothing;
    private ACache mCache;
    private LinearLayout count_down;
    /**
     * Countdown started by the want-service button; when it finishes, it triggers the store
     * request.
     */
    private TimeCount time;
    private CustomProgress customProgress;
    private View mPopView;
    private PopupWindow mPopupWindow;
    private LinearLayout buttomBarGroup;
    /**
     * img, name and addres hold the store matched by toGetWantServer and are read by handler
     * message 2 to fill the popup.
     */
    private String img;
    private String name;
    private String addres;
    private WebSocketClient mWebSocketClient;
    /**
     * Store id of the matched store, passed with uid to WebSocket.connectWebSocket when the popup
     * opens.
     */
    private String id;
    /**
     * Coordinates read from preferences as strings; longitude is sent as xvalue and latitude as
     * yvalue in the listing and want-server requests.
     */
    private String latitudeResult;
    private String longitudeResult;
    private LinearLayout want_cancel;
    private LinearLayout want_call;
    /**
     * Order id taken from the oid field of the want-server response; toCancelOrder sends it to
     * cancel that order.
     */
    private String orderid;
    /**
     * Store phone number dialled from the popup's call action.
     */
    private String tel;
    private AlertDialog.Builder builder;
    /**
     * Dialog of the most recent onClick; it is reassigned on every click, so toCancelOrder's
     * success dismisses whichever dialog that last click created.
     */
    private AlertDialog mAlertDialog;
    private DisplayImageOptions options;
    /**
     * Address passed in the fragment arguments, URL-encoded and sent with the want-server request;
     * distinct from addres, which comes back in the response.
     */
    private String Addres;

    /**
     * Reads session and location values, then wires the views before any request, because the
     * request callbacks and the handler touch these views. getArguments() must not be null, since
     * Addres is read from it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sid = SPUtils.get(getActivity(), "sid", "").toString();
        uid = SPUtils.get(getActivity(), "uid", "").toString();
        Addres = getArguments().getString("Addres");
        longitudeResult = SPUtils.get(getActivity(), "longitudeResult", "").toString();
        latitudeResult = SPUtils.get(getActivity(), "latitudeResult", "").toString();
        mCache = ACache.get(getActivity());
        // Must run before the requests below, whose callbacks set list modes and popup contents.
        initView();

        customProgress = CustomProgress.createDialog(getActivity());
        CustomProgress.show(getActivity(), "加载中...", false, null);
        // Checks for an unfinished order first; if the server reports one, WaitConfirmActivity
        // opens while the listing still loads behind it.
        toGetOrder();
        // Loads page 1 from the network, or from the cache when offline; the progress dialog shown
        // above is dismissed by handler message 1 or by the failure paths.
        loadDataByNetworkType();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        return view;
    }

    /**
     * Looks views up through the activity, so the fragment view from onCreateView must already be
     * attached; also builds the popup that handler message 2 shows.
     */
    private void initView() {
        // 5000 ms in total with 1000 ms ticks: the button counts down through a few whole seconds,
        // then the timer's finish fires the store request.
        time = new TimeCount(5000, 1000);
        eservice_phone = (LinearLayout) getActivity().findViewById(R.id.eservice_phone);
        eservice_phone.setOnClickListener(this);

        service_nothing = (LinearLayout) getActivity().findViewById(R.id.service_nothing);
        pullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.pull_refresh_list);
        count_down = (LinearLayout) getActivity().findViewById(R.id.count_down);
        my_want = (Button) getActivity().findViewById(R.id.mywant);
        my_want.setOnClickListener(this);
        cancel_order = (Button) getActivity().findViewById(R.id.cancle_order);
        cancel_order.setOnClickListener(this);
        want_server = (Button) getActivity().findViewById(R.id.want_service);
        want_server.setOnClickListener(this);

        //popupwindow
        mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.want_server_layout, null);
        buttomBarGroup = (LinearLayout) getActivity().findViewById(R.id.buttom_bar_group);
        //下面三个参数，MATCH_PARENT是设置跟父窗口一样大。WRAP_CONTENT是根据view的大小
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Every dismissal, whether after a successful cancel or otherwise, hides the bottom bar
        // group that message 2 made visible.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundBlack(buttomBarGroup, 1);
            }
        });
        // Popup content views, filled by handler message 2 from the store fields.
        want_img = (RoundImageView) mPopView.findViewById(R.id.want_img);
        want_name = (TextView) mPopView.findViewById(R.id.want_name);
        want_addres = (TextView) mPopView.findViewById(R.id.want_addres);
        want_cancel = (LinearLayout) mPopView.findViewById(R.id.want_cancel);
        want_cancel.setOnClickListener(this);
        want_call = (LinearLayout) mPopView.findViewById(R.id.want_call);
        want_call.setOnClickListener(this);
    }

    /**
     * Handles the fragment's buttons and the popup's two actions. A fresh call_dialog layout and
     * AlertDialog are built on every click, but only the cancel, hotline and store-call cases show
     * them; the want-service and countdown-cancel cases only switch views.
     */
    @Override
    public void onClick(View v) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.call_dialog, null);
        final TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        Button dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
        Button dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mAlertDialog = builder.create();
        // Not cancelable, so the dialog closes only through its own ok or cancel buttons.
        mAlertDialog.setCancelable(false);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.want_cancel:
                dialog_content.setText("是否确认取消订单？");
                // The custom layout is set on the window after show(), because showing the dialog
                // installs its own content and would replace a layout set earlier.
                mAlertDialog.show();
                mAlertDialog.getWindow().setContentView(view);
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel request runs asynchronously; on success toCancelOrder
                        // dismisses this dialog and the popup, and on failure it shows a toast and
                        // the dialog stays open.
                        toCancelOrder();
                    }
                });
                break;
            case R.id.eservice_phone:
                dialog_content.setText("4000000000");
                mAlertDialog.show();
                mAlertDialog.getWindow().setContentView(view);
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials at once without opening the dialer screen, which
                        // requires the CALL_PHONE permission.
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "4000000000"));//直接拨打电话
                        getActivity().startActivity(intent);
                        mAlertDialog.dismiss();
                    }
                });
                break;
            case R.id.want_call:
                // tel is set only after a store has been matched, and this call action lives in
                // the popup that appears from that point on.
                dialog_content.setText(tel);
                mAlertDialog.show();
                mAlertDialog.getWindow().setContentView(view);
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));//直接拨打电话
                        getActivity().startActivity(intent);
                        mAlertDialog.dismiss();
                    }
                });
                break;
            case R.id.want_service:
                // uid is read once in onActivityCreated; an empty value means no login, so the
                // login screen opens instead of the countdown starting.
                if (uid.equals("")) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pop_up, 0);
                } else {
                    // The button is hidden and the countdown row is shown; toGetWantServer's
                    // failure and a successful cancel swap them back.
                    want_server.setVisibility(View.GONE);
                    count_down.setVisibility(View.VISIBLE);
                    time.start();
                }
                break;
            case R.id.cancle_order:
                // Stops the countdown before it finishes, so no store request is sent.
                time.cancel();
                want_server.setVisibility(View.VISIBLE);
                count_down.setVisibility(View.GONE);
                break;
        }
        // Attached after the switch so that the cancel button closes the dialog in every case that
        // shows it.
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Empties the parsed beans and the adapter rows together so their indices stay aligned; the
     * adapter is not notified here.
     */
    public void clears() {
        list.clear();
        serviceBeanList.clear();
    }

    /**
     * Wires pull-to-refresh and item taps. Both refresh directions wait 2000 ms on the handler
     * before loading and then call onRefreshComplete; the load itself finishes later through
     * handler message 1.
     */
    private void initData() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Page is reset before the delay, so the reload requests page 1 and its response
                // replaces the cache.
                page = 1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customProgress = CustomProgress.createDialog(getActivity());
                        CustomProgress.show(getActivity(), "加载中...", false, null);
                        // Both lists are cleared before reloading; otherwise the new page-1 rows
                        // would be appended after the old ones.
                        list.clear();
                        serviceBeanList.clear();
                        loadDataByNetworkType();
                        pullToRefreshListView.onRefreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Incremented before the request; toGetData steps it back if that page fails, so
                // the next pull-up asks for the same page again. For example, if page 2 fails,
                // page returns to 1 and the next pull-up requests 2.
                page++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDataByNetworkType();
                        serviceItemAdapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                    }
                }, 2000);
            }
        });
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                // The refreshable ListView counts its pull-to-refresh header as position 0, so
                // position 1 is the first store, which is serviceBeanList index 0.
                intent.putExtra("storeid", serviceBeanList.get(position - 1).getStoreid());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Parses jsonObject into beans appended to serviceBeanList and sets which pull directions are
     * allowed. Runs only from handler message 1, after toGetData or loadCache has set jsonObject.
     */
    private void getData() {
        if (jsonObject != null) {
            try {
                res = jsonObject.getJSONObject("res");
                code = res.getString("code");

                if (NetWorkUtil.isNetWorkConnected(getActivity())) {
                    // While online, a result code of "-1" means the server has no more rows;
                    // pull-up stays off until a response with another code re-enables both
                    // directions.
                    if (code.equals("-1")) {
                        ShowToast.showLong(getActivity(), "没有更多数据");
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    // Offline data is only the cached first page, so loading more is turned off.
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                // Rows are appended, never replaced: pull-down clears the lists before reloading,
                // while pull-up keeps the earlier pages.
                jsonArray = jsonObject.getJSONArray("inf");

                for (int i = 0; i < jsonArray.length(); i++) {
                    serviceBean = new ServiceBean();
                    result = jsonArray.getJSONObject(i);
                    serviceBean.setImg(result.getString("img"));
                    serviceBean.setName(result.getString("name"));
                    serviceBean.setAddres(result.getString("addres"));
                    serviceBean.setSl(result.getString("sl"));
                    serviceBean.setSumfrac(result.getInt("sumfrac"));
                    serviceBean.setStoreid(result.getString("storeid"));
                    serviceBeanList.add(serviceBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts only the current page's beans into adapter rows, starting at (page - 1) * 10. For
     * example, with page 3 and 27 beans loaded, indices 20 to 26 become new rows. The adapter is
     * created and set on the first call only; later calls just notify it, since it holds the same
     * list.
     */
    private void setData() {
        for (int i = (page - 1) * 10; i < serviceBeanList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("serviceImg", serviceBeanList.get(i).getImg());
            map.put("serviceName", serviceBeanList.get(i).getName());
            map.put("serviceAddres", serviceBeanList.get(i).getAddres());
            map.put("serviceSl", serviceBeanList.get(i).getSl());
            map.put("serviceSumfrac", serviceBeanList.get(i).getSumfrac());
            list.add(map);
        }

        if (serviceItemAdapter == null) {
            serviceItemAdapter = new ServiceItemAdapter(getActivity(), list);
            pullToRefreshListView.setAdapter(serviceItemAdapter);
            serviceItemAdapter.notifyDataSetChanged();
        } else {
            serviceItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the source for the current page: a network request for it, or the cached first page
     * when offline.
     */
    private void loadDataByNetworkType() {
        if (NetWorkUtil.isNetWorkConnected(getActivity())) {
            toGetData(page);
        } else {
            loadCache();
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Reads the page-1 response stored by toGetData; when nothing is cached, no message is sent
     * and nothing is rendered.
     */
    public void loadCache() {
        jsonObject = mCache.getAsJSONObject("serviceJsonObject");
        if (jsonObject != null) {
            handler.sendEmptyMessage(1);
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Message 1 renders the
     * listing, 2 shows the matched-store popup, and 3 reports that no store was recommended.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A response can arrive after the fragment has left its activity; then only
                    // the progress dialog is dismissed and no views are touched.
                    if (getActivity() == null) { // 已离开本页
                        customProgress.dismiss();
                        break;
                    }
                    getData();
                    setData();
                    customProgress.dismiss();
                    break;
                case 2:
                    // Shows a progress dialog while the WebSocket connection for the matched store
                    // is opened with the store id and uid.
                    CustomProgress.show(getActivity(), "正在联系商家中...", true, null);
                    WebSocket.connectWebSocket(id, uid);
                    // The image path from the response is appended to the API host to form the
                    // full image address.
                    ImageLoader.getInstance().displayImage("http://api.example" + img, want_img, options);
                    want_name.setText(name);
                    want_addres.setText(addres);
                    // Anchored at the bottom of the bottom bar group; when the popup is dismissed,
                    // its listener hides that group again.
                    mPopupWindow.showAtLocation(buttomBarGroup, Gravity.BOTTOM, 0, 0);
                    mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
                    mPopupWindow.setOutsideTouchable(false);
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.update();
                    // Case 0 makes the bottom bar group visible while the popup is open.
                    setBackgroundBlack(buttomBarGroup, 0);
                    customProgress.dismiss();
                    break;
                // Sent when the want-server call returns code "-1"; both buttons only close the
                // dialog. A local dialog is used, so the mAlertDialog field is not replaced.
                case 3:
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.call_dialog, null);
                    final TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
                    Button dialog_ok = (Button) view.findViewById(R.id.dialog_ok);
                    Button dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final AlertDialog mAlertDialog = builder.create();
                    dialog_content.setText("系统暂无订单推荐，请手动选择");
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.show();
                    mAlertDialog.getWindow().setContentView(view);
                    dialog_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
    };

    /**
     * Requests one listing page with the stored coordinates and session. The parameter shadows the
     * field, so the callbacks use ServiceFragment.this.page to change the field. On success the
     * JSON goes into jsonObject, and message 1 parses and renders it.
     */
    private void toGetData(int page) {
        // The envelope has empty client fields and a p object holding the parameters; svc and
        // token select the service.
        String rr = "{" +
                "\"softid\":\"\"," +
                "\"version\":\"\"," +
                "\"device\":\"\"," +
                "\"devicetype\":\"\"," +
                "\"svc\":\"00004\"," +
                "\"p\":{" +
                "\"token\":\"eserver00004\"," +
                "\"xvalue\":\"" + longitudeResult + "\"," +
                "\"yvalue\":\"" + latitudeResult + "\"," +
                "\"sid\":\"" + sid + "\"," +
                "\"uid\":\"" + uid + "\"," +
                "\"page\":\"" + page + "\"" +
                "}" +
                "}";

        // The envelope is encoded by EncryptUtil and sent as the single form field r.
        String r = EncryptUtil.encryptBASE64(rr);

        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("TAG", "error -> " + error.getExceptionCode());
                customProgress.dismiss();
                // Only later pages step back; a failed page 1 keeps page at 1.
                if (page > 1) {
                    ServiceFragment.this.page--; // 加载更多失败，页码退回
                }
                ShowToast.showShort(getActivity(), "数据获取失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("TAG", "response.result -> " + responseInfo.result);
                try {
                    jsonObject = new JSONObject(responseInfo.result);

                    // Only page 1 is cached, replacing any earlier copy; loadCache reads this
                    // entry when offline.
                    if (page == 1) {
                        mCache.remove("serviceJsonObject");
                        mCache.put("serviceJsonObject", jsonObject); // 只缓存第一页
                    }

                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    // A body that cannot be parsed is handled like a network failure.
                    e.printStackTrace();
                    customProgress.dismiss();
                    if (page > 1) {
                        ServiceFragment.this.page--; // 加载更多失败，页码退回
                    }
                    ShowToast.showShort(getActivity(), "数据获取失败");
                }
            }
        });
    }

    /**
     * Asks whether the user has an open order. Here a code of "-1" means one exists, and its
     * details from inf are passed to WaitConfirmActivity; any other code does nothing.
     */
    private void toGetOrder() {
        String rr = "{" +
                "\"softid\":\"\"," +
                "\"version\":\"\"," +
                "\"device\":\"\"," +
                "\"devicetype\":\"\"," +
                "\"svc\":\"00029\"," +
                "\"p\":{" +
                "\"token\":\"message00029\"," +
                "\"uid\":\"" + uid + "\"" +
                "}" +
                "}";

        String r = EncryptUtil.encryptBASE64(rr);

        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("TAG", "error -> " + error.getExceptionCode());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("TAG", "toGetOrder.result ----> " + responseInfo.result);
                try {
                    // This local variable shadows the field, so this response never replaces the
                    // listing data in jsonObject.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String orderCode = jsonObject.getJSONObject("res").getString("code");
                    // Requires an attached activity, since the response can arrive after the
                    // fragment has left.
                    if (orderCode.equals("-1") && getActivity() != null) {
                        JSONObject inf = jsonObject.getJSONObject("inf");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WaitConfirmActivity.class);
                        intent.putExtra("name", inf.getString("shopname"));
                        intent.putExtra("img", inf.getString("img"));
                        intent.putExtra("addres", inf.getString("addres"));
                        intent.putExtra("orderid", inf.getString("orderid"));
                        intent.putExtra("orderstatus", inf.getString("orderstatus"));
                        intent.putExtra("tel", inf.getString("tel"));
                        intent.putExtra("oid", inf.getString("oid"));
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pop_up, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds Addres in UTF-8 URL-encoded form for the want-server request.
     */
    private String urlAddres;

    /**
     * Called when the countdown finishes. Sends the address and coordinates and, on success,
     * stores the matched store's id, image, name, address, order id and phone before posting
     * message 2; code "-1" posts message 3 instead.
     */
    private void toGetWantServer() {
        try {
            // URL encoding turns quotes, spaces and non-ASCII characters into percent escapes
            // before the address is placed into the JSON string.
            urlAddres = URLEncoder.encode(Addres, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String rr = "{" +
                "\"softid\":\"\"," +
                "\"version\":\"\"," +
                "\"device\":\"\"," +
                "\"devicetype\":\"\"," +
                "\"svc\":\"00026\"," +
                "\"p\":{" +
                "\"token\":\"orders00026\"," +
                "\"xvalue\":\"" + longitudeResult + "\"," +
                "\"sid\":\"" + sid + "\"," +
                "\"uid\":\"" + uid + "\"," +
                "\"addres\":\"" + urlAddres + "\"," +
                "\"yvalue\":\"" + latitudeResult + "\"" +
                "}" +
                "}";

        String r = EncryptUtil.encryptBASE64(rr);

        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("TAG", "error -> " + error.getExceptionCode());
                ShowToast.showShort(getActivity(), "数据获取失败");
                // On failure the want-service button returns and the countdown row is hidden, so
                // the user can try again.
                want_server.setVisibility(View.VISIBLE);
                count_down.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("TAG", "toGetWantServer.result -> " + responseInfo.result);
                try {
                    JSONObject wantserver = new JSONObject(responseInfo.result);
                    String wantcode = wantserver.getJSONObject("res").getString("code");

                    if (wantcode.equals("-1")) {
                        handler.sendEmptyMessage(3);
                    } else {
                        JSONObject wantres = wantserver.getJSONObject("inf");
                        // These fields must be set before message 2 is sent, because the handler
                        // reads them to fill the popup and open the WebSocket.
                        id = wantres.getString("storeid");
                        img = wantres.getString("img");
                        name = wantres.getString("name");
                        addres = wantres.getString("addres");
                        orderid = wantres.getString("oid");
                        tel = wantres.getString("tel");

                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels the order stored in orderid. Only a result code of "1" counts as success; any other
     * code, a parse error or a network failure shows a toast and leaves the popup open.
     */
    private void toCancelOrder() {
        String rr = "{" +
                "\"softid\":\"\"," +
                "\"version\":\"\"," +
                "\"device\":\"\"," +
                "\"devicetype\":\"\"," +
                "\"svc\":\"00009\"," +
                "\"p\":{" +
                "\"token\":\"orders00009\"," +
                "\"uid\":\"" + uid + "\"," +
                "\"orderid\":\"" + orderid + "\"" +
                "}" +
                "}";

        String r = EncryptUtil.encryptBASE64(rr);

        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("TAG", "error -> " + error.getExceptionCode());
                ShowToast.showShort(getActivity(), "取消失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("TAG", "responseInfo.result ----> " + responseInfo.result);
                try {
                    if (!new JSONObject(responseInfo.result).getJSONObject("res").getString("code").equals("1")) {
                        ShowToast.showShort(getActivity(), "取消失败");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast.showShort(getActivity(), "取消失败");
                    return;
                }
                ShowToast.showShort(getActivity(), "取消成功");
                // On success, restores the want-service button and closes the confirm dialog and
                // the popup; the popup's dismiss listener then hides the bottom bar group.
                want_server.setVisibility(View.VISIBLE);
                count_down.setVisibility(View.GONE);
                mAlertDialog.dismiss();
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * The page-start and page-end analytics calls are paired in onResume and onPause, so each
     * visit to this page is reported between them.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的服务");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的服务");
    }

    /**
     * Only changes visibility: 0 shows the view, 1 hides it, and any other value leaves it
     * unchanged.
     */
    public void setBackgroundBlack(View view, int what) {
        switch (what) {
            case 0:
                view.setVisibility(View.VISIBLE);
                break;
            case 1:
                view.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Countdown behind the want-service button: it relabels my_want each second and requests a
     * store when time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Runs only when the countdown completes; cancel() from the cancel button stops it
            // before this point.
            toGetWantServer();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button is made unclickable during the countdown so it cannot be pressed again.
            my_want.setTextColor(getResources().getColor(R.color.white));
            my_want.setClickable(false);
            // Whole seconds left by integer division, e.g. 3999 ms shows 3.
            my_want.setText("等待服务（" + millisUntilFinished / 1000 + "）");
            // At one second or less, the count is replaced by a fixed status text, so 1 is never
            // shown.
            if (millisUntilFinished / 1000 <= 1) {
                my_want.setText("正在要服务");
            }
        }
    }
}
