/*
 * Lets a teacher tick students grouped by course and returns the choice to the calling Activity.
 * onCreate wires the listeners and then builds the data. getData reads the logged-in username from
 * PreferenceDao, then loads that teacher's courses and, for each distinct course brief, its
 * students. setDataToView turns each relation into a GroupInfo holding a CourseInfo plus unchecked
 * StudentInfo children for the expandable list. The confirm button walks the same groups list
 * handed to the adapter and reads the isChecked flags of those objects.
 */
package com.beldavia.syau;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.beldavia.dao.CourseDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.TeacherStudentDao;
import com.beldavia.extendedlistview.CourseInfo;
import com.beldavia.extendedlistview.GroupInfo;
import com.beldavia.extendedlistview.StudentExtendableListAdapter;
import com.beldavia.extendedlistview.StudentInfo;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.CourseBean;
import zh.autism.bean.StudentBean;

/**
 * @comment 描述：选择老师在展示学生列表时，选择一个或多个学生所展示的界面
 */
public class ChooseStudentActivity extends Activity implements
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	// 成员变量定义
	private ExpandableListView expandableList;
	private StudentExtendableListAdapter listAdapter;
	/**
	 * Built in setDataToView and shared with the adapter; it stays null until then, which the
	 * confirm handler checks.
	 */
	private List<GroupInfo> groups;
	private ImageView ivTitleBack;// 返回键
	private Button btnAdd;// 确认选择，把数据返回到上一层Activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// 设置标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_choose_student);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_choose_student_title);
		// 获取控件
		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		setListener();
		initView();
	}

	private void setListener() {
		// 返回键监听事件
		ivTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseStudentActivity.this.finish();
			}
		});
		// 确认添加，把选择的学生信息表传到上一层
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each entry has the form studentId_studentName. A student checked under several
				// courses is added once because of the contains check, so two checked copies of
				// the same student yield one entry. If nothing is checked, an empty list is still
				// returned.
				ArrayList<String> selectedChilds = new ArrayList<String>();
				if (groups != null) {
					for (GroupInfo group : groups) {
						for (StudentInfo child : group.getChild()) {
							if (child.isChecked()) {
								String student = child.getStudentId() + "_"
										+ child.getStudentName();
								if (!selectedChilds.contains(student)) {
									selectedChilds.add(student);
								}
							}
						}
					}
				}
				// 将数据放到Intent中返回
				Intent i = new Intent();
				i.putStringArrayListExtra("selectedChilds", selectedChilds);
				// The caller must look for result code 20 and the extra selectedChilds; the back
				// button finishes without setting any result.
				setResult(20, i);
				ChooseStudentActivity.this.finish();
			}
		});
	}

	/**
	 * 描述：初始化数据
	 */
	private void initView() {
		List<CourseStudentRelation> data = getData();
		setDataToView(data);
	}

	/**
	 * 描述：从数据库里获取课程以及学生的数据
	 * 
	 * @return CourseStudentRelation的表
	 */
	private List<CourseStudentRelation> getData() {
		// 创建课程与对应学生信息表的关系表
		List<CourseStudentRelation> data = new ArrayList<CourseStudentRelation>();
		// 获取username
		PreferenceDao dao = new PreferenceDao(this);
		// The stored username is used as the teacher id for the course query.
		String username = (String) dao.getRecord().get("username");
		// 获取课程表
		CourseDao courseDao = new CourseDao(this);
		List<CourseBean> courseBeans = courseDao.findByTeacherId(username);
		List<String> courseBriefs = new ArrayList<String>();
		// 获取学生表
		TeacherStudentDao studentDao = new TeacherStudentDao(this);
		// Courses sharing a course brief collapse into one group. Only the first CourseBean seen
		// for a brief is kept, and its students are looked up by that brief, so courses with
		// briefs A, A, B give two relations.
		for (CourseBean courseBean : courseBeans) {
			String courseBrief = courseBean.getCourseBrief(); // 选课简介
			if (!courseBriefs.contains(courseBrief)) {
				courseBriefs.add(courseBrief);// 将选课简介存入集合
				CourseStudentRelation relation = new CourseStudentRelation();
				relation.courseBean = courseBean;
				relation.studentBeans = studentDao.findByCourseBrief(courseBrief);
				data.add(relation);
			}
		}
		return data;
	}

	/**
	 * 描述：将数据展示到视图组件
	 * 
	 * @param data
	 */
	private void setDataToView(List<CourseStudentRelation> data) {
		groups = new ArrayList<GroupInfo>();
		for (CourseStudentRelation relation : data) {
			// Every course and every student starts unchecked.
			CourseInfo parent = new CourseInfo(relation.courseBean
					.getCourseName(), relation.courseBean.getCourseId(),
					relation.courseBean.getOrderNumber(), false);// 父标签
			List<StudentInfo> childs = new ArrayList<StudentInfo>();// 子标签
			for (StudentBean studentBean : relation.studentBeans) {
				StudentInfo studentInfo = new StudentInfo(studentBean
						.getStudentName(), studentBean.getStudentId(), false);
				childs.add(studentInfo);
			}
			groups.add(new GroupInfo(parent, childs));
		}
		// 初始化adapter
		listAdapter = new StudentExtendableListAdapter(this, groups);
		expandableList.setOnChildClickListener(this);
		expandableList.setOnGroupClickListener(this);
		// 设置adapter
		expandableList.setAdapter(listAdapter);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets the list expand or collapse the group as usual.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves child clicks to the list's default handling; no checked state is
		// changed here.
		return false;
	}

	/**
	 * Pairs one course with the students found for its brief; filled only by getData.
	 */
	class CourseStudentRelation {
		// 课程
		public CourseBean courseBean;
		// 学生
		public List<StudentBean> studentBeans;
	}
}
