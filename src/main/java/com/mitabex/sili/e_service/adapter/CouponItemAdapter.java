/*
 * Shows a list of string-keyed maps as rows of coupon_item_layout, one map per row, filling four
 * text fields per row: an amount, a name and two times. Rows are recycled through a ViewHolder
 * stored in each view's tag.
 */
package com.mitabex.sili.e_service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponItemAdapter extends BaseAdapter {

	private Context context;			  
	private LayoutInflater inflater;
	private List<Map<String, Object>> couponItem = new ArrayList<Map<String, Object>>();
	
	/**
	 * Stores the caller's list reference, so rows follow later changes to that list.
	 */
	public CouponItemAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.couponItem = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return couponItem.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned as the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder {
		public TextView coupon_money;
		public TextView coupon_name;
		public TextView coupon_ntime;
		public TextView coupon_etime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			// Views are looked up only when a row is first inflated; recycled rows get them back
			// from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coupon_item_layout, null);
				holder = new ViewHolder();
				holder.coupon_money = (TextView) convertView.findViewById(R.id.coupon_money);
				holder.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.coupon_ntime = (TextView) convertView.findViewById(R.id.coupon_ntime);
				holder.coupon_etime = (TextView) convertView.findViewById(R.id.coupon_etime);
				convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each map needs non-null values under CouponMoney, CouponName, CouponNtime and
			// CouponEtime, since toString is called on each; a missing key throws.
			holder.coupon_money.setText(couponItem.get(position).get("CouponMoney").toString());
			holder.coupon_name.setText(couponItem.get(position).get("CouponName").toString());
			holder.coupon_ntime.setText(couponItem.get(position).get("CouponNtime").toString());
			holder.coupon_etime.setText(couponItem.get(position).get("CouponEtime").toString());
				
			return convertView;
	}
}
