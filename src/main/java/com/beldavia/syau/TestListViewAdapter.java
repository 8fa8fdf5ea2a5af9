/*
 * SimpleAdapter binding of each map's "testCourseName" and "testPoint" values into the row
 * layout's two text views. Other keys in a map are not displayed.
 */
package com.beldavia.syau;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 考试列表：每行显示课程名和简写的考试地点，getItem返回该行的map
 */
public class TestListViewAdapter extends SimpleAdapter {

	public TestListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems, R.layout.list_item_student_test,
				new String[] { "testCourseName", "testPoint" },
				new int[] { R.id.tvTestCourseName, R.id.tvTestPoint });
	}
}
