/*
 * Shows the cost breakdown of an order that the launching Intent passes in, collects a contact
 * name, phone, postal code and address, checks them and posts an invoice request. The user id
 * comes from SPUtils and the amounts and order id from Intent extras in onCreate. initView wires
 * the title bar, and initData fills the read-only TextViews. The right title button runs the
 * checks, and only when all of them pass does it call toSetServiceMoney, which builds a JSON
 * envelope with service code "00019", Base64-encodes it and POSTs it. When the response's res.code
 * is "1" it posts a MyEvent of type 1, clears the inputs and finishes.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitabex.sili.e_service.constant.Global;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceInforActivity extends Activity {

	/**
	 * invoice_money and invoice_sumcost both end up showing sumcost (see initData).
	 */
	private TextView invoice_money;
	private TextView invoice_cost;
	private TextView invoice_servercost;
	private TextView invoice_othercost;
	private TextView invoice_sumcost;
	private EditText name;
	private EditText tel;
	private EditText zipcost;
	private EditText addres;
	private TitleBarView titleBarView;
	/**
	 * Amounts and the order id are taken from Intent extras in onCreate and sent back unchanged in
	 * the request; a missing extra stays null and is concatenated as the text null.
	 */
	private String sumcost;
	private String uid;
	private String oid;
	private String contact_name;
	private String telphone;
	private String zipcode;
	private String contact_addres;
	private String cost;
	private String servercost;
	private String othercost;
	/**
	 * Holds the URL-encoded address used in the request; if encoding throws, it keeps whatever
	 * value it had before.
	 */
	private String Addres;
	private CustomProgress customProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoiceinfor);
		// The user id is read from preferences under "uid", with "" when nothing is stored.
		uid = SPUtils.get(this, "uid", "").toString();
		Intent intent = getIntent();
		cost = intent.getStringExtra("cost");
		servercost = intent.getStringExtra("servercost");
		othercost = intent.getStringExtra("othercost");
		sumcost = intent.getStringExtra("sumcost");
		oid = intent.getStringExtra("oid");
		initView();
		customProgress = CustomProgress.createDialog(this);
		// The loading dialog is shown before initData, which fills the views synchronously and
		// then dismisses customProgress.
		CustomProgress.show(this, "加载中...", false, null);
		initData();
	}

	private void initView() {
		invoice_money = (TextView) findViewById(R.id.invoiceinfor_money);
		invoice_cost = (TextView) findViewById(R.id.invoiceinfor_cost);
		invoice_servercost = (TextView) findViewById(R.id.invoiceinfor_servercost);
		invoice_othercost = (TextView) findViewById(R.id.invoiceinfor_othercost);
		invoice_sumcost = (TextView) findViewById(R.id.invoiceinfor_sumcost);
		name = (EditText) findViewById(R.id.invoiceinfor_name);
		tel = (EditText) findViewById(R.id.invoiceinfor_tel);
		zipcost = (EditText) findViewById(R.id.invoiceinfor_zipcost);
		addres = (EditText) findViewById(R.id.invoiceinfor_addres);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
		titleBarView.setTitleText(R.string.title_invoiceinfor);
		titleBarView.setBtnRight(R.string.title_commit);
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contact_name = name.getText().toString();
				telphone = tel.getText().toString();
				zipcode = zipcost.getText().toString();
				contact_addres = addres.getText().toString();
				// The checks run in order and stop at the first failure, so a tap shows one toast
				// at most; phone and postal-code formats are judged by Global.isPhoneNumberValid
				// and Global.checkPost.
				if(contact_name.equals("") || contact_name == null){
					ShowToast.showLong(InvoiceInforActivity.this, "联系人不能为空！");
				}else if(telphone.equals("") || telphone == null){
					ShowToast.showLong(InvoiceInforActivity.this, "联系电话不能为空！");
				}else if(!Global.isPhoneNumberValid(telphone)){
					ShowToast.showLong(InvoiceInforActivity.this, "请输入正确的联系电话！");
				}else if(zipcode.equals("") || zipcode == null){
					ShowToast.showLong(InvoiceInforActivity.this, "邮政编码不能为空！");
				}else if(!Global.checkPost(zipcode)){
					ShowToast.showLong(InvoiceInforActivity.this, "请输入正确的邮政编码！");
				}else if(contact_addres.equals("") || contact_addres == null){
					ShowToast.showLong(InvoiceInforActivity.this, "联系地址不能为空！");
				}else{
					// telphone and zipcode captured above are the values sent; the name and
					// address are read again from their EditTexts inside toSetServiceMoney.
					toSetServiceMoney();
				}
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发票信息");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发票信息");
		MobclickAgent.onPause(this);
	}

	private void initData() {
		invoice_money.setText(sumcost);
		invoice_cost.setText(cost);
		invoice_servercost.setText(servercost);
		invoice_othercost.setText(othercost);
		invoice_sumcost.setText(sumcost);
		customProgress.dismiss();
	}
	
	private void toSetServiceMoney(){
		try {
			// The address is URL-encoded as UTF-8 before it goes into the JSON text, so for
			// example a space becomes "+".
			Addres = URLEncoder.encode(addres.getText().toString(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The body is built by string concatenation; only the name goes through JSONObject.quote,
		// which supplies its own quotes and escapes, while every other value is placed between
		// literal quotes written here.
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00019\",\"p\":{\"token\":\"invoice00019\",\"uid\":\"" + uid + "\",\"oid\":\"" + oid + "\",\"money\":\"" + sumcost + "\",\"cost\":\"" + cost + "\",\"servercost\":\"" + servercost + "\",\"othercost\":\"" + othercost + "\",\"name\":" + JSONObject.quote(name.getText().toString()) + ",\"tel\":\"" + telphone + "\",\"zipcode\":\"" + zipcode + "\",\"addres\":\"" + Addres + "\"}}";
		// The whole JSON text is Base64-encoded by EncryptUtil and sent as the single form field
		// "r".
		String r = EncryptUtil.encryptBASE64(rr);
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();   
		http.send(HttpRequest.HttpMethod.POST,"http://eserver.example/mobile",
				params,
			    new RequestCallBack<String>() {

			        @Override
			        public void onFailure(HttpException error, String msg) {
			        	// A network failure only logs the exception code and shows a toast; the
			        	// activity stays open with its inputs intact.
			        	Log.d("TAG", "error -> " + error.getExceptionCode()); 
			        	ShowToast.showShort(InvoiceInforActivity.this, "提交失败！");
			        }
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	Log.d("TAG", "response.result -> " + responseInfo.result);   
						try {
							// The expected reply has the form {"res":{"code":...}}; a missing key
							// or malformed body throws JSONException and is reported as a failed
							// submit.
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONObject res = jsonObject.getJSONObject("res");
							String code = res.getString("code");
							if (code.equals("1")) {
								ShowToast.showShort(InvoiceInforActivity.this, "提交成功！");
								// Event type 1 lets EventBus subscribers react to a successful
								// submit before this screen finishes.
								MyEvent myEvent = new MyEvent();
								myEvent.eventType = 1;
								EventBus.getDefault().post(myEvent);
								// The inputs are cleared before finish() so nothing is left in the
								// fields.
								name.setText("");
								tel.setText("");
								zipcost.setText("");
								addres.setText("");
								finish();
							}else{
								ShowToast.showShort(InvoiceInforActivity.this, "提交失败！");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showShort(InvoiceInforActivity.this, "提交失败！");
						}
			        }
		});
	
	}
}
