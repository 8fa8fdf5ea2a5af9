/*
 * Shows a teacher's students course by course. The course spinner is filled from the local course
 * table; when that table has no courses for the stored username, a web request is sent and
 * MyHandler fills the spinner when the reply arrives. Picking a course looks up its students
 * locally; if none are stored, a second web request is sent and the handler reloads the list on
 * reply. At most one WebConnection is held in conn, and every new request, reply and stop unbinds
 * the previous one first.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldavia.dao.CourseDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.TeacherStudentDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zh.autism.bean.CourseBean;
import zh.autism.bean.StudentBean;
import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

/**
 * 教师所带学生页面
 *
 */
public class TeacherStudentActivity extends Activity {
	
	private ImageView ivTitleBack;
	private Spinner courseSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	private ProgressBar progressBar;
	private ListView lvStudent;
	
	private String username;
	
	private Handler handler;
	private WebConnection conn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is in place before any view is created
		// from the layout.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView and filled by setFeatureInt after
		// it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_teacher_student);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_teacher_student_title);
		
		// The handler must exist before initView, because a web request started there passes it to
		// WebConnection to deliver the reply.
		handler = new MyHandler(this);
		
		findView();
		
		ivTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// This empty listener is replaced in initView, which sets the listener that opens the
		// student detail page.
		lvStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		initView();
	}

	private void initView() {
		PreferenceDao userDao = new PreferenceDao(this);
		Map<String, Object> userMap = userDao.getRecord();
		// username is the key for all local course lookups, while the web requests send
		// MainActivity.userId instead.
		username = (String) userMap.get("username");
		
		CourseDao dao = new CourseDao(this);
		List<CourseBean> courseBeans = dao.findByTeacherId(username);
		// While no courses are known, the spinner keeps no adapter until a TEACHER_COURSE reply
		// arrives; onRestart uses that missing adapter to tell which request to send again.
		if (courseBeans.size() == 0) { //本地不存在教师课程数据
			progressBar.setVisibility(View.VISIBLE);
			// The fetch runs on a Timer thread with zero delay, and its reply returns through the
			// handler.
			new Timer().schedule(new TimerTask() {
				public void run() { //从网络获得教师课程数据
					getCourseFromWeb();
				}
			}, 0);
		} else {
			initSpinner(courseBeans);
		}
		
		lvStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is one of the maps built in setListView, so the "student_id" key here
				// must match the key used there.
				String studentId = (String) ((Map<String, String>) ((Adapter) parent
						.getAdapter()).getItem(position)).get("student_id");
				Intent i = new Intent();
				i.setClass(TeacherStudentActivity.this, DetailStudentActivity.class);
				i.putExtra("student_id", studentId);
				startActivity(i);
			}
		});
	}
	
	/** 初始化Spinner控件*/
	private void initSpinner(List<CourseBean> beans) {
		List<String> courseNames = new ArrayList<String>();
		for (CourseBean bean : beans) {
			// Everything up to and including the first underscore is dropped, so "3_Math" becomes
			// "Math"; with no underscore, indexOf gives -1 and the whole name is kept.
			String courseName = bean.getCourseBrief();
			courseName = courseName.substring(courseName.indexOf("_") + 1,
					courseName.length());
			// Courses whose names match after the prefix is stripped appear only once in the
			// spinner.
			if (!courseNames.contains(courseName)) {
				courseNames.add(courseName);
			}
		}
		
		spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, courseNames);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		courseSpinner.setAdapter(spinnerAdapter);
		
		// A spinner reports its first selection once an adapter is set, so the first course's
		// students load without a tap.
		courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String courseName = (String) ((Adapter) parent.getAdapter())
						.getItem(position);
				CourseDao courseDao = new CourseDao(TeacherStudentActivity.this);
				// Only the text before the first underscore is used for the lookup, so a stored
				// "3_Stats_II" shown as "Stats_II" is searched as "Stats"; only the first match's
				// brief is used.
				List<CourseBean> beans = courseDao.findByUserIdAndCourseName(username,
						courseName.split("_")[0]);
				if (beans.size() > 0) {
					String courseBrief = beans.get(0).getCourseBrief();
					TeacherStudentDao teacherStudentDao = new TeacherStudentDao(TeacherStudentActivity.this);
					List<StudentBean> studentBeans = teacherStudentDao.findByCourseBrief(courseBrief); //根据课程Brief获得学生信息列表
					setListView(studentBeans);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/** 初始化listview控件 */
	private void setListView(List<StudentBean> beans) {
		// A null or empty list means no students are stored locally, so the progress bar is shown
		// and the web is asked instead, while the list keeps its current rows.
		if (beans == null || beans.size() == 0) {
			progressBar.setVisibility(View.VISIBLE);
			new Timer().schedule(new TimerTask() {
				public void run() { // 从网络获得学生信息数据
					getStudentFromWeb();
				}
			}, 0);
		} else {
			lvStudent.setVisibility(View.VISIBLE);
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (StudentBean bean : beans) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("student_id", bean.getStudentId());
				map.put("student_name", bean.getStudentName());
				map.put("student_gender", bean.getGender());
				map.put("student_college", bean.getCollege());
				map.put("student_major", bean.getMajor());
				list.add(map);
			}

			// The keys in from are paired by position with the view IDs below, so student_id goes
			// to tvStudentId and student_major goes to tvMajor.
			String[] from = new String[]{"student_id", "student_name", "student_gender",
					"student_college", "student_major"};
			
			SimpleAdapter adapter = new SimpleAdapter(
					this,
					list,
					R.layout.list_item_teacher_student,
					from,
					new int[] {R.id.tvStudentId, R.id.tvStudentName, R.id.tvStudentGender,
							R.id.tvCollege, R.id.tvMajor});
			
			lvStudent.setAdapter(adapter);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		/**
		 * handleMessage does nothing once this reference has been cleared.
		 */
		private final WeakReference<TeacherStudentActivity> mActivity;

		public MyHandler(TeacherStudentActivity activity) {
			mActivity = new WeakReference<TeacherStudentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TeacherStudentActivity activity = mActivity.get();
			if (activity != null) {
				// Each reply first tears down the connection that produced it, so conn is null
				// until the next request is made.
				if (activity.conn != null && WebConnection.mIsBinder) {
					activity.conn.stopCurrentThread();
					activity.unbindService(activity.conn);
					activity.conn = null;
				}
				// Tag -9 means no network and -10 means a network error. Any other tag on 28 shows
				// the chosen course's students, and on 29 builds the spinner from the local course
				// table. A Toast duration of 1 is LENGTH_LONG.
				if (msg.what == WebThread.TEACHER_STUDENT) {
					int tag = msg.getData().getInt("tag");
					if (progressBar.isShown())
						progressBar.setVisibility(View.GONE);
					if (tag == -9) {
						Toast.makeText(activity, "网络连接不可用，请检查网络设置", Toast.LENGTH_LONG).show();
					} else if (tag == -10) {
						Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
					} else {
						// 保留所选课程；服务器上也没有学生时不再请求
						List<CourseBean> courseBeans = new CourseDao(activity).findByUserIdAndCourseName(username,
								((String) courseSpinner.getSelectedItem()).split("_")[0]);
						List<StudentBean> studentBeans = new TeacherStudentDao(activity)
								.findByCourseBrief(courseBeans.get(0).getCourseBrief());
						// An empty result hides the list, so rows from a previously chosen course
						// no longer show.
						if (studentBeans.size() > 0) {
							setListView(studentBeans);
						} else {
							lvStudent.setVisibility(View.GONE);
						}
					}
				} else if (msg.what == WebThread.TEACHER_COURSE) {
					int tag = msg.getData().getInt("tag");
					if (progressBar.isShown())
						progressBar.setVisibility(View.GONE);
					if (tag == -9) {
						Toast.makeText(activity, "网络连接不可用，请检查网络设置", Toast.LENGTH_LONG).show();
					} else if (tag == -10) {
						Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
					} else {
						CourseDao dao = new CourseDao(activity);
						List<CourseBean> courseBeans = dao.findByTeacherId(username);
						// If the table is still empty after the reply, the spinner gets an empty
						// adapter and no selection, so no student lookup follows.
						initSpinner(courseBeans);
					}
				}
			}
		}
	}
	
	/** 从网络获取课程信息 */
	private void getCourseFromWeb() {
		// Without a logged-in user, the login page opens with pageIndex 2 and nothing is bound, so
		// the progress bar stays visible.
		if (MainActivity.userId == null) { //用户未登录
			Intent i = new Intent();
			i.putExtra("pageIndex", 2);
			i.setClass(TeacherStudentActivity.this, LoginActivity.class);
			startActivity(i);
		} else {
			// Any earlier connection is stopped and unbound first, so only one request is live in
			// conn.
			if (conn != null && WebConnection.mIsBinder) {
				conn.stopCurrentThread();
				unbindService(conn);
				conn = null;
			}
			Intent intent = new Intent();
			intent.setClass(TeacherStudentActivity.this, WebService.class);
			Bundle data = new Bundle();
			// The request carries only the user ID; the what code passed below selects which data
			// is asked for.
			data.putString("userId", MainActivity.userId);
			// TEACHER_COURSE is the what code the reply comes back with.
			conn = new WebConnection(TeacherStudentActivity.this, handler, data, WebThread.TEACHER_COURSE);
			bindService(intent, conn, Service.BIND_AUTO_CREATE);
		}
	}
	
	/** 从网络获取学生信息 */
	private void getStudentFromWeb() {
		if (MainActivity.userId == null) { //用户未登录
			Intent i = new Intent();
			i.putExtra("pageIndex", 2);
			i.setClass(TeacherStudentActivity.this, LoginActivity.class);
			startActivity(i);
		} else {
			if (conn != null && WebConnection.mIsBinder) {
				conn.stopCurrentThread();
				unbindService(conn);
				conn = null;
			}
			Intent intent = new Intent();
			intent.setClass(TeacherStudentActivity.this, WebService.class);
			Bundle data = new Bundle();
			// The course brief is not sent, so once the reply arrives the handler finds the
			// students again by the course selected in the spinner.
			data.putString("userId", MainActivity.userId);
			// TEACHER_STUDENT is the what code the reply comes back with.
			conn = new WebConnection(TeacherStudentActivity.this, handler, data, WebThread.TEACHER_STUDENT);
			bindService(intent, conn, Service.BIND_AUTO_CREATE);
		}
	}

	private void findView() {
		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		courseSpinner = (Spinner) findViewById(R.id.courseSpinner);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		lvStudent = (ListView) findViewById(R.id.lvStudent);
	}
	
	/**
	 * 离开时取消的请求在回来时重新发出
	 */
	protected void onRestart() {
		super.onRestart();
		// A visible progress bar means a request was dropped by onStop. No adapter means the
		// course request was dropped, so initView runs the whole flow again; otherwise the student
		// request is sent again.
		if (progressBar.getVisibility() == View.VISIBLE) {
			if (courseSpinner.getAdapter() == null) {
				initView();
			} else {
				getStudentFromWeb();
			}
		}
	}

	/**
	 * Unbinding and clearing queued messages keeps replies from running after the page is stopped;
	 * onRestart sends a dropped request again.
	 */
	protected void onStop() {
		super.onStop();
		if (conn != null && WebConnection.mIsBinder) {
			conn.stopCurrentThread();
			unbindService(conn);
			conn = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The connection is torn down here as in onStop, in case one was made after the page was
		// stopped.
		if (conn != null && WebConnection.mIsBinder) {
			conn.stopCurrentThread();
			unbindService(conn);
			conn = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// Clearing the field drops the activity's reference to the handler after its queued
			// messages are removed.
			handler = null;
		}
	}
}
