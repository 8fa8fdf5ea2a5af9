/*
 * Shows the details of one course: the "courseBrief" extra is split into a course name and a week
 * text, and CourseDao is queried with those two and the username kept by PreferenceDao. The fields
 * of the first matching CourseBean are shown, one string per row, through
 * DetailStudentCourseAdapter. initView, called from onCreate, must set courseBrief before onStart
 * reads it, and the back image only finishes the activity.
 */
package com.beldavia.syau;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldavia.dao.CourseDao;
import com.beldavia.dao.PreferenceDao;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.CourseBean;

/**
 * 显示课程详细信息的activity
 * 
 */
public class DetailCourseActivity extends Activity {
	/**
	 * Shows every field of one course record, looked up from the "courseBrief" extra, as a list of
	 * strings.
	 */
	private ListView lvDetailCourse;
	private ImageView ivTitleBack;
	private String courseBrief;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		setContentView(R.layout.activity_detail_course);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_detail_course_title);

		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		lvDetailCourse = (ListView) findViewById(R.id.lvDetailCourse);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs in onStart, so the list is rebuilt each time the screen becomes visible.
		// courseBrief is already set by initView in onCreate.
		List<CourseBean> beans = getCourseBean(courseBrief);
		setListView(beans);
	}

	/*
	 * 设置listView的内容
	 */
	private void setListView(List<CourseBean> beans) {
		// Only the first match is shown; with a null or empty result no adapter is set and the
		// list stays empty. Values joined with "" are turned into strings before being added.
		if (beans != null && beans.size() != 0) {// 如果有课程内容
			List<String> list = new ArrayList<String>();
			CourseBean bean = beans.get(0);
			list.add(bean.getCollege());
			list.add(bean.getCourseId());
			list.add(bean.getCourseName());
			list.add(bean.getOrderNumber());
			list.add(bean.getCredit() + "");
			list.add(bean.getTestType());
			list.add(bean.getTeacherName());
			list.add(bean.getWeek());
			list.add(bean.getDay() + "");
			list.add(bean.getSection());
			list.add(bean.getDistrict());
			list.add(bean.getBuilding());
			list.add(bean.getClassroom());
			list.add(bean.getCapacity() + "");
			list.add(bean.getStudentNumber() + "");
			DetailStudentCourseAdapter adapter = 
					new DetailStudentCourseAdapter(this, list);
			lvDetailCourse.setAdapter(adapter);
		}
	}


	private void initView() {
		ivTitleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent i = getIntent();
		courseBrief = i.getStringExtra("courseBrief");
	}

	/*
	 * 获取数据库的数据
	 */
	private List<CourseBean> getCourseBean(String courseBrief) {
		// courseBrief must contain "(" and end with one character after the week text, e.g.
		// "Math(1-16周上)" gives courseName "Math" and week "1-16周上"; without "(" indexOf returns -1
		// and substring throws.
		String courseName = courseBrief.substring(0, courseBrief.indexOf("("));
		// 括号内为周次
		String week = courseBrief.substring(courseBrief.indexOf("(") + 1,
				courseBrief.length() - 1);
		// Appends the suffix when it is missing, so "Math(1-16)" queries week "1-16周上", the same
		// form as a brief that already carries it.
		if (!week.contains("周上")) {
			week += "周上";
		}

		PreferenceDao preferenceDao = new PreferenceDao(this);
		// The stored record is a map; its "username" entry is cast to String and used as the user
		// id for the query.
		String username = (String) preferenceDao.getRecord().get("username");
		CourseDao dao = new CourseDao(this);
		List<CourseBean> beans = dao.findByUserIdAndCourseNameAndWeek(username,
				courseName, week);
		return beans;
	}

}
