/*
 * Shows a student's timetable as a seven-tab ViewPager with a scrolling radio-button tab bar.
 * loadData resets the course time table and then either builds the tabs from local data via
 * initView or, when courses or times are missing, binds WebService through a WebConnection whose
 * replies MyHandler receives. The handler dismisses the progress dialog, unbinds and, on success,
 * calls initView. onStop and onDestroy unbind and drop the handler, and onRestart reloads if a
 * load was still showing its dialog. The title menu can clear cached courses or change the display
 * type, each followed by restarting the Activity.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldavia.courseviewpager.CommonCourseFragment;
import com.beldavia.courseviewpager.TabHorizontalScrollView;
import com.beldavia.dao.CourseDao;
import com.beldavia.dao.CourseTimeDao;
import com.beldavia.dao.PreferenceDao;

import java.lang.ref.WeakReference;
import java.util.List;

import zh.autism.bean.CourseBean;
import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

/**
 * @comment 描述：课程Activity 用处：用于显示课程
 */
public class CourseActivity extends FragmentActivity {
	// 成员变量定义
	private static String[] tabTitle = { "一", "二", "三", "四", "五", "六", "日" };
	private TabHorizontalScrollView tsv; // 横向滚动条
	private ImageView iv_indicator, iv_nav_left, iv_nav_right;// 指示符
	private RadioGroup rg;// 单选和分组按钮
	private RelativeLayout rl;
	private ViewPager vp;
	/**
	 * currentNavItemWidth is the screen width divided by cardinality, the number of tabs visible
	 * at once.
	 */
	private int currentNavItemWidth, cardinality; // 当前按钮组件宽度，显示卡片数量
	/**
	 * Left offset in pixels the indicator was last animated to; it is the start point of the next
	 * animation.
	 */
	private int currentIndicatorLeft = 0;
	// 控件
	private ImageView ivTitleBack;// 点击返回键
	private ImageView imgShowPopup;// 点击显示popup
	private PopMenu popMenu;// 下拉菜单
	// 网络相关
	private Handler handler;
	/**
	 * At most one binding is live: it is replaced in getCourseFromWeb and cleared on stop, destroy
	 * or reply.
	 */
	private WebConnection conn;
	/**
	 * Read by MyHandler; onRestart uses its showing state to tell that a load was cut off.
	 */
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// 设置标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_course);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_course_title);
		// 查找控件
		this.findView();
		loadData();
	}

	/**
	 * 描述：判断本地数据库的课程情况，如果没有，则重新进行网络连接，若有则直接加载
	 */
	private void loadData() {
		// A new handler is made on each call, since onStop sets the field to null.
		handler = new MyHandler(this);
		// 判断本地数据库中课程表是否为空
		CourseDao courseDao = new CourseDao(this);
		PreferenceDao dao = new PreferenceDao(this);
		String username = (String) dao.getRecord().get("username");
		List<CourseBean> beans = courseDao.findByStudentId(username);
		// 判断课程上课时间表是否为空
		CourseTimeDao courseTimeDao = new CourseTimeDao(this);

		// The time table is cleared and refilled on every load before it is checked, so the
		// emptiness test below sees the refreshed contents.
		courseTimeDao.clear();
		courseTimeDao.update();

		List<String> list = courseTimeDao.findAll();
		// 若数据表为空
		if (beans.size() == 0 || list.size() == 0) {
			getCourseFromWeb();
		} else {
			// 若数据表不为空
			this.initView();
		}
	}

	/**
	 * 描述：本地没有课程数据时，从网络获取；未登录则跳转到登录界面
	 */
	private void getCourseFromWeb() {
		// Without a logged-in user, the login screen opens with pageIndex 2 and nothing is fetched
		// here.
		if (MainActivity.userId == null) {
			Intent i = new Intent();
			i.putExtra("pageIndex", 2);
			i.setClass(this, LoginActivity.class);
			startActivity(i);
		} else {
			// A dialog already showing is reused rather than stacked; initProgressDialog shows the
			// new one itself.
			if (pd == null || !pd.isShowing()) {
				pd = new ProgressDialog(this);
				this.initProgressDialog(pd);
			}
			// Any earlier binding is stopped and unbound before a new one, so at most one
			// WebConnection is live; STUDENT_COURSE is the request code checked by MyHandler.
			if (conn != null) {
				conn.stopCurrentThread();
				unbindService(conn);
				conn = null;
			}
			// 绑定服务
			Intent intent = new Intent();
			intent.setClass(this, WebService.class);
			Bundle data = new Bundle();
			data.putString("userId", MainActivity.userId);
			// The userId bundle goes to the service, and replies come back to handler tagged with
			// STUDENT_COURSE.
			conn = new WebConnection(this, handler, data, WebThread.STUDENT_COURSE);
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 描述：初始化进度提示框 ProgressDialog
	 * 
	 * @param progressDialog
	 */
	public void initProgressDialog(ProgressDialog progressDialog) {
		// Makes the dialog window 70% opaque and fully dims what lies behind it, then shows it at
		// the end, so callers only need to construct the dialog.
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.7f;
		lp.dimAmount = 1.0f;
		window.setAttributes(lp);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setIcon(R.drawable.progress_spinner);
		progressDialog.setMessage("正在加载");
		progressDialog.setMax(100);
		progressDialog.show();
	}

	/**
	 * 描述：停止线程，解绑服务
	 * 
	 * @See Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Stopping releases the service and drops the handler, so a reply that arrives after the
		// Activity leaves the screen is discarded; onRestart loads again.
		if (conn != null && conn.mIsBinder) {
			conn.stopCurrentThread();
			unbindService(conn);
			conn = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 描述：离开时取消的加载，回来时重新开始
	 */
	@Override
	protected void onRestart() {
		// Only a load cut off by onStop is restarted: its dialog is still showing, so it is closed
		// and loadData runs again with a new handler.
		super.onRestart();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (conn != null && conn.mIsBinder) {
			conn.stopCurrentThread();
			unbindService(conn);
			conn = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@SuppressLint("HandlerLeak")
	/**
	 * 描述：接收来自Service中数据，关闭进度提示框并刷新界面
	 */
	private class MyHandler extends Handler {
		/**
		 * The reference is weak so a queued reply does not keep a finished Activity alive; once it
		 * is cleared, the message is dropped.
		 */
		private final WeakReference<CourseActivity> mActivity;

		public MyHandler(CourseActivity activity) {
			mActivity = new WeakReference<CourseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseActivity activity = mActivity.get();
			if (activity != null) {
				// Any message dismisses the dialog, even one with a different what code.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (msg.what == WebThread.STUDENT_COURSE) {
					// 解绑服务，停止线程
					if (activity.conn != null && activity.conn.mIsBinder) {
						activity.conn.stopCurrentThread();
						activity.unbindService(activity.conn);
						activity.conn = null;
					}
					Bundle data = msg.getData();
					// Tags -9 and -10 produce a toast; any other tag is treated as success and
					// builds the tabs.
					if (data.getInt("tag") == -9) {
						Toast.makeText(activity, "网络连接不可用，请检查网络设置",
								Toast.LENGTH_LONG).show();
					} else if (data.getInt("tag") == -10) {
						Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG)
								.show();
					} else {
						initView();
					}
				}
			}
		}
	}

	/**
	 * 描述：设置监听
	 */
	private void setListener() {
		// 返回键监听事件
		ivTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseActivity.this.finish();
			}
		});
		// 显示菜单监听事件
		imgShowPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new PopMenu is created on each tap of the title icon.
				popMenu = new PopMenu(CourseActivity.this);
				popMenu.addItems(new String[] { "更新", "显示" });
				popMenu.showAsDropDown(v);
				popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popMenu.dismiss();
						switch (position) {
						case 0: {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CourseActivity.this);
							builder.setMessage("更新课程信息将会产生一定流量，确认更新吗？");
							builder.setTitle("提示");
							// 设置确定按钮,并添加按钮事件监听
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											PreferenceDao preferenceDao = new PreferenceDao(
													CourseActivity.this);
											String username = (String) preferenceDao
													.getRecord().get("username");
											CourseDao dao = new CourseDao(
													CourseActivity.this);
											// Clearing this student's courses makes the restarted
											// Activity find an empty table in loadData and
											// download again.
											dao.clearByStudentId(username);
											// 重新加载界面
											CourseActivity.this.finish();
											Intent i = new Intent();
											i.setClass(CourseActivity.this,
													CourseActivity.class);
											CourseActivity.this.startActivity(i);
										}
									});
							// 设置取消按钮，并添加按钮事件监听
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
							break;
						}
						case 1: {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CourseActivity.this);
							builder.setMessage("选择课程显示方式");
							builder.setTitle("提示");
							// 设置确定按钮,并添加按钮事件监听
							builder.setPositiveButton("本周课程",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											Toast.makeText(CourseActivity.this,
													"你已经设置为显示本周课程",
													Toast.LENGTH_SHORT).show();
											CourseActivity.this.finish();
											PreferenceDao dao = new PreferenceDao(
													CourseActivity.this);
											// Show type 2 means this week and 1 means all courses;
											// it is stored through PreferenceDao before the new
											// instance is started.
											dao.insertShowType(2);
											Intent i = new Intent();
											i.setClass(CourseActivity.this,
													CourseActivity.class);
											CourseActivity.this.startActivity(i);
										}
									});
							// 设置取消按钮，并添加按钮事件监听
							builder.setNegativeButton("全部课程",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											Toast.makeText(CourseActivity.this,
													"你已设置为显示全部课程",
													Toast.LENGTH_SHORT).show();
											CourseActivity.this.finish();
											PreferenceDao dao = new PreferenceDao(
													CourseActivity.this);
											dao.insertShowType(1);
											Intent i = new Intent();
											i.setClass(CourseActivity.this,
													CourseActivity.class);
											CourseActivity.this.startActivity(i);
										}
									});
							builder.create().show();
							break;
						}
						default:
							break;
						}
					}
				});
			}
		});

		// RadioButton选中事件监听
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				rg.check(checkedId);
				// Tab ids equal their indices (set in initView), so checkedId doubles as child
				// index and page number. The animation runs from the last stored left offset to
				// the chosen tab's left edge, and setFillAfter keeps the indicator there.
				TranslateAnimation animation = new TranslateAnimation(
						currentIndicatorLeft, ((RadioButton) rg
								.getChildAt(checkedId)).getLeft(), 0f, 0f);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(300);
				animation.setFillAfter(true);
				// 执行位移动画
				iv_indicator.startAnimation(animation);
				currentIndicatorLeft = ((RadioButton) rg.getChildAt(checkedId))
						.getLeft(); // 更新当前横线左边距
				vp.setCurrentItem(checkedId); // ViewPager 跟随一起 切换

				// 滚动导航栏，使选中项左边保留一项的位置
				int x = (checkedId > 0) ? ((RadioButton) rg
						.getChildAt(checkedId)).getLeft() : 0;
				// The scroll target is the chosen tab's left edge minus one tab width. With 270 px
				// tabs, choosing tab 3 gives 810 - 270 = 540, keeping tab 2 visible at the left;
				// tab 0 gives -270.
				x -= ((RadioButton) rg.getChildAt(1)).getLeft();
				tsv.smoothScrollTo(x, 0);
			}
		});

		// ViewPager切换页面监听
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Swiping clicks the matching radio button, which runs onCheckedChanged to move the
			// indicator and scroll the bar; its setCurrentItem then targets the page already
			// shown.
			@Override
			public void onPageSelected(int position) {
				// ViewPager 切换页面时改变指示器位置
				if (rg != null)
					rg.getChildAt(position).performClick();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 描述：初始化，其中包含setListener()
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 最多显示4列，标题数少于4时按标题数平分
		cardinality = 4;
		if (tabTitle.length < 4) {
			cardinality = tabTitle.length;
		}
		// With seven titles, cardinality stays 4, so on a 1080 px wide screen each tab and the
		// indicator are 270 px wide.
		currentNavItemWidth = dm.widthPixels / cardinality; // 默认分为4等份
		// 设置指示器宽度
		ViewGroup.LayoutParams param = iv_indicator.getLayoutParams();
		param.width = currentNavItemWidth;
		iv_indicator.setLayoutParams(param);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Old buttons are removed because initView can run more than once, for example after a web
		// reply and again after onRestart reloads.
		rg.removeAllViews();
		// 添加RadioButton
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.nav_rg_item, null);
			rb.setLayoutParams(new LinearLayout.LayoutParams(
					currentNavItemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			// The id equals the index; the check listener and onPageSelected rely on this.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rg.addView(rb);
		}
		TabFragmentPagerAdapter pagerAdapter = new TabFragmentPagerAdapter(
				super.getSupportFragmentManager());

		vp.setAdapter(pagerAdapter);
		// 设置导航栏参数
		tsv.setParams(rl, iv_nav_left, iv_nav_right, this);
		// 第一项时，左按钮GONE
		iv_nav_left.setVisibility(View.GONE);
		// 当总体以四平分时，右按钮为Gone
		if (tabTitle.length <= 4) {
			// With the seven titles here this branch is skipped, and the right arrow stays
			// visible.
			iv_nav_right.setVisibility(View.GONE);
		}
		// Listeners are attached only after the buttons and adapter exist, since they read rg
		// children and drive vp.
		setListener();
	}

	/**
	 * 描述：查找组件控件
	 */
	private void findView() {
		rl = (RelativeLayout) findViewById(R.id.rl_nav);
		tsv = (TabHorizontalScrollView) findViewById(R.id.sv_nav);
		rg = (RadioGroup) findViewById(R.id.rg_nav);
		iv_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		vp = (ViewPager) findViewById(R.id.vp);
		// 标题栏中组件
		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		imgShowPopup = (ImageView) findViewById(R.id.imgShowPopup);
	}

	class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// 每个Fragment被调用时到这里查找
		@Override
		public Fragment getItem(int position) {
			// A new CommonCourseFragment is made per position and told its tab index, 0 to 6,
			// through the SELECT argument; FragmentPagerAdapter calls getItem only when it holds
			// no fragment for that position.
			Fragment fg = new CommonCourseFragment();
			Bundle args = new Bundle();
			args.putInt("SELECT", position);
			fg.setArguments(args);
			return fg;
		}

		@Override
		public int getCount() {
			return tabTitle != null ? tabTitle.length : 0;
		}
	}
}
