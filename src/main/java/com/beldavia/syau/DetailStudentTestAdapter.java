/*
 * Passes the list and eight label prefixes for exam details to DetailStudentCourseAdapter, with an
 * exam row layout instead of the course one.
 */
package com.beldavia.syau;

import android.content.Context;

import java.util.List;

/**
 * 考试详细信息的八项，顺序同DetailStudentTestActivity.setListView
 */
public class DetailStudentTestAdapter extends DetailStudentCourseAdapter {

	public DetailStudentTestAdapter(Context context, List<String> list) {
		super(context, list, new String[] { "考试名称：", "校区：", "教学楼：", "教室：", "课程：",
				"周次：", "星期：", "时间：" }, R.layout.list_item_detail_student_test);
	}
}
