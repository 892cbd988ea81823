/*
 * Shows one order's details and lets the user rate it once and ask for an invoice. onCreate reads
 * oid and gid from the Intent and the phone number from SPUtils, then builds the views and shows a
 * loading dialog. It then calls toGetData, whose callback stores the order values in fields and
 * sends message 1 to handler, which runs setData and closes the dialog. The title bar's right
 * button checks the comment and rating, then calls toPostComment. The Activity is registered with
 * EventBus between onCreate and onDestroy, so a posted MyEvent switches the invoice button to its
 * applied state.
 */
package com.mitabex.sili.e_service.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitabex.sili.e_service.R;
import com.mitabex.sili.e_service.modle.MyEvent;
import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.CustomProgress;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

    private TitleBarView titleBarView;//头部
    private TextView paydetail_name, paydetail_orderid, paydetail_cost, paydetail_servercost,
            paydetail_othercost, paydetail_sumcost, server_time, paydetail_time, order_text;
    private EditText order_edit;
    private RatingBar order_ratingbar;
    private Button order_invoice;
    private CustomProgress customProgress;
    /**
     * Order values kept as the server's strings. They stay null until toGetData's response is
     * parsed, so setData and the invoice button's extras depend on that request finishing first.
     */
    private String oid, gid, phone_num, name, orderid, cost, servercost, othercost, sumcost,
            servertime, ordertime, invoice, frac, comment;
    private JSONObject jsonObject, inf;

    /**
     * Message 1 is the only code handled. toGetData sends it after every field has been parsed, so
     * setData never sees a half-filled order.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        EventBus.getDefault().register(this);
        // Stored phone number, or an empty string if none is saved. It is sent as "tel" with a
        // comment.
        phone_num = SPUtils.get(this, "phone_num", "").toString();
        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        gid = intent.getStringExtra("gid");
        initView();
        customProgress = CustomProgress.createDialog(OrderDetailActivity.this);
        // The loading dialog is shown as not cancelable (false), so it stays up until the handler
        // or the parse-error path dismisses it.
        CustomProgress.show(OrderDetailActivity.this, "加载中...", false, null);
        toGetData();
    }

    private void initView() {
        order_text = (TextView) findViewById(R.id.orders_text);
        paydetail_name = (TextView) findViewById(R.id.paydetail_name);
        paydetail_orderid = (TextView) findViewById(R.id.paydetail_order);
        paydetail_cost = (TextView) findViewById(R.id.cost);
        paydetail_servercost = (TextView) findViewById(R.id.server_cost);
        paydetail_othercost = (TextView) findViewById(R.id.other_cost);
        paydetail_sumcost = (TextView) findViewById(R.id.server_sum);
        server_time = (TextView) findViewById(R.id.server_time);
        paydetail_time = (TextView) findViewById(R.id.paydetail_time);
        order_edit = (EditText) findViewById(R.id.orders_edit);
        order_ratingbar = (RatingBar) findViewById(R.id.order_ratingbar);
        order_invoice = (Button) findViewById(R.id.orders_invoice);
        order_invoice.setOnClickListener(this);

        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
        titleBarView.setTitleText(R.string.title_orderdetail);
        titleBarView.setBtnRight(R.string.title_commit);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A comment is submitted only when the text is non-empty and the rating is above zero. If
        // either is missing, a toast asks for both.
        titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order_edit.getText().toString().equals("")
                        || order_ratingbar.getRating() == 0) {
                    ShowToast.showShort(OrderDetailActivity.this, "请输入评论或星评噢");
                } else {
                    toPostComment();
                }
            }
        });
        // Drives the live character counter in order_text and caps the comment at 200 characters.
        order_edit.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        // Passes the fee fields and oid to the invoice screen. Tapped before toGetData has
        // finished, these extras are null.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.orders_invoice:
                intent.setClass(this, InvoiceInforActivity.class);
                intent.putExtra("cost", cost);
                intent.putExtra("servercost", servercost);
                intent.putExtra("othercost", othercost);
                intent.putExtra("sumcost", sumcost);
                intent.putExtra("oid", oid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * onPageStart/onResume here pair with onPageEnd/onPause below under the same page name, so the
     * analytics library can time visits to this screen.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订单详情");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单详情");
        MobclickAgent.onPause(this);
    }

    /**
     * Called by EventBus for each MyEvent posted while this Activity is registered. It applies the
     * same disabled, recolored "invoice applied" state as setData's invoice "1" branch and clears
     * the counter text.
     */
    public void onEvent(MyEvent event) {
        order_invoice.setEnabled(false);
        order_invoice.setClickable(false);
        order_invoice.setText("发票已申请");
        order_invoice.setTextColor(getResources()
                .getColor(R.color.invoicetext));
        order_text.setText("");
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the parsed fields into the views. It also decides from comment and frac whether the
     * order can still be reviewed, and from invoice whether an invoice can still be requested.
     */
    private void setData() {
        paydetail_name.setText(name);
        paydetail_orderid.setText(orderid);
        paydetail_cost.setText(cost);
        paydetail_servercost.setText(servercost);
        paydetail_othercost.setText(othercost);
        paydetail_sumcost.setText(sumcost);
        server_time.setText(servertime);
        paydetail_time.setText(ordertime);
        // Both empty means the order has no review yet, so the comment box stays editable.
        // Otherwise the saved review is shown read-only, and frac is parsed as a float: "4.0"
        // gives four stars.
        if (comment.equals("") && frac.equals("")) {
            order_edit.setEnabled(true);
        } else {
            order_edit.setText(comment);
            order_edit.setEnabled(false);
            order_ratingbar.setRating(Float.valueOf(frac));
        }
        // 发票是否已申请
        if (invoice.equals("1")) {
            order_invoice.setEnabled(false);
            order_invoice.setClickable(false);
            order_invoice.setText("发票已申请");
            order_invoice.setTextColor(getResources().getColor(
                    R.color.invoicetext));
            order_text.setText("");
        } else {
            order_invoice.setText("申请发票");
            order_invoice.setEnabled(true);
            order_invoice.setClickable(true);
            order_invoice.setTextColor(getResources().getColor(
                    R.color.orders_commit));
        }
    }

    /**
     * Posts the rating and comment for this order as service 00017. On a response code of "1" it
     * locks the comment box and rating bar so the same review can't be sent twice.
     */
    private void toPostComment() {
        // The request JSON is built by string concatenation. getRating() is a float, so three
        // stars becomes "3.0". JSONObject.quote adds the surrounding quotes and escapes the
        // comment, so a comment such as He said "ok" still yields valid JSON.
        String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00017\",\"p\":{\"token\":\"orders00017\",\"oid\":\""
                + oid
                + "\",\"gid\":\""
                + gid
                + "\",\"frac\":\""
                + order_ratingbar.getRating()
                + "\",\"tel\":\""
                + phone_num
                + "\",\"comment\":"
                + JSONObject.quote(order_edit.getText().toString()) + "}}";
        // The whole request is passed through EncryptUtil.encryptBASE64 and sent as the single
        // form field "r". toGetData builds its request the same way.
        String r = EncryptUtil.encryptBASE64(rr);
        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example/mobile", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("TAG", "error -> " + error.getExceptionCode());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("TAG", "response.result -> " + responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            JSONObject ctx = json.getJSONObject("res");
                            if (ctx.getString("code").equals("1")) {
                                ShowToast.showShort(OrderDetailActivity.this, "提交成功！");
                                order_edit.setEnabled(false);
                                order_ratingbar.setEnabled(false);
                            } else {
                                ShowToast.showShort(OrderDetailActivity.this, "提交失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the order with service 00025, keyed by oid. The callback fills every order field, then
     * hands off to handler's message 1 rather than touching the views directly.
     */
    private void toGetData() {
        String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00025\",\"p\":{\"token\":\"orders00025\",\"oid\":\""
                + oid + "\"}}";
        String r = EncryptUtil.encryptBASE64(rr);
        RequestParams params = new RequestParams();
        params.addBodyParameter("r", r);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example/mobile", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("TAG", "error -> " + error.getExceptionCode());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("TAG", "response.result -> " + responseInfo.result);
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            // Every key is read with getString, so one missing key throws
                            // JSONException. The catch then closes the dialog and shows a
                            // network-failure toast, and setData is never run.
                            inf = jsonObject.getJSONObject("inf");
                            name = inf.getString("name");
                            orderid = inf.getString("orderid");
                            cost = inf.getString("cost");
                            servercost = inf.getString("servercost");
                            othercost = inf.getString("othercost");
                            sumcost = inf.getString("sumcost");
                            servertime = inf.getString("servertime");
                            ordertime = inf.getString("ordertime");
                            invoice = inf.getString("invoice");
                            frac = inf.getString("frac");
                            comment = inf.getString("comment");
                            handler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            customProgress.dismiss();
                            ShowToast.showShort(OrderDetailActivity.this, "获取网络数据失败！");
                        }
                    }
                });
    }

    /**
     * Caches the current text in onTextChanged and acts on it in afterTextChanged.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = order_edit.getSelectionStart();
            editEnd = order_edit.getSelectionEnd();
            // Shows characters typed and characters left out of 200. For 150 characters it reports
            // 150 typed and 50 remaining.
            order_text.setText("您输入了" + temp.length() + "个字符,还能输入" + (200 - temp.length())
                    + "个字符");
            // Over 200, it removes the span from one character before the selection start to the
            // selection end, which is the character just typed at a plain cursor. setText(s) then
            // runs this watcher again on the shortened text, refreshing the counter.
            if (temp.length() > 200) {
                Toast.makeText(OrderDetailActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT)
                        .show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                order_edit.setText(s);
                order_edit.setSelection(tempSelection);
            }
        }
    };
}
