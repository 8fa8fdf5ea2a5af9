package com.beldavia.syau;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * “更多”页的服务器选项，点击有链接的一项在MyWebViewActivity中打开
 */
public class MoreItemAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private Context context;
	private LayoutInflater mInflater;

	public MoreItemAdapter(Context context, List<Map<String, String>> data) {
		this.data = data;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.list_item_more, parent, false);
		}
		bindView(position, v);
		return v;
	}

	private void bindView(int position, View convertView) {
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		tvName.setText(data.get(position).get("name"));
		final String link = data.get(position).get("link");
		if (link != null) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyWebViewActivity.class);
					intent.putExtra("url", link);
					context.startActivity(intent);
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}
	}
}
