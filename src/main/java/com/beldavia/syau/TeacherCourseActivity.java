/*
 * Shows a teacher's course schedule as seven swipeable day pages under a scrollable tab strip. On
 * creation it reads the stored user name and checks the local course and course-time tables. It
 * then either builds the tabs at once or binds WebService to fetch courses, and MyHandler builds
 * the tabs when the reply arrives. The radio-button tabs and the ViewPager share indices 0–6, so
 * selecting either one drives the other and slides the indicator. The popup menu either wipes
 * local data or stores a display type, then starts a fresh instance so loadData runs again.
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

import com.beldavia.courseviewpager.TabHorizontalScrollView;
import com.beldavia.courseviewpager.TeacherCommnCourseFragment;
import com.beldavia.dao.CourseDao;
import com.beldavia.dao.CourseTimeDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.TeacherStudentDao;

import java.lang.ref.WeakReference;
import java.util.List;

import zh.autism.bean.CourseBean;
import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

/**
 * pd, conn and handler are the state shared between the request path, MyHandler and the lifecycle
 * callbacks; the view fields are filled by findView before anything else reads them.
 */
public class TeacherCourseActivity extends FragmentActivity {
    private RadioGroup rg;
    private ImageView iv_indicator;
    private ImageView iv_nav_left;
    private ImageView iv_nav_right;
    private ViewPager vp;
    private RelativeLayout rl;
    private TabHorizontalScrollView tsv;
    private ImageView imgShowPopup;
    private ImageView ivTitleBack;
    /**
     * Taken from the "username" entry of the PreferenceDao record; it is used both to query the
     * local courses and to clear them on update.
     */
    private String username;
    //每个导航条目的初始偏移距离
    private int currentIndicatorLeft = 0;
    /**
     * Screen width divided by cardinality; every tab button and the indicator get this width, so a
     * button's left edge is its index times this value.
     */
    private int currentNavItemWidth;
    private PopMenu popMenu;
    public ProgressDialog pd;// 进度条
    /**
     * Created anew in each loadData, because onStop and onDestroy set it to null.
     */
    private Handler handler;
    /**
     * The current binding to WebService; at most one is held, since a new request unbinds the old
     * one first.
     */
    private WebConnection conn;
    //要显示的标签
    private static String[] tabTitle = new String[]{"一","二","三","四","五","六","日"};
    //导航项数量
    private int cardinality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in force when the layout is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout can
        // only be installed with setFeatureInt after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_teacher_course);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_teacher_course_title);
        // findView must run first because initView, possibly called from loadData, uses the found
        // views.
        findView();
        loadData();
    }

    //加载数据
    private void loadData(){
        handler = new MyHandler(this);
        //准备数据
        PreferenceDao userDao = new PreferenceDao(this);
        username = (String) userDao.getRecord().get("username");
        CourseDao courseDao = new CourseDao(this);
        List<CourseBean> beans = courseDao.findByStudentId(username);
        //行号检查
        CourseTimeDao courseTimeDao = new CourseTimeDao(this);
        //清除时间
        courseTimeDao.clear();
        courseTimeDao.update();
        //此处只检测行数目
        List<String> list = courseTimeDao.findAll();
        // An empty course list or an empty time table each force a web fetch; tabs are built from
        // local data only when both have rows.
        if(beans.size() == 0 || list.size() == 0){
            getCourseFromWeb();
        }else {
            //初始化
            initView();
        }
    }

    //从网络获取课程数据
    private void getCourseFromWeb() {
        // Without a logged-in id the login page is opened with pageIndex 2 and no request is sent,
        // so this activity keeps no tabs.
        if(MainActivity.userId == null){
            Intent i = new Intent();
            i.putExtra("pageIndex",2);
            i.setClass(TeacherCourseActivity.this,LoginActivity.class);
            startActivity(i);
        }else{
            // A dialog that is already showing is reused; otherwise a new one is created and shown
            // by initProgressDialog.
            if (pd == null || pd.isShowing() == false) {
                pd = new ProgressDialog(TeacherCourseActivity.this);
                initProgressDialog(pd);
            }
            // Any earlier request is stopped and unbound before a new connection is made, so
            // replies from an old request are not mixed with the new one.
            if (conn != null) {
                conn.stopCurrentThread();
                unbindService(conn);
                conn = null;
            }
            Intent intent = new Intent();
            intent.setClass(TeacherCourseActivity.this, WebService.class);
            Bundle data = new Bundle();
            data.putString("userId", MainActivity.userId);
            // TEACHER_COURSE is the request code. MyHandler acts only on messages with that what.
            conn = new WebConnection(this, handler, data, WebThread.TEACHER_COURSE);
            // BIND_AUTO_CREATE creates the service if it is not running; the reply comes back
            // through handler to MyHandler.
            bindService(intent, conn, BIND_AUTO_CREATE);
        }
    }
    /**
     * 初始化进度对话框
     *
     * @param progressDialog 需要初始化的进度对话框
     */
    public void initProgressDialog(ProgressDialog progressDialog) {
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Alpha 0.7 makes the dialog window partly transparent, and dimAmount 1.0 fully darkens
        // the screen behind it.
        layoutParams.alpha = 0.7f;
        layoutParams.dimAmount = 1.0f;
        window.setAttributes(layoutParams);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The no-title feature has to be requested before show, which is where the dialog builds
        // its content.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIcon(R.drawable.progress_spinner);
        progressDialog.setMessage("正在加载");
        // The maximum only matters for a horizontal bar; the spinner style is indeterminate.
        progressDialog.setMax(100);
        progressDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the binding and any running request when the page leaves the screen. After this
        // the handler is null until onRestart loads again.
        if (conn != null && WebConnection.mIsBinder) {
            conn.stopCurrentThread();
            unbindService(conn);
            conn = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    //离开时取消的加载，回来时重新开始
    @Override
    protected void onRestart() {
        super.onRestart();
        // A dialog still showing means a web load was cut off by onStop, so the load is restarted;
        // loadData also recreates the handler.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the release done in onStop; when onStop already ran, conn and handler are null
        // and nothing happens here.
        if (conn != null && WebConnection.mIsBinder) {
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
     * 初始化数据
     */
    @SuppressLint("InflateParams")
    private void initView() {
        //计算导航条目宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //最多显示4项，当项数小于4项时，将项数作为除数
        cardinality = 4;
        if(tabTitle.length < 4){
            cardinality = tabTitle.length;
        }
        currentNavItemWidth = dm.widthPixels/cardinality;

        //设置iv_indicator的宽度
        ViewGroup.LayoutParams param = iv_indicator.getLayoutParams();
        param.width = currentNavItemWidth;
        iv_indicator.setLayoutParams(param);

        //获取布局填充器
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Old buttons are removed first so that a second call, for example after a web reply, does
        // not add the seven tabs twice.
        rg.removeAllViews();
        RadioButton rb;
        //创建导航项
        for(int i = 0;i<tabTitle.length;i++){
            // Inflating with a null parent drops layout params from the item layout, so they are
            // set explicitly on the next line.
            rb = (RadioButton) inflater.inflate(R.layout.nav_rg_item, null);
            rb.setLayoutParams(new LinearLayout.LayoutParams(currentNavItemWidth,ViewGroup.LayoutParams.MATCH_PARENT));
            // The id equals the index, which lets the check listener use checkedId as both the
            // child index and the page number.
            rb.setId(i);
            rb.setText(tabTitle[i]);
            rg.addView(rb);
        }

        //获取ViewPager适配器
        TabFragmentPagerAdapter pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(pagerAdapter);
        tsv.setParams(rl,iv_nav_left,iv_nav_right,this);

        //初始化时隐藏左箭头
        iv_nav_left.setVisibility(View.GONE);
        // The right arrow is hidden only when every tab fits on screen; with seven titles and four
        // visible it stays shown.
        if(tabTitle.length <= 4){
            iv_nav_right.setVisibility(View.GONE);
        }
        // Listeners are attached only after the buttons exist, because the check listener reads
        // rg's children by index.
        setListener();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // 返回键
        ivTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgShowPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new PopMenu is built on each click, so popMenu always refers to the one
                // currently shown.
                popMenu = new PopMenu(TeacherCourseActivity.this);
                popMenu.addItems(new String[]{"更新","显示"});
                popMenu.showAsDropDown(v);
                popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popMenu.dismiss();
                        switch (position){
                            case 0:
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(TeacherCourseActivity.this);
                                builder1.setMessage("更新课程信息将会产生一定流量，确认更新吗？");
                                builder1.setTitle("提示");
                                builder1.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //更新数据，先清空数据库，再重新查询
                                        CourseDao dao = new CourseDao(TeacherCourseActivity.this);
                                        // With this user's courses deleted, the restarted activity
                                        // finds an empty list in loadData and fetches from the
                                        // web.
                                        dao.clearByStudentId(username);
                                        TeacherStudentDao teacherStudentDao = new TeacherStudentDao(TeacherCourseActivity.this);
                                        teacherStudentDao.clear();
                                        // finish ends this instance while startActivity opens a
                                        // fresh one, which runs onCreate and loadData again.
                                        TeacherCourseActivity.this.finish();
                                        Intent i = new Intent();
                                        i.setClass(TeacherCourseActivity.this, TeacherCourseActivity.class);
                                        startActivity(i);
                                    }
                                });
                                builder1.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder1.create().show();
                                break;
                            case 1:
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(TeacherCourseActivity.this);
                                builder2.setMessage("选择课程显示方式");
                                builder2.setTitle("提示");
                                builder2.setPositiveButton("本周课程", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Toast.makeText(TeacherCourseActivity.this,"你已经设置为显示本周课程",Toast.LENGTH_SHORT).show();
                                        //重建更新课程页面
                                        TeacherCourseActivity.this.finish();
                                        PreferenceDao preferenceDao = new PreferenceDao(TeacherCourseActivity.this);
                                        // Show type 2 stands for this week's courses and 1, set in
                                        // the other button, for all courses; the new instance's
                                        // pages read the stored setting.
                                        preferenceDao.insertShowType(2);
                                        Intent i = new Intent();
                                        i.setClass(TeacherCourseActivity.this, TeacherCourseActivity.class);
                                        startActivity(i);
                                    }
                                });
                                builder2.setNegativeButton("全部课程",new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Toast.makeText(TeacherCourseActivity.this,"你已设置为显示全部课程",Toast.LENGTH_SHORT).show();
                                        //重建更新课程页面
                                        TeacherCourseActivity.this.finish();
                                        PreferenceDao preferenceDao = new PreferenceDao(TeacherCourseActivity.this);
                                        preferenceDao.insertShowType(1);
                                        Intent i = new Intent();
                                        i.setClass(TeacherCourseActivity.this, TeacherCourseActivity.class);
                                        startActivity(i);
                                    }
                                });
                                builder2.create().show();
                                break;
                        }
                    }
                });
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rg.check(checkedId);
                //为动画设置参数
                TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
                        ((RadioButton)rg.getChildAt(checkedId)).getLeft(), 0F, 0F);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(300);
                // fillAfter keeps the indicator drawn at the end spot, since the animation itself
                // does not move the view.
                animation.setFillAfter(true);

                //执行动画
                iv_indicator.startAnimation(animation);
                //更新当前的位置
                currentIndicatorLeft = ((RadioButton)rg.getChildAt(checkedId)).getLeft();
                vp.setCurrentItem(checkedId);
                //当滑动选项时，使导航条自动滚动
                int current = 0 ;
                if(checkedId > 0){
                    current = rg.getChildAt(checkedId).getLeft();
                }
                //减去第二项的左边距，使选中项左侧保留一项
                current -= rg.getChildAt(1).getLeft();
                tsv.smoothScrollTo(current, 0);
            }
        });

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //维护ViewPager和RadioGroup之间的一致性
                if(rg != null){
                    ((RadioButton)rg.getChildAt(position)).performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void findView() {
        rl = (RelativeLayout)findViewById(R.id.rl_nav);
        tsv = (TabHorizontalScrollView)findViewById(R.id.sv_nav);
        rg = (RadioGroup) findViewById(R.id.rg_nav);
        iv_indicator = (ImageView)findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView)findViewById(R.id.iv_nav_left);
        iv_nav_right = (ImageView)findViewById(R.id.iv_nav_right);
        vp = (ViewPager)findViewById(R.id.vp);
        ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
        imgShowPopup = (ImageView)findViewById(R.id.imgShowPopup);
    }

    class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions that have no fragment in the
            // manager yet, so each day fragment is created once per adapter.
            Fragment fg = new TeacherCommnCourseFragment();
            Bundle args = new Bundle();
            // SELECT is the page index, from 0 for 一 to 6 for 日.
            args.putInt("SELECT",position);
            fg.setArguments(args);
            return fg;
        }

        @Override
        public int getCount() {
            return tabTitle != null? tabTitle.length:0;
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * The activity is held weakly so a queued message does not keep a finished activity in
         * memory.
         */
        private final WeakReference<TeacherCourseActivity> mActivity;
        public MyHandler(TeacherCourseActivity activity) {
            mActivity = new WeakReference<TeacherCourseActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            TeacherCourseActivity activity = mActivity.get();
            if (activity != null) {
                // The progress dialog is dismissed for any message, before the what code is
                // checked.
                if (pd != null && pd.isShowing()== true) {
                    pd.dismiss();
                }
                if(msg.what == WebThread.TEACHER_COURSE){
                    // The binding is released once the reply is in, so a later getCourseFromWeb
                    // starts from no connection.
                    if (activity.conn != null && WebConnection.mIsBinder) {
                        activity.conn.stopCurrentThread();
                        activity.unbindService(activity.conn);
                        activity.conn = null;
                    }
                    // A tag of -9 reports no network and -10 a network error; any other value
                    // counts as success.
                    int tag = msg.getData().getInt("tag");
                    if (tag == -9) {
                        Toast.makeText(activity, "网络连接不可用，请检查网络设置",
                                Toast.LENGTH_LONG).show();
                    } else if (tag == -10) {
                        Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
                    } else {
                        // On success the tabs are built, and the day fragments are then created by
                        // the pager adapter.
                        initView();
                    }
                }
            }
        }
    }
}
