/*
 * Collects user feedback of up to 200 characters and posts it to the mobile endpoint. onCreate
 * reads the stored uid, then initView wires the title bar's back and submit buttons and a text
 * watcher that keeps a character counter current. Submit with non-empty text calls initData, which
 * builds a JSON request string holding the uid, the quoted content and a formatted timestamp,
 * passes it through EncryptUtil.encryptBASE64 and POSTs it as the form field "r". A reply whose
 * res.code is "1" clears the box and closes the screen. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitabex.sili.e_service.utils.EncryptUtil;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class SuggestionActivity extends Activity {

	private EditText suggestion_edit;// 输入内容
	private TextView suggestion_text;// 输入内容的字数
	private String uid;// 用户ID

	/**
	 * 头部标题栏
	 */
	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		// The uid is read once per creation, and every later submit uses it; "" is the fallback
		// when nothing is stored.
		uid = SPUtils.get(this, "uid", "").toString();
		initView();
		
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		suggestion_edit = (EditText) findViewById(R.id.suggestion_edit);
		suggestion_text = (TextView) findViewById(R.id.suggestion_text);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		/** 頭部標題 **/
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back,
				R.string.back);
		titleBarView.setTitleText(R.string.title_suggestion);
		titleBarView.setBtnRight(R.string.title_commit);

		/**
		 * 返回按钮监听
		 */
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SuggestionActivity.this.onBackPressed();
			}
		});

		/**
		 * 右上角提交按钮监听
		 */
		titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is refused, so text made only of spaces still gets
				// submitted.
				if (suggestion_edit.getText().toString().equals("")) {
					ShowToast.showShort(SuggestionActivity.this, "不能吝啬您的建议噢！");
				} else {
					initData();
				}

			}
		});

		// 设置可编辑文本监听
		suggestion_edit.addTextChangedListener(mTextWatcher);
	}

	/**
	 * 提交反馈并上传服务器
	 */
	private void initData() {
		// 获取当前系统时间
		String longDate = DateUtils.formatDateTime(
				getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
		// characters in the typed text, so the content stays valid JSON. That is why "content": is
		// not followed by a literal quote.
		String rr = "{\"softid\":\"\",\"version\":\"\",\"device\":\"\",\"devicetype\":\"\",\"svc\":\"00020\",\"p\":{\"token\":\"proposal00020\",\"uid\":\""
				+ uid
				+ "\",\"content\":"
				+ JSONObject.quote(suggestion_edit.getText().toString())
				+ ",\"ntime\":\"" + longDate + "\"}}";
		String r = EncryptUtil.encryptBASE64(rr);

		RequestParams params = new RequestParams();
		// The whole encoded request travels as this one body parameter; the endpoint is told the
		// service only by the svc and token values inside it.
		params.addBodyParameter("r", r);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://app.server.example/mobile",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("TAG", "error -> " + error.getExceptionCode());
						ShowToast.showShort(SuggestionActivity.this,
								"提交失败，请重新提交！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("TAG", "response.result -> " + response.result);
						try {
							JSONObject object = new JSONObject(response.result);
							JSONObject object1 = object
									.getJSONObject("res");
							// A missing "res" or "code" key throws JSONException, which is only
							// printed, so the user sees no toast in that case. Any code other than
							// "1" shows the retry toast and keeps the text.
							if (object1.getString("code").equals("1")) {
								ShowToast.showShort(SuggestionActivity.this,
										"提交成功！");
								suggestion_edit.setText("");
								finish();
							} else {
								ShowToast.showShort(SuggestionActivity.this,
										"提交失败，请重新提交！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Android calls onTextChanged before afterTextChanged for each edit, so temp already holds the
	 * current text when afterTextChanged reads its length.
	 */
	TextWatcher mTextWatcher = new TextWatcher() { 
        private CharSequence temp; 
        private int editStart ; 
        private int editEnd ;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, 
                int count) { 
            temp = s; 
        } 
         
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, 
                int after) { 
        } 
         
        @Override
        public void afterTextChanged(Editable s) { 
            editStart = suggestion_edit.getSelectionStart(); 
            editEnd = suggestion_edit.getSelectionEnd(); 
            // With 150 characters typed, the counter reads 150 entered and 50 left. Once past 200
            // the remaining figure goes negative for that pass.
            suggestion_text.setText("您输入了" + temp.length() + "个字符,还能输入"
                    + (200 - temp.length()) + "个字符");
            if (temp.length() > 200) { 
                Toast.makeText(SuggestionActivity.this, 
                        "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show(); 
                // This deletes from one before the selection start to the selection end. With a
                // collapsed cursor that is the character just typed: at 201 characters with the
                // cursor at 201, delete(200, 201) leaves 200. The following setText runs the
                // watcher again on the shortened text, which no longer exceeds the limit.
                s.delete(editStart-1, editEnd); 
                int tempSelection = editStart; 
                suggestion_edit.setText(s);
                suggestion_edit.setSelection(tempSelection); 
            } 
        } 
    };
	
	/**
	 * 返回按钮监听
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/**
	 * 友盟页面统计开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("意见反馈");
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟页面统计结束
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
		MobclickAgent.onPause(this);
	}

}
