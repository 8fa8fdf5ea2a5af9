/*
 * Passes the list and seven label prefixes for student details to DetailStudentCourseAdapter,
 * reusing the course-detail row layout.
 */
package com.beldavia.syau;

import android.content.Context;

import java.util.List;

/**
 * 学生详细信息的七项，顺序同DetailStudentActivity.setListView
 */
public class DetailStudentAdapter extends DetailStudentCourseAdapter {

	public DetailStudentAdapter(Context context, List<String> list) {
		super(context, list, new String[] { "学号：", "姓名：", "性别：", "学院：", "专业：", "年级：",
				"类别：" }, R.layout.list_item_detail_course);
	}
}
