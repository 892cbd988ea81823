/*
 * Runs the app's main screen: a left drawer of eight entries either swaps a fragment into the
 * content area or starts a login, dial or other action, while the header switches between a
 * location/service-list bar and a plain title. On creation it loads cached login and location
 * values from SPUtils, starts the application-wide location client, fetches the balance over HTTP,
 * opens a WebSocket that listens for payment pushes, and registers a connectivity receiver.
 * EventBus links the parts: the receiver posts NetWorkEvent, and MyEvent posted elsewhere
 * refreshes the avatar, phone number and service list. Showing the service tab stops the location
 * client, so each restart runs it only until that tab is rebuilt.
 */
package com.mitabex.sili.e_service.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.mitabex.sili.e_service.R;
import com.mitabex.sili.e_service.adapter.DrawerItemAdapter;
import com.mitabex.sili.e_service.base.AppApplication;
import com.mitabex.sili.e_service.modle.MyEvent;
import com.mitabex.sili.e_service.modle.NetWorkEvent;
import com.mitabex.sili.e_service.ui.fragment.BalanceFragment;
import com.mitabex.sili.e_service.ui.fragment.CouponFragment;
import com.mitabex.sili.e_service.ui.fragment.InvoiceFragment;
import com.mitabex.sili.e_service.ui.fragment.MessageFragment;
import com.mitabex.sili.e_service.ui.fragment.MoreFragment;
import com.mitabex.sili.e_service.ui.fragment.OrdersFragment;
import com.mitabex.sili.e_service.ui.fragment.ServiceFragment;
import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.NetWorkUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.RoundImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as the click listener for the header views; drawer clicks go to the inner
 * HomeItemClickListener.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout home_location, home_logined, home_title, home, service_fenlei;
    private LinearLayout home_login;
    private LocationClient mLocationClient;
    private TextView LocationResult, home_user, server_name, ModeInfor, main_fenlei;
    /**
     * Location mode and coordinate-type string handed to the location client each time
     * InitLocation builds its options.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";
    private DrawerLayout mDrawerLayout = null;
    private RoundImageView roundImageView;
    private TextView title;
    private String[] drawer_list;
    static final int  SEND_SMS_REQUEST = 0;
    static final int  CALL_REQUEST = 1;
    /**
     * Eight drawer icons, matched by index with the drawer_list strings in DrawerItemAdapter; the
     * same index is the position switched on in HomeItemClickListener.
     */
    private int[] images = {R.drawable.service, R.drawable.daijiao, R.drawable.orders,
            R.drawable.balance, R.drawable.coupon, R.drawable.message, R.drawable.invoice, R.drawable.more};
    /**
     * Session values cached in SPUtils; an empty string in uid or phone_num is how the code tells
     * that nobody is logged in.
     */
    private String Addres, uid, phone_num, headImg;
    private DrawerItemAdapter drawerItemAdapter;
    private LinearLayout left_drawer;
    private String latitudeResult, longitudeResult, serverName;
    /**
     * Non-null only while a no-network dialog is up; onEvent(NetWorkEvent) checks it so repeated
     * disconnect events do not stack dialogs.
     */
    private AlertDialog.Builder builder;
    private GeoCoder mGeoCoder = null;
    /**
     * Balance text from toGetBalance; stays null until a successful response arrives and is not
     * fetched again after onCreate.
     */
    private String sumrmb;
    private DisplayImageOptions options;
    private BroadcastReceiver netStateReceiver;
    /**
     * Time of the last unconsumed back press; starting at 0 makes the first press always show the
     * exit hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //友盟检查更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(this);
        // Registered with AppManager here and removed in onDestroy, which lets
        // finishAllActivityAndExit reach this screen.
        AppManager.getAppManager().addActivity(this);
        // Values read before initView, because initView writes phone_num and the address into
        // views and uses headImg for the avatar URL.
        uid = SPUtils.get(this, "uid", "").toString();
        Addres = SPUtils.get(this, "Addres", "").toString();
        headImg = SPUtils.get(this, "headImg", "").toString();
        phone_num = SPUtils.get(this, "phone_num", "").toString();
        // Registered before any receiver or socket is set up, so the NetWorkEvent and MyEvent
        // handlers are live as soon as events can be posted.
        EventBus.getDefault().register(this);
        initView();
        // The client belongs to the application object; the address view is stored there next to
        // it, and options must be set by InitLocation before start().
        mLocationClient = ((AppApplication) getApplication()).mLocationClient;
        ((AppApplication) getApplication()).mLocationResult = LocationResult;
        InitLocation();
        mLocationClient.start();
        // Coordinates come from the SPUtils cache, not from the location fix just started, so the
        // first service tab gets whatever was saved before.
        latitudeResult = SPUtils.get(this, "latitudeResult", "").toString();
        longitudeResult = SPUtils.get(this, "longitudeResult", "").toString();
        initData();
        toGetBalance();
        // The service tab appears 300 ms later; setTabSelection(0) stops the location client, so
        // the client runs only during that delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTabSelection(0);
            }
        }, 300);
        // The header begins in location mode; drawer entries 2 to 7 flip it to title mode and
        // entry 0 flips it back.
        home_location.setVisibility(View.VISIBLE);
        home_title.setVisibility(View.GONE);
        connectWebSocket();
        initNetWork();
        serverName = SPUtils.get(this, "serverName", "").toString();
        LocationResult.setText(Addres);
        server_name.setText("您目前选择的服务列表为：" + serverName);
    }

    /**
     * Turns system connectivity broadcasts into NetWorkEvent 1 (connected) or -1 (disconnected) on
     * EventBus; the receiver is unregistered in onDestroy.
     */
    public void initNetWork() {
        netStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (NetWorkUtil.isNetWorkConnected(MainActivity.this)) {
                        EventBus.getDefault().post(new NetWorkEvent(1));
                    } else {
                        EventBus.getDefault().post(new NetWorkEvent(-1));
                    }
                }
            }
        };
        registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Only type -1 acts; a reconnect event (type 1) leaves any dialog already shown alone.
     */
    public void onEvent(NetWorkEvent event) {
        if (event.getType() == -1) {
            if (builder == null) {
                builder = new AlertDialog.Builder(this);
                builder.setTitle("无网络连接");
                builder.setMessage("去开启网络！");
                builder.setCancelable(false);
                // Both buttons reset builder to null, which lets a later disconnect open a fresh
                // dialog; "yes" sends the user to the system wireless settings.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder = null;
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder = null;
                        dialog.dismiss();
                    }
                });
                builder.create().getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * uid is reloaded first because onMessage compares each push against the field at the moment
     * it arrives.
     */
    private void connectWebSocket() {
        uid = SPUtils.get(getApplicationContext(), "uid", "").toString();
        URI uri;
        try {
            uri = new URI("ws://www.service-app.example:3636");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A bad URI leaves mWebSocketClient unassigned and nothing connects.
            return;
        }
        mWebSocketClient =  new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
            }

            // Runs on the socket's own thread; a message missing any of the five fields throws
            // JSONException, which is logged and the message is dropped.
            @Override
            public void onMessage(String s) {
                final String message = s;
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String forid = jsonObject.getString("for_id");
                    String fromid = jsonObject.getString("from_id");
                    String status = jsonObject.getString("status");
                    final String money = jsonObject.getString("money");
                    final String oid = jsonObject.getString("oid");
                    // Only pushes for this user with status "5" matter: for a uid "42", a message
                    // with for_id "42", status "5", money "30" and oid "A1" opens
                    // PayDetailActivity with money "30" and oid "A1"; any other status or user is
                    // ignored.
                    if (forid.equals(uid) && status.equals("5")) {
                        // Moved onto the main thread before starting the activity, since onMessage
                        // runs on the socket thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this,PayDetailActivity.class);
                                intent.putExtra("money",money);
                                intent.putExtra("oid",oid);
                                startActivity(intent);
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
        mWebSocketClient.connect();
    }

    /**
     * Binds every view field and click listener; it must run after setContentView and before any
     * code below touches these views.
     */
    private void initView() {
        server_name = (TextView) findViewById(R.id.server_name);
        home_user = (TextView) findViewById(R.id.home_user);
        home_user.setText(phone_num);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        home_login = (LinearLayout) findViewById(R.id.home_login);
        home_logined = (LinearLayout) findViewById(R.id.home_logined);
        //分类
        service_fenlei = (LinearLayout) findViewById(R.id.service_fenlei);
        service_fenlei.setOnClickListener(this);
        roundImageView = (RoundImageView) findViewById(R.id.home_circle_img);
        roundImageView.setOnClickListener(this);
        // The avatar URL is the server host with the stored headImg path appended;
        // onEvent(MyEvent) rebuilds it the same way.
        ImageLoader.getInstance().displayImage("http://eserver.service-app.example" + headImg, roundImageView, options);
        home_location = (LinearLayout) findViewById(R.id.home_location);
        home_location.setOnClickListener(this);
        home_title = (LinearLayout) findViewById(R.id.home_title);
        home_title.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        //分类服务
        main_fenlei = (TextView) findViewById(R.id.main_fenlei);
        // Address view that onCreate, onActivityResult and the location client's application
        // object all write to.
        LocationResult = (TextView) findViewById(R.id.home_address);
        LocationResult.setText(Addres);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
        home = (LinearLayout) findViewById(R.id.home_main);
        home.setOnClickListener(this);
        drawer_listview = (ListView) findViewById(R.id.drawer_listview);
    }

    /**
     * The adapter is built only once, so later calls keep its selected position; the item listener
     * is attached again on each call.
     */
    private void initData() {
        drawer_list = getResources().getStringArray(R.array.drawer_list);
        if (drawerItemAdapter == null) {
            drawerItemAdapter = new DrawerItemAdapter(this, drawer_list, images);
            drawer_listview.setAdapter(drawerItemAdapter);
        }
        drawer_listview.setOnItemClickListener(new HomeItemClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // uid is reloaded because login happens in other activities, but phone_num, which picks
        // the login or logged-in panel, changes only in onCreate and onEvent(MyEvent).
        uid = SPUtils.get(this, "uid", "").toString();
        if (phone_num.equals("")) {
            home_login.setVisibility(View.VISIBLE);
            home_logined.setVisibility(View.GONE);
        } else {
            home_login.setVisibility(View.GONE);
            home_logined.setVisibility(View.VISIBLE);
        }
        // Paired with MobclickAgent.onPause in onPause for usage analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private Button login;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_main:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.login:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pop_up, 0);
                break;
            // Location updates stop before the picker opens; its result comes back to
            // onActivityResult under request code 1.
            case R.id.home_location:
                mLocationClient.stop();
                intent.setClass(this, LocationActivity.class);
                startActivityForResult(intent, 1);
                break;
            // Service-category picker returns under request code 0; the location client is stopped
            // after the launch.
            case R.id.service_fenlei:
                intent.setClass(this, ServiceEntryActivity.class);
                startActivityForResult(intent, 0);
                mLocationClient.stop();
                break;
            // Without a uid the avatar leads to login; otherwise it opens the user screen and
            // closes the drawer.
            case R.id.home_circle_img:
                if (uid.equals("")) {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pop_up, 0);
                } else {
                    intent.setClass(this, UserMessageActivity.class);
                    startActivity(intent);
                    mDrawerLayout.closeDrawer(left_drawer);
                    mLocationClient.stop();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the service-category picker and request 1 is the location picker; only
        // these codes are handled.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                serverName = SPUtils.get(this, "serverName", "").toString();
                server_name.setText("您目前选择的服务列表为：" + serverName);
                setTabSelection(0);
            }
        } else if (requestCode == 1) {
            // On success the coordinates are read back from SPUtils and the address shown is the
            // "addres" extra from the result, so data must be non-null here.
            if (resultCode == RESULT_OK) {
                latitudeResult = SPUtils.get(this, "latitudeResult", "").toString();
                longitudeResult = SPUtils.get(this, "longitudeResult", "").toString();
                LocationResult.setText(data.getStringExtra("addres"));
                setTabSelection(0);
            } else {
                mLocationClient = ((AppApplication) getApplication()).mLocationClient;
                ((AppApplication) getApplication()).mLocationResult = LocationResult;
                InitLocation();
                mLocationClient.start();
                latitudeResult = SPUtils.get(this, "latitudeResult", "").toString();
                longitudeResult = SPUtils.get(this, "longitudeResult", "").toString();
                String aa = SPUtils.get(this, "Addres", "").toString();
                LocationResult.setText(aa);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTabSelection(0);
                    }
                }, 200);
            }
        }
    }

    /**
     * Each call builds a new fragment, since the local starts null and every null check passes;
     * indexes 0 and 2 to 7 map to service, orders, balance, coupon, message, invoice and more, and
     * drawer entry 1 never calls this.
     */
    private void setTabSelection(int index) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        switch (index) {
            case 0:
                // Stops location whenever the service tab is shown, which ends each restart made
                // by onCreate, onActivityResult and drawer entry 0.
                mLocationClient.stop();
                if (fragment == null) {
                    fragment = new ServiceFragment();
                }
                Bundle args = new Bundle();
                args.putString("latitudeResult", latitudeResult);
                args.putString("longitudeResult", longitudeResult);
                // Passes the coordinate fields plus Addres, the address loaded in onCreate; a
                // newly picked address reaches only the header view.
                args.putString("Addres", Addres);
                fragment.setArguments(args);
                break;
            case 2:
                if (fragment == null) {
                    fragment = new OrdersFragment();
                }
                break;
            case 3:
                if (fragment == null) {
                    fragment = new BalanceFragment();
                }
                break;
            case 4:
                if (fragment == null) {
                    fragment = new CouponFragment();
                }
                break;
            case 5:
                if (fragment == null) {
                    fragment = new MessageFragment();
                }
                break;
            case 6:
                if (fragment == null) {
                    fragment = new InvoiceFragment();
                }
                break;
            case 7:
                if (fragment == null) {
                    fragment = new MoreFragment();
                }
                break;
        }
        // commitAllowingStateLoss lets this run from delayed handlers and onActivityResult even
        // after the activity state has been saved.
        fragmentTransaction.replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Type 3 also reloads the service list and rebuilds the service tab; every MyEvent, whatever
     * its type, refreshes the avatar from its headImg and reloads phone_num.
     */
    public void onEvent(MyEvent event) {
        if (event.getEventType() == 3) {
            mLocationClient.stop();
            serverName = SPUtils.get(this, "serverName", "").toString();
            server_name.setText("您目前选择的服务列表为：" + serverName);
            setTabSelection(0);
        }
        ImageLoader.getInstance().displayImage("http://eserver.service-app.example" + event.getHeadImg(), roundImageView, options);
        phone_num = SPUtils.get(this, "phone_num", "").toString();
        // An empty phone number shows the login panel; otherwise the number is shown and the
        // logged-in panel replaces it.
        if (phone_num.equals("")) {
            home_login.setVisibility(View.VISIBLE);
            home_logined.setVisibility(View.GONE);
        } else {
            home_user.setText(phone_num);
            home_login.setVisibility(View.GONE);
            home_logined.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a JSON envelope with the service code and the current uid, Base64-encodes it with
     * EncryptUtil, and POSTs it as form field "r"; uid is read at call time, so an empty uid is
     * sent as "".
     */
    private void toGetBalance() {
        String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00037\",\"p\":{\"token\":\"over00037\",\"uid\":\"" + uid + "\"}}";
        String r = EncryptUtil.encryptBASE64(rr);
        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://eserver.service-app.example/mobile", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("TAG", "toGetBalance -> " + error.getExceptionCode());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Expects {"res":{"code":...},"inf":{"sumrmb":...}}; only code "1" stores sumrmb,
                // and any other code or a parse error leaves it unchanged.
                Log.d("TAG", "toGetBalance.result -> " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject != null) {
                        JSONObject res = jsonObject.getJSONObject("res");
                        if (res.getString("code").equals("1")) {
                            JSONObject inf = jsonObject.getJSONObject("inf");
                            sumrmb = inf.getString("sumrmb");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles drawer taps by position: 0 shows the service tab, 1 offers a call, 2 to 6 show
     * account tabs after a login check, and 7 shows "more" without one.
     */
    class HomeItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Marks the tapped row in the adapter and invalidates the list so the highlight
            // redraws.
            drawerItemAdapter.setSelectedPosition(position);
            drawerItemAdapter.notifyDataSetInvalidated();
            Intent intent = new Intent();
            switch (position) {
                // Restarts location with fresh options, rereads the cached coordinates and
                // rebuilds the service tab after 300 ms, then restores the location header and
                // makes the service picker clickable again.
                case 0:
                    mLocationClient = ((AppApplication) getApplication()).mLocationClient;
                    ((AppApplication) getApplication()).mLocationResult = LocationResult;
                    InitLocation();
                    mLocationClient.start();
                    longitudeResult = SPUtils.get(MainActivity.this, "longitudeResult", "").toString();
                    latitudeResult = SPUtils.get(MainActivity.this, "latitudeResult", "").toString();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTabSelection(0);
                        }
                    }, 300);
                    home_location.setVisibility(View.VISIBLE);
                    home_title.setVisibility(View.GONE);
                    main_fenlei.setVisibility(View.VISIBLE);
                    service_fenlei.setClickable(true);
                    server_name.setVisibility(View.VISIBLE);
                    break;
                // Needs a login; with one, the balance decides: sumrmb "1500" parses to 1500.0,
                // which is at least 1000, so the call dialog opens, while "999.5" shows the
                // recharge toast.
                case 1:
                    if (uid.equals("")) {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pop_up, 0);
                    } else {
                        // 余额尚未获取时按余额不足处理
                        if (sumrmb != null && Float.valueOf(sumrmb) >= 1000) {
                            mLocationClient.stop();
                            View views = LayoutInflater.from(MainActivity.this).inflate(R.layout.call_dialog, null);
                            TextView dialog_content = (TextView) views.findViewById(R.id.dialog_content);
                            Button dialog_ok = (Button) views.findViewById(R.id.dialog_ok);
                            Button dialog_cancel = (Button) views.findViewById(R.id.dialog_cancel);
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            // The custom layout is put into the window only after show(), so the
                            // dialog displays views in place of the builder's default content.
                            final AlertDialog mAlertDialog = builder.create();
                            mAlertDialog.setCancelable(false);
                            dialog_content.setText("4000000000");
                            mAlertDialog.show();
                            mAlertDialog.getWindow().setContentView(views);
                            dialog_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_CALL dials straight away instead of opening the
                                    // dialer, which needs the CALL_PHONE permission.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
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
                        } else {
                            ShowToast.showLong(MainActivity.this, "余额少于1000元，不能启动代叫服务，请充值");
                        }
                    }
                    break;
                // Entries 2 to 6 share one pattern: send users without a uid to login, else show
                // the tab, switch the header to title mode with that tab's title, disable the
                // service picker and stop location.
                case 2:
                    if (uid.equals("")) {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pop_up, 0);
                    } else {
                        setTabSelection(2);
                        home_location.setVisibility(View.GONE);
                        home_title.setVisibility(View.VISIBLE);
                        main_fenlei.setVisibility(View.GONE);
                        service_fenlei.setClickable(false);
                        server_name.setVisibility(View.GONE);
                        title.setText("我的订单");
                        mLocationClient.stop();
                    }
                    break;
                case 3:
                    if (uid.equals("")) {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pop_up, 0);
                    } else {
                        setTabSelection(3);
                        home_location.setVisibility(View.GONE);
                        home_title.setVisibility(View.VISIBLE);
                        main_fenlei.setVisibility(View.GONE);
                        service_fenlei.setClickable(false);
                        server_name.setVisibility(View.GONE);
                        title.setText("我的余额");
                        mLocationClient.stop();
                    }
                    break;
                case 4:
                    if (uid.equals("")) {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pop_up, 0);
                    } else {
                        setTabSelection(4);
                        home_location.setVisibility(View.GONE);
                        home_title.setVisibility(View.VISIBLE);
                        main_fenlei.setVisibility(View.GONE);
                        service_fenlei.setClickable(false);
                        server_name.setVisibility(View.GONE);
                        title.setText("优惠券");
                        mLocationClient.stop();
                    }
                    break;
                case 5:
                    if (uid.equals("")) {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pop_up, 0);
                    } else {
                        setTabSelection(5);
                        home_location.setVisibility(View.GONE);
                        home_title.setVisibility(View.VISIBLE);
                        main_fenlei.setVisibility(View.GONE);
                        service_fenlei.setClickable(false);
                        server_name.setVisibility(View.GONE);
                        title.setText("我的消息");
                        mLocationClient.stop();
                    }
                    break;
                case 6:
                    if (uid.equals("")) {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pop_up, 0);
                    } else {
                        setTabSelection(6);
                        home_location.setVisibility(View.GONE);
                        home_title.setVisibility(View.VISIBLE);
                        main_fenlei.setVisibility(View.GONE);
                        service_fenlei.setClickable(false);
                        server_name.setVisibility(View.GONE);
                        title.setText("我的发票");
                        mLocationClient.stop();
                    }
                    break;
                // The only account-style entry with no login check; otherwise the same title-mode
                // switch as entries 2 to 6.
                case 7:
                    setTabSelection(7);
                    home_location.setVisibility(View.GONE);
                    home_title.setVisibility(View.VISIBLE);
                    main_fenlei.setVisibility(View.GONE);
                    service_fenlei.setClickable(false);
                    server_name.setVisibility(View.GONE);
                    title.setText("更多");
                    mLocationClient.stop();
                    break;
            }
            // Runs for every position, including ones that went to login, so the tapped row stays
            // checked and the drawer closes.
            drawer_listview.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(left_drawer);
        }
    }

    private ListView drawer_listview;

    @Override
    protected void onStop() {
        // Location is stopped before super.onStop, so it never keeps running while the screen is
        // hidden.
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate: the connectivity receiver, the WebSocket, the
        // AppManager entry and the EventBus subscription.
        super.onDestroy();
        unregisterReceiver(netStateReceiver);
        mWebSocketClient.close();
        AppManager.getAppManager().finishActivity(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds fresh options for the shared client each time; callers invoke it before
     * mLocationClient.start().
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);//设置坐标类型
        // The span ends as 1000 on both paths, so with the client started a location request goes
        // out every 1000 ms.
        int span = 1000;
        try {
            span = Integer.valueOf(1000);
        } catch (Exception e) {
        }
        option.setScanSpan(span);//设置发起定位请求的间隔
        // Asks for address details with each fix, not only coordinates.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    private WebSocketClient mWebSocketClient;

    /**
     * Back needs two presses within 2000 ms to exit: a first press at 10000 ms, with exitTime 0,
     * shows the hint and sets exitTime to 10000; a second at 11500 ms is 1500 ms later and closes
     * all activities.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ShowToast.showShort(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().finishAllActivityAndExit(this);
                finish();
            }
            // Consuming every back press keeps the default handling from finishing the activity on
            // the first one.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
