/*
 * Shows order rows from a list of maps. Each row gets a name, a total and a time as text, and a
 * round thumbnail loaded asynchronously by Universal Image Loader. The loader must already be
 * initialised in the application class before the first row binds. One shared options object sets
 * the placeholders and caching for every row.
 */
package com.mitabex.sili.e_service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	DisplayImageOptions options;
	/**
	 * Replaced by the constructor argument; the caller's list is shared, not copied.
	 */
	private List<Map<String, Object>> orderItem = new ArrayList<Map<String, Object>>();

	public OrderItemAdapter(Context context, List<Map<String, Object>> items) {
		this.orderItem = items;
		this.inflater = LayoutInflater.from(context);
		// The head drawable covers loading, an empty URI and a failed load. RGB_565 uses 2 bytes
		// per pixel instead of ARGB_8888's 4, which halves thumbnail memory. Both memory and disc
		// caches are on.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	@Override
	public int getCount() {
		return orderItem.size();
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
		public RoundImageView orderImg;
		public TextView orderName;
		public TextView orderSumcost;
		public TextView orderTime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_item_layout, null);
			holder = new ViewHolder();
			holder.orderImg = (RoundImageView) convertView.findViewById(R.id.order_img);
			holder.orderName = (TextView) convertView.findViewById(R.id.order_name);
			holder.orderSumcost = (TextView) convertView.findViewById(R.id.order_sumcost);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold non-null "OrderName", "OrderSumcost", "OrderTime" and "OrderImg"
		// values, or toString throws NullPointerException.
		holder.orderName.setText(orderItem.get(position).get("OrderName").toString());
		holder.orderSumcost.setText(orderItem.get(position).get("OrderSumcost").toString());
		holder.orderTime.setText(orderItem.get(position).get("OrderTime").toString());
		// The stored OrderImg value is a path appended to a fixed host prefix. The loader works
		// per ImageView, so a recycled row shows the image of its newest position.
		ImageLoader.getInstance().displayImage("http://media.example" + orderItem.get(position).get("OrderImg").toString(),
				holder.orderImg, options);
		return convertView;
	}
}
