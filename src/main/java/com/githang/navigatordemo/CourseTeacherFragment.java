/*
 * Uses CourseStudentFragment's row-to-screen wiring with the teacher layout. The three rows open
 * TeacherCourseActivity, TeacherStudentActivity and TeacherSendInfoActivity, matched by array
 * index.
 */
package com.githang.navigatordemo;

import com.beldavia.syau.R;
import com.beldavia.syau.TeacherCourseActivity;
import com.beldavia.syau.TeacherSendInfoActivity;
import com.beldavia.syau.TeacherStudentActivity;

/**
 * 教师的课表页：课表、学生、发送消息
 */
public class CourseTeacherFragment extends CourseStudentFragment {

	public CourseTeacherFragment() {
		super(R.layout.fragment_teacher_course,
				new int[] { R.id.rlCourse, R.id.rlStudent, R.id.rlInfo },
				new Class<?>[] { TeacherCourseActivity.class, TeacherStudentActivity.class,
						TeacherSendInfoActivity.class });
	}
}
