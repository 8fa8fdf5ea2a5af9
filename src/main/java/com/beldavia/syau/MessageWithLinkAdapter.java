/*
 * Lists message strings, one TextView per row. An entry of the form text_AA_url shows only the
 * text, in blue, and opens MyWebViewActivity with the url when tapped. Entries without the marker
 * are shown as plain dark text.
 */
package com.beldavia.syau;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MessageWithLinkAdapter extends BaseAdapter {

	private String[] data;
	private Context context;
	private LayoutInflater mInflater;
	
	public MessageWithLinkAdapter(Context context,String[] data){
		this.data = data;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null){
			v = mInflater.inflate(R.layout.list_item_message, parent, false);
		}
		bindView(position,v);
		return v;
	}
	
	private void bindView(int position, View convertView){
		TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
		
		final String content = data[position];
		// 复用的行先恢复为普通文字
		tvContent.setTextColor(Color.parseColor("#101010"));
		tvContent.setText(content);
		// Clearing the listener stops a recycled row from keeping a link left over from a previous
		// entry.
		tvContent.setOnClickListener(null);
		if(content != null && content.contains("_AA_")){
			// Example: "Notice_AA_page" splits into "Notice" and "page". "Notice_AA_" yields just
			// "Notice", because split drops trailing empty parts, so it stays plain. In
			// "a_AA_b_AA_c" only b is used as the url.
			final String[] array = content.split("_AA_");
			if(array.length > 1){
				tvContent.setTextColor(Color.parseColor("#8ea0e6"));
				tvContent.setText(array[0]);
				tvContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, MyWebViewActivity.class);
						// The url is the part after the first marker, captured by the click
						// listener for this row only.
						intent.putExtra("url", array[1]);
						context.startActivity(intent);
					}
				});
			}else
				tvContent.setText(content);
		}
	}
}
