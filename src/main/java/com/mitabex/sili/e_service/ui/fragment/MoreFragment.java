/*
 * A "more" menu screen: each row is looked up in the host activity's layout, and one click handler
 * routes it. Rows open the suggestion or about screens, confirm and dial a service number, run a
 * Umeng update check with its own result handling, start sharing, or log out. Login state comes
 * from SPUtils values: an empty phone_num hides the logout row, and an empty uid sends the share
 * row to the login screen. Rows are found through getActivity(), so setup must wait until
 * onActivityCreated, when the layout is attached. Page visits are reported to Umeng between
 * onResume and onPause.
 */
package com.mitabex.sili.e_service.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.mitabex.sili.e_service.onekeyshare.OnekeyShare;
import com.mitabex.sili.e_service.ui.AboutUsActivity;
import com.mitabex.sili.e_service.ui.LoginActivity;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.ui.SuggestionActivity;
import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreFragment extends Fragment implements OnClickListener {

	private LinearLayout more_suggestion, more_about, more_customer,
			more_version, more_share, app_exit, app_exit_linearlayout;
	/**
	 * Read again on every click, so the share row sees a login that happened after the fragment
	 * was created.
	 */
	private String uid;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData reads the logout row found here, so initView must run first.
		initView();
		initData();
		// ShareSDK is set up here, before any share row click can reach showShare.
		ShareSDK.initSDK(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		// Views are taken from the activity rather than from the inflated view. This only works
		// once the layout from onCreateView is in the activity's hierarchy.
		app_exit_linearlayout = (LinearLayout) getActivity().findViewById(
				R.id.app_exit_linearlayout);
		more_suggestion = (LinearLayout) getActivity().findViewById(
				R.id.more_suggestion);
		more_about = (LinearLayout) getActivity()
				.findViewById(R.id.more_about);
		more_customer = (LinearLayout) getActivity().findViewById(
				R.id.more_customer);
		more_version = (LinearLayout) getActivity().findViewById(
				R.id.more_version);
		more_share = (LinearLayout) getActivity()
				.findViewById(R.id.more_share);
		app_exit = (LinearLayout) getActivity().findViewById(R.id.app_exit);

		more_suggestion.setOnClickListener(this);
		more_about.setOnClickListener(this);
		more_customer.setOnClickListener(this);
		more_version.setOnClickListener(this);
		more_share.setOnClickListener(this);
		app_exit.setOnClickListener(this);
	}

	private void initData() {
		// A missing key returns the "" default. A user who never logged in is therefore treated
		// like a logged-out one, and the logout row stays hidden.
		if (SPUtils.get(getActivity(), "phone_num", "").toString()
				.equals("")) {
			app_exit_linearlayout.setVisibility(View.GONE);
		} else {
			app_exit_linearlayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		uid = SPUtils.get(getActivity(), "uid", "").toString();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		// One dialog layout serves both the call and the logout confirmation; only the message
		// text and the OK action differ. For rows that show no dialog, these views are inflated
		// but never displayed.
		final View nullView = inflater.inflate(R.layout.call_dialog, null);
		final TextView dialog_content = (TextView) nullView
				.findViewById(R.id.dialog_content);
		final Button dialog_ok = (Button) nullView
				.findViewById(R.id.dialog_ok);
		final Button dialog_cancel = (Button) nullView
				.findViewById(R.id.dialog_cancel);

		AlertDialog.Builder ad3 = new AlertDialog.Builder(getActivity());
		final AlertDialog mAlertDialog = ad3.create();
		// Back press and outside touch do not close it, so the dialog closes only through its OK
		// or cancel button.
		mAlertDialog.setCancelable(false);

		// Final because the logout OK listener reuses it later to start MainActivity.
		final Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.more_suggestion:
			intent.setClass(getActivity(), SuggestionActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.more_about:
			intent.setClass(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;

		case R.id.more_customer:
			dialog_content.setText("4000000000");
			mAlertDialog.show();
			// The custom layout is set after show(), once the dialog's window exists, and it
			// replaces the default AlertDialog content.
			mAlertDialog.getWindow().setContentView(nullView);
			dialog_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:4000000000"));
					getActivity().startActivity(intent);
					mAlertDialog.dismiss();
				}
			});
			break;

		case R.id.more_version:
			// Auto popup is off, so the listener below decides what to show for each update
			// status.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update

						if (UmengUpdateAgent.isIgnore(getActivity(),
								updateInfo)) {

							// A version the user chose to ignore is still pushed through
							// forceUpdate; otherwise the normal update dialog is shown with the
							// returned info.
							UmengUpdateAgent.forceUpdate(getActivity());
						} else {
							UmengUpdateAgent.showUpdateDialog(getActivity(),
									updateInfo);
						}
						break;
					case 1: // has no update
						Toast.makeText(getActivity(), "当前已是最新版本",
								Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
			// The listener has to be registered before this call so that it receives the result.
			UmengUpdateAgent.update(getActivity());
			break;
		case R.id.more_share:
			if (uid.equals("")) {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				// Not logged in: the login screen opens with the pop_up enter animation and no
				// exit animation, and sharing does not start.
				getActivity().overridePendingTransition(R.anim.pop_up, 0);
			} else {
				showShare();
			}
			break;

		case R.id.app_exit:
			dialog_content.setText("是否退出登录？");
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(nullView);
			dialog_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The three login keys are cleared first, so rebuilt screens see a logged-out
					// user. Then MainActivity is started and every activity tracked by AppManager
					// is finished.
					SPUtils.remove(getActivity(), "uid");
					SPUtils.remove(getActivity(), "phone_num");
					SPUtils.remove(getActivity(), "headImg");
					intent.setClass(getActivity(), MainActivity.class);
					getActivity().startActivity(intent);
					AppManager.getAppManager()
							.finishAllActivityAndExit(getActivity());
					mAlertDialog.dismiss();
				}
			});

			break;
		default:
			break;
		}
		// Set after the switch for every row; the cancel button only matters for the two rows that
		// show the dialog.
		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 一键分享
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// text是分享文本
		oks.setText("我是分享文本");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg");
		oks.show(getActivity());
	}

	// 友盟统计集成
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one ended in onPause so the start and end are paired as one
		// page visit.
		MobclickAgent.onPageStart("更多");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多");
	}

}
