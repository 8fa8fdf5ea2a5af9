package com.beldavia.syau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 考试列表：每行显示课程名和简写的考试地点
 */
public class TestListViewAdapter extends BaseAdapter {

	private List<Map<String, Object>> listItems;
	private LayoutInflater mInflater;

	public TestListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.listItems = listItems;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.list_item_student_test, parent, false);
		}
		Map<String, Object> map = listItems.get(position);
		((TextView) v.findViewById(R.id.tvTestCourseName)).setText((String) map.get("testCourseName"));
		((TextView) v.findViewById(R.id.tvTestPoint)).setText((String) map.get("testPoint"));
		return v;
	}
}
