/*
 * Lists a student's exams read through TestDao, with each location shortened by getPoint, and
 * fetches them from a bound WebService when none are stored. initView wires the back button, item
 * clicks that open DetailStudentTestActivity with the row's testId, and pull-to-refresh; when the
 * stored list is empty it shows the progress bar and runs getTestFromWeb on a Timer thread.
 * MyHandler receives the STUDENT_TEST result, unbinds the connection, clears the indicators and
 * either shows an error toast or reloads the list. onStart rebuilds the list from stored data, and
 * onStop and onDestroy unbind the connection and drop pending messages.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.TestDao;
import com.beldavia.syau.RefreshableView.PullToRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zh.autism.bean.TestBean;
import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

/**
 * 学生考试查询页面
 */
public class StudentTestActivity extends Activity
{
	// title上面的返回图片
	private ImageView ivTitleBack;
	// 考试信息列表
	private ListView lvTest;
	// 刷新组件
	private RefreshableView refreshableView;
	// 进度条
	private ProgressBar progressBar;
	// 显示提示信息
	private TextView tvContent;
	// 学生学号
	private String username;
	// WebConnection对象
	private WebConnection conn;
	// 消息处理者
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_student_test);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_student_test_title);

		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		lvTest = (ListView) findViewById(R.id.lvTest);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		tvContent = (TextView) findViewById(R.id.tvContent);

		// The handler must exist before initView, which may schedule getTestFromWeb and pass it to
		// the WebConnection.
		handler = new MyHandler(StudentTestActivity.this);

		initView();
	}

	private void initView()
	{
		ivTitleBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		lvTest.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				final Adapter adapter = parent.getAdapter();
				// Rows are the maps built in setListView, and testId holds bean.getId(), unboxed
				// here for the detail page.
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
				int testId = (Integer) map.get("testId");

				Intent i = new Intent();
				i.setClass(StudentTestActivity.this,
						DetailStudentTestActivity.class);
				i.putExtra("testId", testId);
				StudentTestActivity.this.startActivity(i);
			}
		});

		PreferenceDao userDao = new PreferenceDao(
				StudentTestActivity.this);
		Map<String, Object> resultMap = userDao.getRecord();
		username = (String) resultMap.get("username");

		// 获取学生考试信息
		TestDao dao = new TestDao(StudentTestActivity.this);

		// An empty result is the only trigger for an automatic server fetch.
		List<TestBean> beans = dao.findByStudentId(username);
		// 在initView()方法中初始化，server数据为空，访问服务器，获取考试信息，
		// 在onStart()中setListView()。
		if(beans.size() == 0)
		{
			// 显示进度条
			progressBar.setVisibility(View.VISIBLE);

			// 启动后台线程
			Timer timer = new Timer();
			// A delay of 0 runs getTestFromWeb at once, on the Timer's thread.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					getTestFromWeb();
				}
			}, 0);
			
		}

		// 设置刷新的监听器
		refreshableView.setOnRefreshListener(
				new PullToRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						// The refresh animation is finished later by MyHandler, not here.
						getTestFromWeb();
					}
				}, 0);

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// 获取考试科目信息
		PreferenceDao userDao = new PreferenceDao(
				StudentTestActivity.this);
		Map<String, Object> resultMap = userDao.getRecord();
		// The username is read again on each start, so queries use the currently stored user.
		username = (String) resultMap.get("username");

		// 获取学生考试信息
		TestDao dao = new TestDao(StudentTestActivity.this);
		// 设置listView的数据
		setListView(dao.findByStudentId(username));
	}

	private void setListView(List<TestBean> beans)
	{
		// 没有考试信息时显示提示信息
		if (beans == null || beans.size() == 0)
		{
			// With no exams, the progress bar is hidden and the hint text shown; the previous
			// adapter is left in place.
			if(progressBar.isShown())
				progressBar.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			return;
		}
		// The hint is hidden whenever there is at least one exam to list.
		tvContent.setVisibility(View.GONE);
			

		// 创建集合类型
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 讲数据添加到集合中
		for (TestBean bean : beans)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("testCourseName", bean.getCourse());
			// Each row stores the shortened location and the test id for the click handler.
			map.put("testPoint", getPoint(bean));
			map.put("testId", bean.getId());
			list.add(map);
		}

		// 将数据设置到ListView
		TestListViewAdapter adapter = new TestListViewAdapter(
				StudentTestActivity.this, list);
		lvTest.setAdapter(adapter);
	}

	/**
	 * 格式化地点
	 * @param bean 考试信息
	 * @return 简写的考试地点
	 */
	private String getPoint(TestBean bean)
	{
		// Builds campus, building and room, for example "主校校区", "第二教学楼" and "301" give "主校二教301".
		StringBuilder point = new StringBuilder("");
		String address = bean.getDistrict();
		if("主校校区".equals(address))
		{
			point.append("主校");
		}else
		{
			// Every district other than "主校校区", including null, is shown as "南校".
			point.append("南校");
		}
		address = bean.getTeachingBuilding();
		if("第二教学楼".equals(address))
		{
			point.append("二教");
		}else if("第一教学楼".equals(address))
		{
			point.append("一教");
		}else if("路南——教学楼".equals(address))
		{
			point.append("经管楼");
		}else
		{
			// An unrecognised building name is appended unchanged.
			point.append(address);
		}
		point.append(bean.getRoom());
		return point.toString();
	}

	/**
	 * 从服务器获取考试信息
	 */
	private void getTestFromWeb()
	{
		// 获取已登录的用户
		if(MainActivity.userId == null)
		{
			// Without a logged-in id, LoginActivity opens with pageIndex 2 instead of a request
			// being made.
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
				// The previous binding is torn down first so that only one connection is active;
				// nulling conn prevents a second unbind later.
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
			conn = new WebConnection(this, handler, data, WebThread.STUDENT_TEST);

			// 与服务绑定
			this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * 停止WebService连接
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// Unbinding and clearing queued messages mean that no result reaches the list while the
		// page is stopped.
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
			// Nulling the handler here ends the lifecycle, which the null checks rely on.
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
		 * The activity is held weakly, and messages are ignored once it has been collected.
		 */
		private final WeakReference<StudentTestActivity> mActivity; 
		public MyHandler(StudentTestActivity activity)
		{
			mActivity = new WeakReference<StudentTestActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			StudentTestActivity activity = mActivity.get();
			if(activity != null)
			{
				// Only STUDENT_TEST results are handled.
				if(msg.what == WebThread.STUDENT_TEST)
				{
					// 停止WebService连接
					if(activity.conn != null && WebConnection.mIsBinder)
					{
						activity.conn.stopCurrentThread();
						activity.unbindService(activity.conn);
						activity.conn = null;
					}
					
					// tag -9 is shown as no network and -10 as a network exception; any other
					// value reloads the exams stored through TestDao.
					int tag = msg.getData().getInt("tag");
					// 设置进度条
					if(progressBar.isShown())
					{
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
						
						// 获取学生考试信息
						final TestDao dao = new TestDao(activity);
						// 设置listView的数据
						setListView(dao.findByStudentId(username));
					}
				}
			}
		}
	}

}
