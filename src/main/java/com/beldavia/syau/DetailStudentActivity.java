/*
 * Shows one student's record: initView stores the "student_id" extra, each onStart looks the
 * student up through TeacherStudentDao, and seven fields of the result become the list rows
 * through DetailStudentAdapter; the back image finishes the activity.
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

import com.beldavia.dao.TeacherStudentDao;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.StudentBean;

/*
 * 显示学生信息的activity
 */
public class DetailStudentActivity extends Activity {
	private ListView lvDetailStudent;
	private ImageView ivTitleBack;
	private String studentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		setContentView(R.layout.activity_detail_student);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_detail_student_title);

		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		lvDetailStudent = (ListView) findViewById(R.id.lvDetailStudent);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs at every onStart, so the list is queried again each time the screen becomes
		// visible; studentId is set by then because onCreate calls initView.
		StudentBean bean = getStudentBean(studentId);
		setListView(bean);
	}

	/*
	 * 设置listView的内容
	 */
	private void setListView(StudentBean bean) {
		// A null result sets no adapter, which leaves the list empty.
		if (bean != null) {
			List<String> list = new ArrayList<String>();
			list.add(bean.getStudentId());
			list.add(bean.getStudentName());
			list.add(bean.getGender());
			list.add(bean.getCollege());
			list.add(bean.getMajor());
			list.add(bean.getGrade());
			list.add(bean.getType());
			DetailStudentAdapter adapter = 
					new DetailStudentAdapter(this, list);
			lvDetailStudent.setAdapter(adapter);
		}
	}

	/*
	 * 在数据库条件搜索student的信息
	 */
	private StudentBean getStudentBean(String studentId) {
		TeacherStudentDao dao = new TeacherStudentDao(this);
		// The return value is null when no student has this id.
		StudentBean bean = dao.findByStudentId(studentId);
		return bean;
	}

	private void initView() {
		ivTitleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent i = getIntent();
		// The id is passed to the query as it is, including null when the extra is missing.
		studentId = i.getStringExtra("student_id");
	}

}
