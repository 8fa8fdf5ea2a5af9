/*
 * Shows one day of a student's timetable as six rows, each pairing a time string with a course
 * label and a classroom. onAttach keeps the host CourseActivity, onCreateView inflates the layout
 * and collects the row views, and onStart installs click listeners and fills the rows, so findView
 * must have run before onStart. Rows come from the DAOs, using the SELECT argument as a zero-based
 * day and, for one show type, keeping only courses that meet in the current week. Tapping a filled
 * row opens DetailCourseActivity with that row's course text.
 */
package com.beldavia.courseviewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavia.dao.CourseDao;
import com.beldavia.dao.CourseTimeDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.syau.CourseActivity;
import com.beldavia.syau.DetailCourseActivity;
import com.beldavia.syau.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zh.autism.bean.CourseBean;

/**
 * <br>
 * 功能简述: 课程表布局View 的Fragment
 */
public class CommonCourseFragment extends Fragment {

	/**
	 * Argument key for the zero-based day index this page shows; initFragment reads it on each
	 * start.
	 */
	public static final String SELECT = "SELECT";

	private View rootView;

	/**
	 * Six row holders, index 0 to 5, created by findView and rewritten by setView.
	 */
	private Item[] lines = new Item[6];

	/**
	 * Clickable row containers that parallel lines by index; setListener gives each one a
	 * listener.
	 */
	private LinearLayout[] rlViews = new LinearLayout[6];

	private int day;

	private CourseActivity courseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to a CourseActivity host; any other host throws
		// ClassCastException here.
		courseActivity = (CourseActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so no container layout params apply; the lint warning for this
		// is suppressed above.
		rootView = inflater.inflate(R.layout.fragment_common_course, null,
				false);
		findView();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so listeners and texts are set again each time the page becomes
		// visible; rows no course maps to are emptied.
		initFragment();
	}

	private void initFragment() {
		// 设置Item点击事件
		setListener();
		// A SELECT key missing from the arguments reads as 0, the first day.
		day = getArguments().getInt(SELECT);
		setView();
	}

	private void setListener() {
		for (LinearLayout rlview : rlViews) {
			rlview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View rlview) {
					// The row's second child supplies the text, and an empty row starts nothing
					// once the text is trimmed to "".
					TextView tvCourse = (TextView) ((LinearLayout) rlview)
							.getChildAt(1);
					String courseBrief = tvCourse.getText().toString().trim();
					if (courseBrief != null&&!"".equals(courseBrief)) {
						Intent i=new Intent();
						// The whole displayed label is sent, such as "Math(1-16)", not a course
						// id.
						i.putExtra("courseBrief", courseBrief);
						i.setClass(courseActivity, DetailCourseActivity.class);
						courseActivity.startActivity(i);
					}	
				}
			});
		}
	}

	private void findView() {
		Item item = new Item();
		item.tvTime = (TextView) rootView.findViewById(R.id.tvTime1);
		item.tvCourse = (TextView) rootView.findViewById(R.id.tvCourse1);
		item.tvPoint = (TextView) rootView.findViewById(R.id.tvPoint1);
		lines[0] = item;

		Item item1 = new Item();
		item1.tvTime = (TextView) rootView.findViewById(R.id.tvTime2);
		item1.tvCourse = (TextView) rootView.findViewById(R.id.tvCourse2);
		item1.tvPoint = (TextView) rootView.findViewById(R.id.tvPoint2);
		lines[1] = item1;

		Item item2 = new Item();
		item2.tvTime = (TextView) rootView.findViewById(R.id.tvTime3);
		item2.tvCourse = (TextView) rootView.findViewById(R.id.tvCourse3);
		item2.tvPoint = (TextView) rootView.findViewById(R.id.tvPoint3);
		lines[2] = item2;

		Item item3 = new Item();
		item3.tvTime = (TextView) rootView.findViewById(R.id.tvTime4);
		item3.tvCourse = (TextView) rootView.findViewById(R.id.tvCourse4);
		item3.tvPoint = (TextView) rootView.findViewById(R.id.tvPoint4);
		lines[3] = item3;

		Item item4 = new Item();
		item4.tvTime = (TextView) rootView.findViewById(R.id.tvTime5);
		item4.tvCourse = (TextView) rootView.findViewById(R.id.tvCourse5);
		item4.tvPoint = (TextView) rootView.findViewById(R.id.tvPoint5);
		lines[4] = item4;

		Item item5 = new Item();
		item5.tvTime = (TextView) rootView.findViewById(R.id.tvTime6);
		item5.tvCourse = (TextView) rootView.findViewById(R.id.tvCourse6);
		item5.tvPoint = (TextView) rootView.findViewById(R.id.tvPoint6);
		lines[5] = item5;

		rlViews[0] = (LinearLayout) rootView.findViewById(R.id.view1);
		rlViews[1] = (LinearLayout) rootView.findViewById(R.id.view3);
		rlViews[2] = (LinearLayout) rootView.findViewById(R.id.view6);
		rlViews[3] = (LinearLayout) rootView.findViewById(R.id.view8);
		rlViews[4] = (LinearLayout) rootView.findViewById(R.id.view11);
		rlViews[5] = (LinearLayout) rootView.findViewById(R.id.view13);
	}

	/**
	 * 按节次的起始数字(1,3,5,7,9,11)把课程填到第0~5行 <br>
	 */
	private void setView() {
		int position = 0;
		CourseTimeDao timeDao = new CourseTimeDao(courseActivity);
		List<String> times = timeDao.findAll();
		// With no time strings the method returns before touching any row, so earlier text stays;
		// otherwise times must hold at least six entries, since position runs 0 to 5.
		if (times != null && times.size() != 0) {
			for (Item item : lines) {
				item.tvTime.setText(times.get(position));
				item.tvCourse.setText(""); // 先清空，没有课程的行不留旧内容
				item.tvPoint.setText("");
				position++;
			}
		} else {
			return;
		}
		PreferenceDao userDao = new PreferenceDao(courseActivity);
		// The saved username is the key for the course lookup below.
		String user = (String) userDao.getRecord().get("username");

		CourseDao courseDao = new CourseDao(courseActivity);
		// The DAO counts days from 1, so the day argument 0 queries day 1.
		List<CourseBean> beans = courseDao.findByStudentIdAndDay(user, day + 1);
		if (beans == null) {
			return;
		}

		PreferenceDao preferenceDao = new PreferenceDao(courseActivity);
		if (preferenceDao.getShowType() == 2) {
			// For show type 2, only courses whose week list holds the current week remain; an
			// empty result leaves every row cleared.
			beans = getBeansFromCurrentWeek(beans);
		}

		if (beans.size() <= 0) {
			return;
		}

		for (CourseBean courseBean : beans) {
			// A section such as "3~4" gives part 3 and row 1. Only the starts 1, 3, 5, 7, 9 and 11
			// reach a row; other starts fall to default and are not shown. A later course with the
			// same start overwrites an earlier one.
			String[] parts = courseBean.getSection().trim().split("~");
			int part = Integer.parseInt(parts[0]);
			switch (part) {
			case 1:
				lines[0].tvPoint.setText(courseBean.getClassroom());
				// The label is the name with the week text in brackets, such as "Math(1-16)".
				lines[0].tvCourse.setText(courseBean.getCourseName() + "("
						+ courseBean.getWeek() + ")");
				break;
			case 3:
				lines[1].tvPoint.setText(courseBean.getClassroom());
				lines[1].tvCourse.setText(courseBean.getCourseName() + "("
						+ courseBean.getWeek() + ")");
				break;
			case 5:
				lines[2].tvPoint.setText(courseBean.getClassroom());
				lines[2].tvCourse.setText(courseBean.getCourseName() + "("
						+ courseBean.getWeek() + ")");
				break;
			case 7:
				lines[3].tvPoint.setText(courseBean.getClassroom());
				lines[3].tvCourse.setText(courseBean.getCourseName() + "("
						+ courseBean.getWeek() + ")");
				break;
			case 9:
				lines[4].tvPoint.setText(courseBean.getClassroom());
				lines[4].tvCourse.setText(courseBean.getCourseName() + "("
						+ courseBean.getWeek() + ")");
				break;
			case 11:
				lines[5].tvPoint.setText(courseBean.getClassroom());
				lines[5].tvCourse.setText(courseBean.getCourseName() + "("
						+ courseBean.getWeek() + ")");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Takes the current week as the device's WEEK_OF_YEAR minus 9, so week of year 12 gives 3, and
	 * keeps each bean whose parserWeek list contains that number. A result of 0 or below returns
	 * an empty list, which makes setView show no courses.
	 */
	public List<CourseBean> getBeansFromCurrentWeek(List<CourseBean> beans) {
		List<CourseBean> result = new ArrayList<CourseBean>();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int currentWeek = c.get(Calendar.WEEK_OF_YEAR) - 9;
		if (currentWeek <= 0) {
			return result;
		}
		for (CourseBean bean : beans) {
			List<Integer> list = bean.parserWeek();
			if (list.contains(currentWeek)) {
				result.add(bean);
			}
		}
		return result;
	}

	/**
	 * Holds the time, course and classroom text views of one row.
	 */
	private class Item {
		public TextView tvTime;
		public TextView tvCourse;
		public TextView tvPoint;
	}
}
