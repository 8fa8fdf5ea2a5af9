/*
 * SimpleAdapter shows each map's "name". For rows whose map has a "link", getView also attaches a
 * click handler that opens MyWebViewActivity with the link passed as the "url" extra.
 */
package com.beldavia.syau;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * “更多”页的服务器选项，点击有链接的一项在MyWebViewActivity中打开
 */
public class MoreItemAdapter extends SimpleAdapter {

	private List<Map<String, String>> data;
	private Context context;

	public MoreItemAdapter(Context context, List<Map<String, String>> data) {
		super(context, data, R.layout.list_item_more, new String[] { "name" },
				new int[] { R.id.tvName });
		this.data = data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		final String link = data.get(position).get("link");
		// Rows with no link get a null listener, which clears any handler a recycled view kept
		// from a row that had one.
		v.setOnClickListener(link == null ? null : new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyWebViewActivity.class);
				intent.putExtra("url", link);
				context.startActivity(intent);
			}
		});
		return v;
	}
}
