/*
 * Backs the navigation drawer list from two parallel arrays, where each position indexes both
 * `titles` and `images`. `getCount` follows `titles`, so `images` must be at least as long. One
 * row, `selectedPosition`, is drawn highlighted.
 */
package com.mitabex.sili.e_service.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;

public class DrawerItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] titles;
	private int[] images;
	/**
	 * Starts at 0, so the first row is highlighted until a caller changes it.
	 */
	private int selectedPosition = 0;

	public DrawerItemAdapter(Context context, String[] titles, int[] images) {
		this.titles = titles;
		this.images = images;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the index; the list redraws the highlight after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return titles.length;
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
		public ImageView drawer_img;
		public TextView drawer_title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once and cached in the tag; a
		// recycled row reuses the cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_item_layout, null);
			holder = new ViewHolder();
			holder.drawer_img = (ImageView) convertView.findViewById(R.id.drawer_img);
			holder.drawer_title = (TextView) convertView.findViewById(R.id.drawer_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.drawer_img.setImageResource(images[position]);
		holder.drawer_title.setText(titles[position]);
		// Both colours are set because a recycled row may still carry the highlight from its
		// previous position.
		convertView.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
