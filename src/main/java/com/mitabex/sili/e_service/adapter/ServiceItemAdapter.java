/*
 * Shows a list of string-keyed maps as service rows, each with a name, an address, a third text
 * field, a round image loaded from the network and a rating. Rows are recycled through a
 * ViewHolder in each view's tag. Images go through the shared Universal Image Loader instance,
 * using options built once per adapter.
 */
package com.mitabex.sili.e_service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;
import com.mitabex.sili.e_service.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceItemAdapter extends BaseAdapter {  

	private LayoutInflater inflater;
	DisplayImageOptions options;
	private List<Map<String, Object>> serviceItem = new ArrayList<Map<String, Object>>();
	  
	  
	public ServiceItemAdapter(Context context, List<Map<String, Object>> items) {
		this.serviceItem = items;
		this.inflater = LayoutInflater.from(context);
		// The head drawable stands in while an image loads, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of 4, and loaded images are cached both in
		// memory and on disk.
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
		return serviceItem.size();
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
		public TextView serviceName;
		public TextView serviceAddres;
		public TextView serviceSl;
		public RoundImageView serviceImg;
		public RatingBar serviceSumfrac;
	}	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only on first inflation; recycled rows take them from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_service_item,null);
			holder = new ViewHolder();
			holder.serviceName = (TextView)convertView.findViewById(R.id.service_name);
			holder.serviceImg = (RoundImageView)convertView.findViewById(R.id.service_image);
			holder.serviceAddres = (TextView)convertView.findViewById(R.id.service_addres);
			holder.serviceSl = (TextView)convertView.findViewById(R.id.service_sl);
			holder.serviceSumfrac = (RatingBar)convertView.findViewById(R.id.service_ratingbar);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.serviceName.setText(serviceItem.get(position).get("serviceName").toString());
		holder.serviceAddres.setText(serviceItem.get(position).get("serviceAddres").toString());
		holder.serviceSl.setText(serviceItem.get(position).get("serviceSl").toString());
		
		// The map's serviceImg text is appended to a fixed host prefix, so it must be a path that
		// starts right after the host. The loader's singleton must have been initialised with a
		// configuration before this runs.
		ImageLoader.getInstance().displayImage("http://media.example" + serviceItem.get(position).get("serviceImg").toString(),
				                                                    holder.serviceImg, options);
		// serviceSumfrac must be text that parses as a float, such as "4.5", or Float.valueOf
		// throws.
		holder.serviceSumfrac.setRating(Float.valueOf(serviceItem.get(position).get("serviceSumfrac").toString()));
		return convertView;
	}


}
