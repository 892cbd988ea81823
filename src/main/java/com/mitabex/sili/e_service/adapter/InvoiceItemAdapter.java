/*
 * Shows a list of string-keyed maps as invoice rows with ten text fields and a delete button,
 * recycling rows through a ViewHolder in each view's tag. Tapping a row's delete button records
 * that row's position in last_item and opens showDialog. Confirming there removes that index from
 * the list and refreshes the list view; cancelling only closes the dialog. The dialog is an inner
 * class, so it reaches the adapter's list, last_item and notifyDataSetChanged directly.
 */
package com.mitabex.sili.e_service.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InvoiceItemAdapter extends BaseAdapter {

	private Context context;			  
	private LayoutInflater inflater;
	private List<Map<String, Object>> invoiceItem = new ArrayList<Map<String, Object>>();
	private int selectedPosition = -1;
	private int last_item;
	private List<String> objectId;
	private AlertDialog alertDialog = null;
	
	/**
	 * The caller's list is stored, not copied, so a delete confirmed here also removes the map
	 * from the caller's list.
	 */
	public InvoiceItemAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.invoiceItem = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return invoiceItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder {
		public TextView invoice_dingdan;
		public TextView invoice_time;
		public TextView invoice_fapiao;
		public TextView invoice_rengong;
		public TextView invoice_fuwu;
		public TextView invoice_qita;
		public TextView invoice_person;
		public TextView invoice_phone;
		public TextView invoice_bianma;
		public TextView invoice_address;
		public ImageButton invoice_delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.invoice_item_layout, null);
			holder = new ViewHolder();
			holder.invoice_dingdan = (TextView) convertView.findViewById(R.id.invoice_dingdan);
			holder.invoice_time = (TextView) convertView.findViewById(R.id.invoice_time);
			holder.invoice_fapiao = (TextView) convertView.findViewById(R.id.invoice_fapiao);
			holder.invoice_rengong = (TextView) convertView.findViewById(R.id.invoice_rengong);
			holder.invoice_fuwu = (TextView) convertView.findViewById(R.id.invoice_fuwu);
			holder.invoice_qita = (TextView) convertView.findViewById(R.id.invoice_qita);
			holder.invoice_person = (TextView) convertView.findViewById(R.id.invoice_person);
			holder.invoice_phone = (TextView) convertView.findViewById(R.id.invoice_phone);
			holder.invoice_bianma = (TextView) convertView.findViewById(R.id.invoice_bianma);
			holder.invoice_address = (TextView) convertView.findViewById(R.id.invoice_address);
			holder.invoice_delete = (ImageButton) convertView.findViewById(R.id.invoice_delete);
			
			convertView.setTag(holder);	
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every Invoice_ key read below must hold a non-null value, since toString is called on
		// each.
		holder.invoice_dingdan.setText(invoiceItem.get(position).get("Invoice_dingdan").toString());
		holder.invoice_time.setText(invoiceItem.get(position).get("Invoice_time").toString());
		holder.invoice_fapiao.setText(invoiceItem.get(position).get("Invoice_fapiao").toString());
		holder.invoice_rengong.setText(invoiceItem.get(position).get("Invoice_rengong").toString());
		holder.invoice_fuwu.setText(invoiceItem.get(position).get("Invoice_fuwu").toString());
		holder.invoice_qita.setText(invoiceItem.get(position).get("Invoice_qita").toString());
		holder.invoice_person.setText(invoiceItem.get(position).get("Invoice_person").toString());
		holder.invoice_phone.setText(invoiceItem.get(position).get("Invoice_phone").toString());
		holder.invoice_bianma.setText(invoiceItem.get(position).get("Invoice_bianma").toString());
		holder.invoice_address.setText(invoiceItem.get(position).get("Invoice_address").toString());
		// A fresh listener is set on every bind, so a recycled row's button always carries its
		// current position rather than the one it was first built for.
		holder.invoice_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// last_item is one field shared by all rows: tapping row 2 stores 2, and the
				// dialog later removes whatever index was stored last.
				last_item = position;
				Dialog dialog = new showDialog(context);
				// This must come before show, which triggers onCreate and setContentView;
				// requesting a window feature after content is added throws.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WindowManager.LayoutParams params =  dialog.getWindow().getAttributes();
				// Window sizes set this way are raw pixels, so the dialog is 200 by 200 pixels
				// whatever the screen density.
				params.width = 200;
				params.height = 200;
				dialog.getWindow().setAttributes(params);
				
				dialog.show();
			}
			
		});
		
		return convertView;
	}
	
	public class showDialog extends Dialog 
	{
		private Button dialog_ok, dialog_cancel;
		private Context context;

	    public showDialog(Context context) 
	    {  
	        super(context);  
	        this.context = context;
	    }  
	    
	    @Override  
	    protected void onCreate(Bundle savedInstanceState) 
	    {  
	        super.onCreate(savedInstanceState);  
	  
	        // The layout must contain the invoice_ok and invoice_cancel buttons, which initView
	        // looks up right after.
	        setContentView(R.layout.invoice_delete);
	  
	        initView();
	    } 
	    
	    private void initView()
	    {
	    	dialog_ok = (Button) findViewById(R.id.invoice_ok);
	    	dialog_cancel = (Button) findViewById(R.id.invoice_cancel);
	    	dialog_ok.setOnClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View arg0) {
					// remove(int) deletes by index. With rows 0 to 4 and last_item 2, rows 3 and 4
					// move up to 2 and 3. notifyDataSetChanged then makes the list view rebind
					// every row.
					invoiceItem.remove(last_item);
					notifyDataSetChanged();
					dismiss();
				}
			});
	    	
	    	dialog_cancel.setOnClickListener(new View.OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View arg0) {
	    			dismiss();
	    		}
	    	});
	    }
	}
}
