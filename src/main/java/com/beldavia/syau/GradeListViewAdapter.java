/*
 * Renders one exam or course grade per row from maps keyed "grade", "type", "course_name" and
 * "credit", each read as a String. The grade text is coloured green for passing and red for
 * failing. The type text is greyed out for electives.
 */
package com.beldavia.syau;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class GradeListViewAdapter extends BaseAdapter {

	private List<Map<String, Object>> listItems;
	private LayoutInflater mInflater;

	public GradeListViewAdapter(Context context,List<Map<String, Object>> listItems){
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
		 if (v== null) {
			 v = mInflater.inflate(R.layout.list_item_student_grade, parent, false);
		} 
		 bindView(position, v);
		return v;
	}

	private void bindView(int position, View view) {
		 TextView tvName = (TextView)view.findViewById(R.id.tvName);
		 TextView tvGrade = (TextView)view.findViewById(R.id.tvGrade);
		 TextView tvCredit = (TextView)view.findViewById(R.id.tvCredit);
		 TextView tvType = (TextView)view.findViewById(R.id.tvType);
		
		 // Each value is cast to String, so a map holding any other type under these keys throws
		 // ClassCastException.
		 Map<String, Object> map = listItems.get(position);
		 
		 String grade = (String) map.get("grade");
		 // The four word grades 优, 中, 良 and 及格 count as passing and are shown green without
		 // parsing.
		 if("优".equals(grade) || "中".equals(grade) || "良".equals(grade) || "及格".equals(grade)){
			 tvGrade.setTextColor(Color.parseColor("#259b24"));
		 }else{
			 float g;
			 try {
				 // Example: "59.5" parses to 59.5 and turns red, while "60" reaches the else
				 // branch and turns green.
				 g = Float.parseFloat(grade);
			 } catch (NumberFormatException e) {
				 g = 0; // 其他文字（如不及格）或空成绩按不及格显示
			 }
			 if(g < 60){
				 tvGrade.setTextColor(Color.parseColor("#e51c23"));
			 }else{
				 tvGrade.setTextColor(Color.parseColor("#259b24"));
			 }
		 }
		 tvGrade.setText(grade);
		 
		 String type = (String) map.get("type");
		 // Only the exact text "选修课" is greyed; any other type is drawn dark.
		 if("选修课".equals(type)){
			 tvType.setTextColor(Color.parseColor("#cccccc"));
		 }else{
			 tvType.setTextColor(Color.parseColor("#101010"));
		 }
		 tvType.setText(type);
		 
		 String courseName = (String) map.get("course_name");
		 tvName.setText(courseName);
		 
		 String credit = (String) map.get("credit");
		 tvCredit.setText(credit);
		 
		 // Each bind resets the row to full width and a fixed height of 100 pixels, whatever
		 // height the row layout declares.
		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100);
		 view.setLayoutParams(lp);
	}
}
