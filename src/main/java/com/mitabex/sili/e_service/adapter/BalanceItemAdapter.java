/*
 * Binds a list of string-keyed maps to rows of balance_item_layout, one map per row. Rows are
 * recycled through a ViewHolder kept in each view's tag. Each row shows a time, an amount and a
 * label chosen from the sign of the amount.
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

public class BalanceItemAdapter extends BaseAdapter {

	private Context context;			  
	private LayoutInflater inflater;
	private List<Map<String, Object>> balanceItem = new ArrayList<Map<String, Object>>();
	
	/**
	 * Keeps the caller's list itself, so getCount and getView see later changes to it.
	 */
	public BalanceItemAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.balanceItem = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return balanceItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map, so callers index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder {
		public TextView balance_ctime;
		public TextView balance_rmb;	
		public TextView balance_type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			// A new row is inflated and its views are looked up once; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.balance_item_layout, null);
				holder = new ViewHolder();
				holder.balance_ctime = (TextView) convertView.findViewById(R.id.balance_ctime);
				holder.balance_rmb = (TextView) convertView.findViewById(R.id.balance_rmb);
				holder.balance_type = (TextView) convertView.findViewById(R.id.balance_type);
				convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.balance_ctime.setText(balanceItem.get(position).get("BalanceCtime").toString());
			holder.balance_rmb.setText(balanceItem.get(position).get("BalanceRMB").toString());
			
			// The amount text must parse as a float. "50" shows the top-up label 充值, while "0" or
			// "-12.5" show the spending label 消费; text that is not a number throws.
			if (Float.valueOf(balanceItem.get(position).get("BalanceRMB").toString()) > 0) {
				holder.balance_type.setText("充值");
			}else{
				holder.balance_type.setText("消费");
			}
				
			return convertView;
	}
}
