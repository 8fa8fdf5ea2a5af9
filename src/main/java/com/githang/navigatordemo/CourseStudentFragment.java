/*
 * Inflates a layout and registers itself as the click listener on each row id. A click finds the
 * row's index in rowIds and starts the activity class at that same index in screens. The protected
 * constructor lets subclasses supply a different layout, rows and screens.
 */
package com.githang.navigatordemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldavia.syau.CourseActivity;
import com.beldavia.syau.R;
import com.beldavia.syau.StudentGradeActivity;
import com.beldavia.syau.StudentTestActivity;

/**
 * 学生的课表页：课表、成绩、考试，每一行打开对应的界面
 */
public class CourseStudentFragment extends BaseFragment implements View.OnClickListener {
	private final int layoutId;
	private final int[] rowIds;
	private final Class<?>[] screens;

	public CourseStudentFragment() {
		this(R.layout.fragment_student_course,
				new int[] { R.id.rlCourse, R.id.rlGrade, R.id.rlTest },
				new Class<?>[] { CourseActivity.class, StudentGradeActivity.class,
						StudentTestActivity.class });
	}

	/**
	 * rowIds and screens are parallel arrays of equal length. Every id must exist in the layout,
	 * or findViewById returns null when listeners are attached.
	 */
	protected CourseStudentFragment(int layoutId, int[] rowIds, Class<?>[] screens) {
		this.layoutId = layoutId;
		this.rowIds = rowIds;
		this.screens = screens;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(layoutId, null, false);
		for (int rowId : rowIds) {
			rootView.findViewById(rowId).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The loop doesn't stop at the first match, so an id listed twice starts every matching
		// screen.
		for (int i = 0; i < rowIds.length; i++) {
			if (v.getId() == rowIds[i]) {
				startActivity(new Intent(getActivity(), screens[i]));
			}
		}
	}
}
