/*
 * Shows a store's reviews in a pull-to-refresh list, page by page. onCreate takes the store id
 * from the launching intent, shows a progress dialog and requests page 1. Pulling down resets to
 * page 1 and clears the stored reviews, while pulling up requests the next page. Each reply's
 * "inf" items become DetailReviewBean objects in detailBeanList, and a handler message then has
 * setData turn the newly added beans into row maps for DetailItemAdapter. The shared page field
 * ties together the request, the rollback on unparsable replies and setData's start index.
 */
package com.mitabex.sili.e_service.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.mitabex.sili.e_service.adapter.DetailItemAdapter;
import com.mitabex.sili.e_service.modle.DetailReviewBean;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.CustomProgress;
import com.mitabex.sili.e_service.view.TitleBarView;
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

/**
 *评价的界面
 *
 *
 */
public class CommentActivity extends Activity {

    private TitleBarView titleBarView;
    private PullToRefreshListView pullToRefreshListView;  // 下拉与上拉刷新的控件
    // 设置分页显示
    private int page = 1;

    private DetailReviewBean detailReviewBean;
    /**
     * Every review parsed so far across the loaded pages; setData reads only the tail added since
     * the previous page.
     */
    private List<DetailReviewBean> detailBeanList = new ArrayList<>();
    /**
     * Row maps backing DetailItemAdapter, keyed "DetailUser" for the review's tel and
     * "DetailSuggestion" for its comment; rows are only appended, except when a pull-down clears
     * them.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private DetailItemAdapter detailItemAdapter;
    /**
     * Parsing scratch fields, overwritten by each reply.
     */
    private JSONObject jsonObject;
    private JSONObject res;
    private JSONArray jsonArray;
    private JSONObject reView;
    private String code;

    private String storeid; //店铺的id，获取到详细内容

    private CustomProgress customProgress;


    // 详细的信息
    private String img;
    private String name;
    private String addres;
    private String tel;
    private String countfracs;  //总评分
    private String sumfrac;
    private String sl;
    private String content;
    private JSONArray server;
    private String id, px;
    private String lng, lat;  // 经纬度的值

    private String ctime;  // 评论提交时间

    /**
     * Built during field initialisation on the main thread, so it runs there; message 1 is sent
     * after each successful parse, and rows are then built and the dialog closed.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setData();
                    customProgress.dismiss();  // 数据显示好就使窗口关闭掉
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commment);
        // Read before the first request because toGetData puts storeid into the request body; a
        // missing extra is concatenated as the text null.
        storeid = getIntent().getStringExtra("storeid");
        initView();
        // The dialog must exist before toGetData runs, since its callbacks dismiss it.
        customProgress = CustomProgress.createDialog(this);  // 显示进度条
        customProgress.show(this, "加载中...", false, null);
        toGetData(page);
        // Installs the pull-down and pull-up handlers; the first page has already been requested
        // above.
        initData();

    }

    private void initView() {

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
                View.GONE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_comment);

        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's left button behaves like the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * 开始计量页面工作时长
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("更多评论");
        MobclickAgent.onResume(this);
    }

    /**
     * 退出计量页面工作时长
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更多评论");
        MobclickAgent.onPause(this);
    }


    private void initData() {

        // 点击下拉刷新的时候，移除掉原来的数据
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;  // 当再次刷新的时候，界面回到第一个
                // The 2-second delay is posted to this handler, so the clearing and the new
                // request both happen on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Clearing both lists lets setData start again at index 0 for page 1; the
                        // notify call right after shows an empty list until the reply arrives.
                        if (!(detailBeanList.isEmpty()) || !(list.isEmpty())) {
                            list.clear();
                            detailBeanList.clear();
                        }
                        toGetData(page);
                        if (detailItemAdapter != null) {
                            detailItemAdapter.notifyDataSetChanged();  // 通知listview去改变数据
                        }
                        // Called as soon as the request is sent, not when its reply arrives.
                        pullToRefreshListView.onRefreshComplete();  // 去掉刷新的界面
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page += 1;  // page依次的往下增长
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The new page's rows are appended by setData once the reply lands; this
                        // notify only redraws the rows already present.
                        toGetData(page);
                        if (detailItemAdapter != null) {
                            detailItemAdapter.notifyDataSetChanged();  // 通知listview去改变数据
                        }
                        pullToRefreshListView.onRefreshComplete();  // 去掉刷新的界面
                    }
                }, 2000);
            }
        });

    }

    /***
     * 界面的渲染,动态的赋值
     */
    private void setData() {
        // 在这之前就从jsonArray里面将数据拿出来分别的添加进detailBeanList,然后在set进map
        for (int i = (page-1) * 5; i < detailBeanList.size(); i++) {
            // Start index (page-1)*5 skips rows built from earlier pages, assuming five reviews
            // per page. With page 2 and 8 stored beans, i runs from 5 to 7 and adds three rows.
            // After a pull-down, page is 1 and the lists are empty, so i starts at 0.
            Map<String, Object> map = new HashMap<>();
            map.put("DetailUser", detailBeanList.get(i).getTel());
            map.put("DetailSuggestion", detailBeanList.get(i).getComment());
            list.add(map);
        }

        // The adapter is created once, on the first reply, and keeps the same list object, so
        // later appends only need notifyDataSetChanged.
        if (detailItemAdapter == null) {
            detailItemAdapter = new DetailItemAdapter(this, list);
            pullToRefreshListView.setAdapter(detailItemAdapter);
        }
        detailItemAdapter.notifyDataSetChanged();
    }

    /**
     * 使用xutils加载数据
     */
    private void toGetData(final int page) {
        // The request JSON carries the service code and token plus the store id and page number;
        // page here is the parameter, which equals the page field at call time.
        String storeId = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00022\",\"p\":{\"token\":\"eserver00022\",\"id\":\"" + storeid + "\",\"page\":\"" + page + "\"}}";
        // The JSON goes through EncryptUtil.encryptBASE64 and is sent as the single form field r
        // in a POST.
        String r = EncryptUtil.encryptBASE64(storeId);
        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://eserver.example/mobile", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("TAG", "error -> " + e.getExceptionCode());
                // A network failure closes the dialog but leaves page unchanged, unlike the
                // parse-failure branch below.
                customProgress.dismiss();
                ShowToast.showShort(CommentActivity.this, "数据获取失败！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("TAG", "response.result -> " + responseInfo.result);
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    res = jsonObject.getJSONObject("res");
                    code = res.getString("code");
                    // Code -1 means no more data, so pull-up is switched off by allowing only
                    // pull-from-start; any other code re-enables both directions. Parsing of inf
                    // continues either way.
                    if (code.equals("-1")) {
                        customProgress.dismiss();
                        ShowToast.showLong(CommentActivity.this, "亲，没有更多数据了噢！");
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // If inf is absent, getJSONArray throws and the catch below takes over.
                    jsonArray = jsonObject.getJSONArray("inf");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        detailReviewBean = new DetailReviewBean();
                        reView = jsonArray.getJSONObject(i);
                        detailReviewBean.setTel(reView.getString("tel"));
                        detailReviewBean.setComment(reView.getString("comment"));
                        detailBeanList.add(detailReviewBean);
                    }   //直接保存数据信息，在set数据时从已存的bean再进行数据的设置
                    // setData runs after every successful parse, even when inf is empty, so on
                    // this path the dialog is closed.
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    customProgress.dismiss();
                    // The check uses the page parameter but decrements the field, so a failed page
                    // 3 returns page to 2 and the next pull-up asks for page 3 again.
                    if (page > 1) {
                        CommentActivity.this.page--; // 加载更多失败，页码退回
                    }
                    ShowToast.showShort(CommentActivity.this, "数据获取失败！");
                }
            }
        });
    }


}
