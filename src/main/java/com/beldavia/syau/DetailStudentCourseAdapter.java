/*
 * Shows a course's details as label and value rows in a ListView. Each string in the list is
 * paired by position with a label from names and written into a row inflated from layoutId. The
 * protected constructor swaps in other labels and another row layout, so a subclass can reuse the
 * same binding for a different kind of record.
 */
package com.beldavia.syau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DetailStudentCourseAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater mInflater;
	/**
	 * Labels are matched to list entries only by index, so the list must follow this order and
	 * hold no more than these fifteen entries; a longer list makes names[position] throw in
	 * bindView.
	 */
	private String [] names = {"开课系：","课程号：","课程名：","课序号：","学分：","考试类型：","教师姓名：","周次：","星期：","节次：","校区：","教学楼：","教室：","课容量","学生数"};
	private int layoutId = R.layout.list_item_detail_course;
	
	public DetailStudentCourseAdapter(Context context, List<String> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 用给定的标签和行布局显示另一种详细信息
	 */
	protected DetailStudentCourseAdapter(Context context, List<String> list, String[] names,
			int layoutId) {
		// Chaining first gets the inflater and the defaults, which the next two lines then
		// overwrite.
		this(context, list);
		this.names = names;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A row is inflated only when the ListView has no recycled view to offer; a recycled
			// row is rebound in place, so bindView must set every field it shows.
			v = mInflater.inflate(layoutId, parent, false);
		}
		bindView(position, v);
		return v;
	}

	private void bindView(int position, View view) {
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		
		tvContent.setText(list.get(position));
		
		// position indexes both arrays, so row 0 gets the first label and the first value.
		tvName.setText(names[position]);
	}

}
