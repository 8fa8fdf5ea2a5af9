/*
 * Shows a student's course grades and a credit-weighted GPA, read through GradeDao and TermDao and
 * refreshed from a bound WebService. initView reads the stored username; if GradeDao returns no
 * grades for it, the progress bar is shown and getGradeFromWeb runs on a Timer thread, and
 * pull-to-refresh calls the same method. getGradeFromWeb binds a WebConnection that carries the
 * handler; when a STUDENT_GRADE message arrives, MyHandler unbinds it, clears the loading
 * indicators and, unless the tag reports a network error, reloads the list and the term spinner
 * from GradeDao. onStart rebuilds the spinner and list from stored data each time the page becomes
 * visible, while onStop and onDestroy unbind the connection and drop pending messages.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.GradeDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.TermDao;
import com.beldavia.syau.RefreshableView.PullToRefreshListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zh.autism.bean.GradeBean;
import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

/**
 * 学生成绩查询页面
 */
public class StudentGradeActivity extends Activity
{
	private static final String TAG = "StudentGradeActivity";

	// title上面的返回图片
	private ImageView ivTitleBack;
	// 下拉列表
	private Spinner termSpinner;
	// 个人主页信息按钮
	private Button btnPersonal;
	// 成绩列表
	private ListView lvGrade;
	// 刷新组件
	private RefreshableView refreshableView;
	// 进度条
	private ProgressBar progressBar;
	// 学生学号
	private String username;
	// 学期下拉列表项
	private ArrayAdapter<String> spinnerAdapter;
	// 平均绩点
	private TextView tvGpa;
	// WebConnection
	private WebConnection conn;
	// 消息处理者
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so that it applies to every view inflated
		// afterwards.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, otherwise Android throws; the
		// custom title layout can only be installed after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_student_grade);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_student_grade_title);

		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		termSpinner = (Spinner) findViewById(R.id.termSpinner);
		btnPersonal = (Button) findViewById(R.id.btnPersonal);
		lvGrade = (ListView) findViewById(R.id.lvGrade);
		tvGpa = (TextView) findViewById(R.id.tvGpa);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		ivTitleBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The handler is created before initView because initView may schedule getGradeFromWeb,
		// which hands this handler to the WebConnection.
		handler = new MyHandler(this);

		initView();
	}

	private void initView()
	{
		// 获取应用程序信息
		final PreferenceDao preferenceDao = new PreferenceDao(
				StudentGradeActivity.this);
		final Map<String, Object> resultMap = preferenceDao.getRecord();
		// The stored username is the key for every GradeDao and TermDao query on this page.
		username = (String) resultMap.get("username");

		// 获取用户成绩信息
		final GradeDao dao = new GradeDao(StudentGradeActivity.this);

		// An empty result is the only trigger for an automatic server fetch; once grades are
		// stored, updates come only from pull-to-refresh.
		final List<GradeBean> beans = dao.findAllPassByStudentId(username);
		// 在initView()方法中初始化，server数据为空，访问服务器，获取成绩信息，
		// 在onStart()中initSpinner()。
		if (beans.size() == 0)
		{
			// 显示进度条
			progressBar.setVisibility(View.VISIBLE);

			// 启动后台线程获取数据
			Timer timer = new Timer();
			// A delay of 0 runs getGradeFromWeb at once, on the Timer's own thread rather than the
			// UI thread.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					getGradeFromWeb();
				}
			}, 0);
		}

		// 设置刷新监听器
		refreshableView.setOnRefreshListener(
				new PullToRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						// The refresh animation is ended only in MyHandler, through
						// finishRefreshing, once the service reports back.
						getGradeFromWeb();
					}
				}, 0);

		// 设置Item长点击监听器
		lvGrade.setOnItemLongClickListener(new MyItemLongClickListener());

		// 设置按钮的单击监听器
		btnPersonal.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(StudentGradeActivity.this, MyDialogActivity.class);
				// Request code 10 is the same one the long-click listener uses, so both paths open
				// MyDialogActivity the same way.
				StudentGradeActivity.this.startActivityForResult(intent, 10);
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		final PreferenceDao preferenceDao = new PreferenceDao(
				StudentGradeActivity.this);
		final Map<String, Object> resultMap = preferenceDao.getRecord();
		// The username is read again on every start, so a user stored while this page was hidden
		// is used for the queries below.
		username = (String) resultMap.get("username");

		// 初始化下来列表框
		initSpinner();

		// 初始化成绩列表
		final GradeDao dao = new GradeDao(StudentGradeActivity.this);
		// setListView returns early on an empty list, so with no stored grades the previous rows
		// and GPA text stay on screen.
		setListView(dao.findAllPassByStudentId(username));
	}

	/**
	 * 从服务器获取成绩信息
	 */
	private void getGradeFromWeb()
	{
		// 获取已登录的用户
		if(MainActivity.userId == null)
		{
			// Without a logged-in id, no request is made; LoginActivity opens with pageIndex 2 to
			// identify this page.
			final Intent i = new Intent();
			// 将当前页面标识传递到下一个页面
			i.putExtra("pageIndex", 2);
			// 跳转到LoginActivity界面
			i.setClass(this, LoginActivity.class);
			this.startActivity(i);
		}else
		{
			// 如果此前已经连接WebService，先注销Service
			if(conn != null && WebConnection.mIsBinder)
			{
				// Any earlier binding is stopped and unbound first, so repeated refreshes leave
				// only one connection; nulling conn stops onStop or onDestroy from unbinding it a
				// second time.
				conn.stopCurrentThread();
				this.unbindService(conn);
				conn = null;
			}
			// 开始启动WebService
			final Intent intent = new Intent();
			intent.setClass(this, WebService.class);

			// 设置参数，传递服务器Servlet需要的参数
			final Bundle data = new Bundle();
			// The server gets MainActivity.userId, not the username read from preferences.
			data.putString("userId", MainActivity.userId);

			// 设置ServiceConnection对象来监控与service的连接情况
			conn = new WebConnection(this, handler, data, WebThread.STUDENT_GRADE);

			// 与服务绑定
			this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 初始化下来列表框
	 */
	private void initSpinner()
	{
		// 获取用户的所有学期
		final TermDao dao = new TermDao(StudentGradeActivity.this);
		// terms gets a label inserted at index 0, so the DAO must return a modifiable list.
		final List<String> terms = dao.findTermNameByStudentId(username);
		// 项数+1，加入“全部及格成绩”
		terms.add(0, "全部及格成绩");
		
		// 将学期列表注入ArrayAdapter
		spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout,
				terms);
		// 简单下拉子项
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置Spinner的Adapter
		termSpinner.setAdapter(spinnerAdapter);

		// 设置列表项选中事件
		termSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				final Adapter adapter = parent.getAdapter();
				// Position 0 holds the "all passing grades" label added in initSpinner; every
				// other position is a term name.
				String term = (String) adapter.getItem(position);

				// 获取学生的成绩
				final GradeDao dao = new GradeDao(
						StudentGradeActivity.this);

				List<GradeBean> beans;
				if("全部及格成绩".equals(term))
				{
					// The label selects every stored passing grade; a term name narrows the query
					// to that term.
					beans = dao.findAllPassByStudentId(username);
				}else
				{
					beans = dao.findByTermAndStudentId(term, username);
				}
				// 更新列表
				setListView(beans);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});
	}

	/**
	 * 计算必修课的平均绩点（按学分加权）
	 * 
	 * @param beans 成绩列表
	 * @return 平均绩点
	 */
	private float calcGpa(List<GradeBean> beans)
	{
		float numerator = 0.0F;
		float denominator = 0.0F;
		int sum = 0;
		// 获取成绩信息
		final GradeDao dao = new GradeDao(StudentGradeActivity.this);

		// Only compulsory courses with a non-empty grade count, so elective rows are shown but
		// never change the GPA.
		for (GradeBean eachBean : beans)
		{
			// 只统计有成绩的必修课
			if(!"必修课".equals(eachBean.getType()))
				continue;

			String gradeStr = eachBean.getGrade();
			if ("".equals(gradeStr))
				continue;

			float grade = 0.0F;
			// 等级制成绩需要转化为百分制
			if (gradeStr.equals("优"))
			{
				// Grades given as levels are turned into percentages: 优 is 95, 良 is 85, 中 is 75
				// and 及格 is 65.
				grade = 95.0F;
			} else if (gradeStr.equals("中"))
			{
				grade = 75.0F;
			} else if (gradeStr.equals("良"))
			{
				grade = 85.0F;
			} else if (gradeStr.equals("及格"))
			{
				grade = 65.0F;
			} else
			{
				try
				{
					// 百分制成绩
					grade = Float.parseFloat(gradeStr);
				} catch (NumberFormatException e)
				{
					// A grade that is neither a level nor a number is logged and then counted as
					// 50, which adds zero grade points.
					Log.i(TAG, gradeStr);
					// 无法解析的成绩按50分计
					grade = 50.0F;
				}
			}

			// 成绩低于等于59时，按照50分计
			if (grade <= 59.0F)
				grade = 50.0F;

			// 对于以前未通过的课程，成绩最高按60分计
			if (dao.hasNotPassPast(username, eachBean.getCourseId()))
			{
				// If GradeDao reports an earlier failure in this course, the score is capped at
				// 60, so the best point it can give is 1.0.
				if (grade >= 60.0F)
					grade = 60.0F;
			}

			// 该课程所获得的学分
			float credit = Float.parseFloat(eachBean.getCredit());

			// sum is only logged; it is not used in the result.
			sum += 1;

			// 通过 绩点=（分数-50）/10 算出每门课程的绩点
			// 之后用 绩点*学分/总学分 得到最终的平均绩点
			denominator += credit;
			// Worked example: 85 with 3 credits gives 3.5 × 3 = 10.5 and 65 with 2 credits gives
			// 1.5 × 2 = 3, so the GPA is 13.5 / 5 = 2.7; any score of 59 or less becomes 50 and
			// adds 0 points.
			numerator += (grade - 50.0F) / 10.0F * credit;
		}
		Log.i(TAG, "sum=" + sum);
		// 没有可统计的课程时绩点为0
		if (denominator == 0.0F)
			return 0.0F;
		// The zero check above prevents a division by zero when no compulsory course has a grade.
		return (numerator / denominator);
	}

	/**
	 * 给ListView设置数据
	 * @param beans 数据
	 */
	private void setListView(List<GradeBean> beans)
	{
		// Null or empty input changes nothing, so the old adapter and GPA stay.
		if(beans == null || beans.size() == 0)
			return;
		// 创建集合类型
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 将数据添加到集合中
		for(GradeBean bean : beans)
		{
			// Each bean becomes one row map holding its name, grade, credit and type.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("course_name", bean.getCourseName());
			map.put("grade", bean.getGrade());
			map.put("credit", bean.getCredit());
			map.put("type", bean.getType());
			list.add(map);
		}
		
		final GradeListViewAdapter adapter = new GradeListViewAdapter(
				StudentGradeActivity.this, list);
		// 将数据设置到ListView界面
		lvGrade.setAdapter(adapter);
		
		// 设置平均绩点
		final DecimalFormat df = new DecimalFormat("0.00");
		// 计算绩点方法
		final String gpa = df.format(calcGpa(beans));
		// The GPA is computed from the same list that is displayed, so it follows the selected
		// term; DecimalFormat "0.00" shows 2.7 as "2.70".
		tvGpa.setText(gpa);
	}

	/**
	 * 设置Item的长点击监听
	 */
	private class MyItemLongClickListener implements OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// 启动对话框
			Intent intent = new Intent();
			intent.setClass(StudentGradeActivity.this, MyDialogActivity.class);
			StudentGradeActivity.this.startActivityForResult(intent, 10);
			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	}
	
	/**
	 * 离开时取消的加载，回来时重新开始
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A visible progress bar means the first load had not finished when onStop tore the
		// connection down, so the fetch starts again.
		if(progressBar.getVisibility() == View.VISIBLE)
		{
			getGradeFromWeb();
		}
	}

	/**
	 * 停止WebService连接
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// Unbinding here and clearing the handler's queue mean that no result is applied while the
		// page is not visible.
		if(conn != null && WebConnection.mIsBinder)
		{
			conn.stopCurrentThread();
			this.unbindService(conn);
			conn = null;
		}
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * 停止WebService连接
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(conn != null && WebConnection.mIsBinder)
		{
			conn.stopCurrentThread();
			this.unbindService(conn);
			conn = null;
		}
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			// Nulling the handler ends the lifecycle; the null checks above rely on it.
			handler = null;
		}
	}
	
	/**
	 * 定义消息处理者
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler
	{
		/**
		 * The activity is held through a WeakReference, and messages are ignored once it has been
		 * collected.
		 */
		private final WeakReference<StudentGradeActivity> mActivity; 
		public MyHandler(StudentGradeActivity activity)
		{
			mActivity = new WeakReference<StudentGradeActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			StudentGradeActivity activity = mActivity.get();
			if(activity != null)
			{
				// Only STUDENT_GRADE results are handled; any other message code is ignored.
				if(msg.what == WebThread.STUDENT_GRADE)
				{
					// 停止WebService连接
					if(activity.conn != null && WebConnection.mIsBinder)
					{
						activity.conn.stopCurrentThread();
						activity.unbindService(activity.conn);
						activity.conn = null;
					}
					
					// tag -9 means the network is unavailable and -10 means a network exception;
					// every other value takes the success path.
					int tag = msg.getData().getInt("tag");
					// 设置进度条
					if(progressBar.isShown())
					{
						// Both loading indicators are cleared whatever the outcome, so a failed
						// refresh does not keep spinning.
						progressBar.setVisibility(View.GONE);
					}
					if(refreshableView.isShown())
					{
						refreshableView.finishRefreshing();
					}
					
					if(tag == -9)
					{
						Toast.makeText(activity,
								"网络连接不可用，请检查网络设置", Toast.LENGTH_LONG)
								.show();
					}else if(tag == -10)
					{
						Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
					}else
					{
						// 获取学生的成绩信息
						GradeDao dao = new GradeDao(activity);
						
						// 将成绩单显示
						List<GradeBean> beans = dao.findAllPassByStudentId(username);
						// The list is read back through GradeDao rather than from the message,
						// then the spinner is rebuilt so that new terms appear.
						setListView(beans);
						
						// 获取学生的学期
						initSpinner();
					}
				}
			}
		}
	}
	
}
