/*
 * Shows message rows from a list of maps, one map per row, with the title and content read by
 * string key. The adapter keeps the caller's list itself, so later edits appear after
 * notifyDataSetChanged.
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

public class MessageItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The empty list created here is always replaced by the constructor argument.
	 */
	private List<Map<String, Object>> messageItem = new ArrayList<Map<String, Object>>();

	public MessageItemAdapter(Context context, List<Map<String, Object>> items) {
		// Stores the reference without copying, so the caller and the adapter share one list.
		this.messageItem = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messageItem.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView message_title;
		public TextView message_content;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item_layout, null);
			holder = new ViewHolder();
			holder.message_title = (TextView) convertView.findViewById(R.id.message_title);
			holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs non-null values under "MessageTitle" and "MessageContent"; a missing key
		// yields null, and toString then throws NullPointerException.
		holder.message_title.setText(messageItem.get(position).get("MessageTitle").toString());
		holder.message_content.setText(messageItem.get(position).get("MessageContent").toString());
		return convertView;
	}
}
