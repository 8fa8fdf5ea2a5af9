/*
 * Adapts a list of maps, one per student and keyed by student_id, student_name, student_gender,
 * student_college and student_major, to rows of list_item_teacher_student. getView reuses a
 * recycled row or inflates a new one, then bindView fills the five text views and sets a fixed row
 * height. The list position serves as the item ID.
 */
package com.beldavia.syau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class TeacherStudentListViewAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> listItems;
	private LayoutInflater mInflater;
	
	public TeacherStudentListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.listItems = listItems;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			// Inflating with attachToRoot false leaves the row unattached, so the ListView adds it
			// itself and bindView can set its layout params.
			v = mInflater.inflate(R.layout.list_item_teacher_student, parent, false);
		} else {
			v = convertView;
		}
		bindView(position, v);
		return v;
	}
	
	private void bindView(int position, View view) {
		TextView tvStudentId = (TextView) view.findViewById(R.id.tvStudentId);
		TextView tvStudentName = (TextView) view.findViewById(R.id.tvStudentName);
		TextView tvStudentGender = (TextView) view.findViewById(R.id.tvStudentGender);
		TextView tvCollege = (TextView) view.findViewById(R.id.tvCollege);
		TextView tvMajor = (TextView) view.findViewById(R.id.tvMajor);
		
		Map<String, Object> map = listItems.get(position);
		// Each value is cast to String, so a map holding any other type under these keys throws
		// ClassCastException here.
		String studentId = (String) map.get("student_id");
		String studentName = (String) map.get("student_name");
		String studentGender = (String) map.get("student_gender");
		String studentCollege = (String) map.get("student_college");
		String studentMajor = (String) map.get("student_major");
		
		tvStudentId.setText(studentId);
		tvStudentName.setText(studentName);
		tvStudentGender.setText(studentGender);
		tvCollege.setText(studentCollege);
		tvMajor.setText(studentMajor);
		
		// Every bind sets the row to full width and a fixed 100-pixel height, which overrides the
		// height set in the row layout.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100);
		view.setLayoutParams(params);
	}

}
