/*
 * Lets the user pick an address in a stored city, either from a saved history list or from a
 * keyword POI search. The choice is returned to the caller as the "addres" extra with RESULT_OK.
 * onCreate reads the city from SPUtils and creates PoiSearch and GeoCoder with their listeners,
 * and initView shows the history that is stored as a serialized string under "hostory". The search
 * button clears allPoiList and calls searchInCity; poiListener then appends each POI address and
 * calls initData to show the results. Picking any entry geocodes it so that listener can save its
 * longitude and latitude, and the activity finishes 300 ms later; picks from a search are also
 * appended to the history. The location row returns result code 2 instead.
 */
package com.mitabex.sili.e_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.mitabex.sili.e_service.ui.fragment.ServiceFragment;
import com.mitabex.sili.e_service.utils.AppManager;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.mitabex.sili.e_service.utils.ShowToast;
import com.mitabex.sili.e_service.utils.SystemMethod;
import com.mitabex.sili.e_service.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends Activity implements View.OnClickListener {
	/**
	 * Mode and coordinate type ("gcj02") are read only by InitLocation when it builds the location
	 * options.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private LocationClient mLocationClient;
	private LinearLayout back;
	private LinearLayout search;
	private TitleBarView titleBarView;
	private String city;
	private ServiceFragment serviceFragment;
	private EditText location_edit;
	private PoiSearch mPoiSearch = null;
	private GeoCoder mGeoCoder = null;
	private String longitudeResult;
	private String latitudeResult;
	/**
	 * Addresses from the latest POI search; it is cleared before each search and backs the result
	 * adapter built in initData.
	 */
	private List<String> allPoiList = new ArrayList<String>();
	private ListView hostoryListView;
	private ListView keyWorldsView;
	private TextView LocationResult;
	private LinearLayout location;
	private LinearLayout location_search;
	private String listString;
	/**
	 * Reassigned: it wraps hostorys after initView and allPoiList after each set of search
	 * results, so notifyDataSetChanged acts on whichever adapter was built last.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * History as read from preferences; it is replaced each time it is read again.
	 */
	private List<String> hostory = new ArrayList<String>();
	private List<String> hostorys = new ArrayList<String>();
	private LinearLayout location_hostory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		AppManager.getAppManager().addActivity(this);
		initView();
		city = SPUtils.get(this, "city", "").toString();
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(listener);
	}

	public void initView() {
		hostoryListView = (ListView) findViewById(R.id.hostory);
		keyWorldsView = (ListView) findViewById(R.id.search_data);
		location_hostory = (LinearLayout) findViewById(R.id.location_hostory);
		location = (LinearLayout) findViewById(R.id.location);
		location.setOnClickListener(this);
		location_search = (LinearLayout) findViewById(R.id.location_search);
		location_search.setOnClickListener(this);
		location_edit = (EditText) findViewById(R.id.location_btn);
		location_edit.setOnClickListener(this);
		LocationResult = new TextView(this);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		titleBarView.setBtnLeft(R.drawable.boss_unipay_icon_back, R.string.back);
		titleBarView.setTitleText(R.string.location_change);
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// History is kept as one string and turned back into a list by
		// SystemMethod.String2SceneList; if that throws, hostorys keeps its previous value,
		// initially an empty list.
		listString = SPUtils.get(this, "hostory", "").toString();
		try {
			hostorys = SystemMethod.String2SceneList(listString);
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, hostorys);
		hostoryListView.setAdapter(adapter);
		hostoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Geocoding is asynchronous; its answer is handled in listener, while the result
				// for the caller is set at once and finish is posted 300 ms later.
				mGeoCoder.geocode(new GeoCodeOption().city(city).address(
						hostorys.get(position).toString()));

				Intent intent = new Intent();
				intent.putExtra("addres", hostorys.get(position).toString());
				setResult(RESULT_OK, intent);
				new android.os.Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 300);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("切换位置");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("切换位置");
		MobclickAgent.onPause(this);
	}

	private void initData() {
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, allPoiList);
		// Each batch of results gets a new adapter over the same allPoiList and replaces the one
		// on keyWorldsView.
		keyWorldsView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		keyWorldsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mGeoCoder.geocode(new GeoCodeOption().city(city).address(
						allPoiList.get(position).toString()));
				// History is read again from preferences so the append goes onto the latest stored
				// copy; no duplicate check is made, so picking the same address twice stores it
				// twice.
				listString = SPUtils.get(LocationActivity.this, "hostory", "")
						.toString();
				try {
					hostorys = SystemMethod.String2SceneList(listString);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				// String2SceneList may give null, for example when nothing is stored, so a new
				// list is started with this pick.
				if (hostorys == null) {
					hostorys = new ArrayList<String>();
					hostorys.add(allPoiList.get(position).toString());
				} else {
					hostorys.add(allPoiList.get(position).toString());
				}
				String dd;
				try {
					// The updated list is serialized back under "hostory"; if that throws
					// IOException, the stored history stays as it was but the pick is still
					// returned.
					dd = SystemMethod.SceneList2String(hostorys);
					SPUtils.put(LocationActivity.this, "hostory", dd);
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				intent.putExtra("addres", allPoiList.get(position).toString());
				setResult(RESULT_OK, intent);
				new android.os.Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 300);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.location_search:
			// Only an exactly empty box is rejected; whitespace-only text is searched as typed.
			if (location_edit.getText().toString().equals("")) {
				ShowToast.showShort(LocationActivity.this, "搜索框不能为空！");
			} else {
				allPoiList.clear();
				adapter.notifyDataSetChanged();
				// The search is limited to the stored city, and its results arrive later in
				// poiListener; the result list replaces the history panel on screen.
				mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
						.keyword(location_edit.getText().toString()));
				keyWorldsView.setVisibility(View.VISIBLE);
				location_hostory.setVisibility(View.GONE);
			}
			break;
		case R.id.location:
			// Result code 2 carries no data Intent, which tells the caller apart from an address
			// pick with RESULT_OK.
			setResult(2);
			finish();
			break;
		default:
			break;
		}
	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// On a null result or any error code, a toast is shown and the list, already cleared
			// by the search click, stays empty.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				ShowToast.showShort(LocationActivity.this, "没有搜索到你想要的内容噢！");
				return;
			}
			int allPoi = result.getAllPoi().size();
			for (int i = 0; i < allPoi; i++) {
				// Only each PoiInfo's address is kept, so the list shows addresses rather than
				// place names.
				String bb = ((PoiInfo) result.getAllPoi().get(i)).address;
				allPoiList.add(bb);
			}
			initData();
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			} else {
				// Coordinates are stored as strings under "longitudeResult" and "latitudeResult";
				// a failed geocode returns early and leaves the previous values in place.
				SPUtils.put(LocationActivity.this, "longitudeResult",
						String.valueOf(result.getLocation().longitude));
				SPUtils.put(LocationActivity.this, "latitudeResult",
						String.valueOf(result.getLocation().latitude));
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			} else {
			}
		}
	};

	/**
	 * Builds high-accuracy options with "gcj02" coordinates, an address lookup and a scan span of
	 * 1000, and applies them to mLocationClient.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		int span = 1000;
		try {
			span = Integer.valueOf(1000);
		} catch (Exception e) {
		}
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
}
