/*
 * Shows a list of string-keyed maps as rows of detail_item_layout, one map per row, filling a user
 * text and a suggestion text. Rows are recycled through a ViewHolder kept in each view's tag, and
 * the holder also keeps the row's image view.
 */
package com.mitabex.sili.e_service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailItemAdapter extends BaseAdapter {

	private Context context;			  
	private LayoutInflater inflater;
	private List<Map<String, Object>> detailItem = new ArrayList<Map<String, Object>>();
	private int selectedPosition = -1;
	private int last_item;
	private List<String> objectId;
	/**
	 * Keeps the caller's list reference, so rows follow later changes to it.
	 */
	public DetailItemAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.detailItem = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return detailItem.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in for the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder {
		public ImageView detail_img;
		public TextView detail_user;
		public TextView detail_suggestion;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			// On first inflation the views are looked up once and saved in the tag; a recycled row
			// skips the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.detail_item_layout, null);
				holder = new ViewHolder();
				holder.detail_img = (ImageView) convertView.findViewById(R.id.detail_img);
				holder.detail_user = (TextView) convertView.findViewById(R.id.detail_user);
				holder.detail_suggestion = (TextView) convertView.findViewById(R.id.detail_suggestion);
				
				convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// DetailUser and DetailSuggestion must both map to non-null values, since toString is
			// called on each.
			holder.detail_user.setText(detailItem.get(position).get("DetailUser").toString());
			holder.detail_suggestion.setText(detailItem.get(position).get("DetailSuggestion").toString());
				
			return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
