/*
 * Shows the notice screen: a ListView whose header holds a weather line and an auto-rotating
 * five-page image pager, followed by rows built from stored system notices and, when a username is
 * saved, that user's notices. initFragment builds the views once per cached root view. onStart
 * reloads the rows from the DAOs and starts a scheduled task that advances the pager every four
 * seconds; onStop shuts that task down. The startup network status and pull-to-refresh results
 * arrive on mHandler as SYSTEM_INFORM messages, which reload the rows, while pager ticks reach the
 * same handler with any other what. currentItem is shared between the scheduler thread and the UI
 * thread.
 */
package com.githang.navigatordemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.PictureFileDao;
import com.beldavia.dao.PictureInfoDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.SystemInfoDao;
import com.beldavia.dao.UserInfoDao;
import com.beldavia.syau.DetailMessageActivity;
import com.beldavia.syau.MainActivity;
import com.beldavia.syau.MyWebViewActivity;
import com.beldavia.syau.R;
import com.beldavia.syau.RefreshableView;
import com.beldavia.syau.WellcomeActivity;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

import zh.autism.bean.InfoBean;
import zh.autism.bean.PictureBean;
import zh.autism.bean.UserInfoBean;
import zh.autism.bean.WeatherBean;
import zh.autism.web_service.IClient;
import zh.autism.web_service.WebBinder;
import zh.autism.web_service.WebThread;

/**
 * 通知信息界面
 */
@SuppressWarnings("deprecation")
public class MessageFragment extends BaseFragment {

    private View rootView;

    private MainActivity mainActivity;

    private RefreshableView refreshableView;

    private ListView lvMessage;

    private ProgressBar progressBar;

    /**
     * Receives both SYSTEM_INFORM status messages and the scroll ticks from ScrollTask. It is
     * created in initFragment, so it stays null until the first view is built.
     */
    private Handler mHandler;

    private TextView tvCurrentWeather;

    private TextView tvResponse;

    private String username;

    /**
     * Created anew in each onStart and shut down in onStop, so onStop relies on onStart having run
     * first.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private TextView tv_title;

    private ViewPager viewPager;
    // 图片集合
    private List<ImageView> imageViews;
    // 图片标题
    private String[] titles;
    // 图片资源
    private Drawable[] drawables;

    /**
     * Picture records the image click handler uses to find each page's link; record i belongs to
     * page i.
     */
    private List<PictureBean> pictureBeans;

    /**
     * Index of the page shown or about to be shown. ScrollTask writes it on the scheduler thread
     * and MyPageChangeListener writes it on the UI thread.
     */
    private int currentItem = 0;

    /**
     * Rows behind the SimpleAdapter, each a map with title and time. The item click handler reads
     * them by row position minus the header.
     */
    private List<Map<String, Object>> list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view and its setup are kept across view recreation, so initFragment runs
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, null, false);
            initFragment();
        }

        // A cached view can still be attached to the previous container, and a view that has a
        // parent cannot be added to another one, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        scheduledExecutorService.shutdown();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 加载数据
        SystemInfoDao systemInfoDao = new SystemInfoDao(mainActivity);
        // Rows are reloaded from the database on every start, so data written while the fragment
        // was stopped appears when it returns.
        List<InfoBean> systemInfoBeans = systemInfoDao.findAll();
        List<UserInfoBean> userInfoBeans = null;
        if (username != null) {
            UserInfoDao userInfoDao = new UserInfoDao(mainActivity);
            userInfoBeans = userInfoDao.findByUserId(username);
        }
        setListView(systemInfoBeans, userInfoBeans);

        // 开始自动轮播
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 1 second and then one every 4 seconds; each tick moves to the
        // next page through ScrollTask and mHandler.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
                TimeUnit.SECONDS);
    }

    @SuppressLint("InflateParams")
    private void initFragment() {

        // A saved login record supplies username. Without one, username stays null and only system
        // notices are listed.
        PreferenceDao preferenceDao = new PreferenceDao(mainActivity);
        Map<String, Object> record = preferenceDao.getRecord();
        if (record != null) {
            username = (String) record.get("username");
        }

        refreshableView = (RefreshableView) rootView
                .findViewById(R.id.refreshable_view);
        lvMessage = (ListView) rootView.findViewById(R.id.lvMessage);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        tvResponse = (TextView) rootView.findViewById(R.id.tvResponse);

        mHandler = new MyHandler(mainActivity);

        // 设置ListView的头部
        RelativeLayout llHeaderView = (RelativeLayout) LayoutInflater
                .from(mainActivity).inflate(R.layout.header_fragment_inform,
                        null);
        // The header takes row position 0, so data rows start at position 1.
        lvMessage.addHeaderView(llHeaderView);

        tvCurrentWeather = (TextView) llHeaderView
                .findViewById(R.id.tvCurrentWeather);
        // 当前轮播的图片标题显示在这
        tv_title = (TextView) llHeaderView.findViewById(R.id.tv_title);
        viewPager = (ViewPager) llHeaderView.findViewById(R.id.vp);

        // 配置轮播图片
        PictureInfoDao pictureInfoDao = new PictureInfoDao(mainActivity);
        pictureBeans = pictureInfoDao.findAll();
        drawables = new Drawable[5];
        // Stored pictures are used only when exactly five records exist; any other count falls
        // back to the five bundled images. A record whose bytes are missing or empty leaves its
        // slot null, so that page shows no image.
        if (pictureBeans.size() == 5) {
            PictureFileDao pictureFileDao = new PictureFileDao(mainActivity);
            for (int i = 0; i < 5; i++) {
                String name = pictureBeans.get(i).getFileName();
                byte[] pictureInfo = pictureFileDao.getPicture(name);
                if (pictureInfo != null && pictureInfo.length != 0) {
                    ByteArrayInputStream is = null;
                    try {
                        is = new ByteArrayInputStream(pictureInfo);
                    } catch (Exception e) {
                    }
                    Drawable drawable = Drawable.createFromStream(is, "png");
                    drawables[i] = drawable;
                }
            }
        } else {
            int[] imageResIds = { R.drawable.main1, R.drawable.main2, R.drawable.main3,
                    R.drawable.main4, R.drawable.main5 };
            for (int i = 0; i < drawables.length; i++) {
                drawables[i] = getResources().getDrawable(imageResIds[i]);
            }
        }
        // titles has one entry per page and is indexed by page position in onPageSelected.
        titles = new String[drawables.length];
        titles[0] = "";
        titles[1] = "";
        titles[2] = "";
        titles[3] = "";
        titles[4] = "";

        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < drawables.length; i++) {
            final ImageView imageView = new ImageView(mainActivity);
            imageView.setImageDrawable(drawables[i]);
            // The tag carries the page index so the click handler can find that page's picture
            // record.
            imageView.setTag(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    // When the bundled images are shown, pictureBeans can hold any other number of
                    // records, so the index is checked before it is used.
                    if (pictureBeans != null && pictureBeans.size() > index) {
                        PictureBean bean = pictureBeans.get(index);
                        if (bean != null) {
                            String link = bean.getFileLink();
                            // A link opens in MyWebViewActivity only when it is present and is not
                            // the literal text null.
                            if (link != null && !"null".equals(link)) {
                                Intent intent = new Intent();
                                intent.putExtra("url", link);
                                intent.setClass(mainActivity,
                                        MyWebViewActivity.class);
                                mainActivity.startActivity(intent);
                            }
                        }
                    }
                }
            });
            imageViews.add(imageView);
        }

        tv_title.setText(titles[0]);
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        // 设置一个监听器，当ListView被拉后且手指抬起时执行更新操作
        refreshableView.setOnRefreshListener(
                new RefreshableView.PullToRefreshListener() {
                    @Override
                    public void onRefresh() {
                        updateMessage();
                        // finishRefreshing runs as soon as updateMessage returns. The rows are
                        // rebuilt later, when the handler receives the SYSTEM_INFORM result.
                        refreshableView.finishRefreshing();
                    }
                }, 0);
        // 设置ListView的点击事件
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 位置0是头部视图
                if (position < 1) {
                    return;
                }
                // Subtracting one undoes the header offset: clicking position 3 opens list.get(2).
                Map<String, Object> map = list.get(position - 1);
                String title = (String) map.get("title");
                String time = (String) map.get("time");

                Intent intent = new Intent();
                intent.putExtra("userid", username);
                intent.putExtra("title", title);
                intent.putExtra("time", time);
                intent.setClass(mainActivity, DetailMessageActivity.class);
                startActivity(intent);
            }
        });

        // 新建一个任务，等待网络检查结束后把结果交给Handler
        if (WellcomeActivity.prepared == 0) {
            // prepared equal to 0 means the startup check has not reported yet. The spinner is
            // shown only when there are no stored notices to display in the meantime.
            SystemInfoDao dao = new SystemInfoDao(mainActivity);
            List<InfoBean> infoBeans = dao.findAll();
            if (infoBeans.size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // The timer thread waits until it can take WellcomeActivity.lock and then
                    // forwards the status. If prepared is still 0 at that point, nothing is sent.
                    synchronized (WellcomeActivity.lock) {
                        sendPrepared();
                    }
                }
            };
            timer.schedule(task, 0);

        } else if (WellcomeActivity.prepared == -9) {
            // These values already hold a final status, so the toast is shown directly without
            // going through the handler.
            Toast.makeText(mainActivity, "网络连接不可用，请检查网络设置",
                    Toast.LENGTH_LONG).show();

        } else if (WellcomeActivity.prepared == -10) {
            Toast.makeText(mainActivity, "网络异常", Toast.LENGTH_LONG).show();
        }

    }

    public void sendPrepared() {
        // Sends only once prepared has left 0; the status value travels in the bundle under the
        // key tag.
        if (WellcomeActivity.prepared != 0) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("tag", WellcomeActivity.prepared);
            msg.setData(data);
            // MyHandler treats SYSTEM_INFORM as a status result; the web request in updateMessage
            // uses the same code.
            msg.what = WebThread.SYSTEM_INFORM;
            mHandler.sendMessage(msg);
        }

    }

    // 更新信息
    public void updateMessage() {
        // Builds a new HTTP client for each refresh. It uses a thread-safe connection manager
        // capped at 20 connections in total and registers plain http on port 80 and https on port
        // 443.
        BasicHttpParams httpParams = new BasicHttpParams();
        httpParams.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 20);
        SchemeRegistry schreg = new SchemeRegistry();
        schreg.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schreg.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
                httpParams, schreg);
        DefaultHttpClient client = new DefaultHttpClient(connManager,
                httpParams);
        // WebThread is given mHandler, which was created on the UI thread in initFragment, so its
        // reply is handled by MyHandler on that thread.
        IClient iclient = new WebBinder(client);
        WebThread webThread = new WebThread(mainActivity, iclient, mHandler,
                new Bundle(), WebThread.SYSTEM_INFORM);
        webThread.getSystemInformService(MainActivity.userId);

    }

    /**
     * 设置ListView的值
     */
    private void setListView(List<InfoBean> systemInfoBeans,
            List<UserInfoBean> userInfoBeans) {
        // An empty or missing system list returns early. The previous adapter, the list field and
        // the weather line stay unchanged, even when user notices exist.
        if (systemInfoBeans == null || systemInfoBeans.size() == 0) {
            return;
        }
        list = new ArrayList<Map<String, Object>>();
        // Both loops walk backwards, so the last record of each list is shown first, and all
        // system notices come before user notices. Example: system [A, B] and user [C] give rows
        // B, A, C.
        for (int i = systemInfoBeans.size() - 1; i >= 0; i--) {
            InfoBean systemInfoBean = systemInfoBeans.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            // 题目/标题
            map.put("title", systemInfoBean.getTitle());
            // 通知时间
            map.put("time", systemInfoBean.getTime());
            list.add(map);
        }
        if (userInfoBeans != null && userInfoBeans.size() != 0) {
            for (int i = userInfoBeans.size() - 1; i >= 0; i--) {
                UserInfoBean userInfoBean = userInfoBeans.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // 题目/标题
                map.put("title", userInfoBean.getTitle());
                // 通知时间
                map.put("time", userInfoBean.getTime());
                list.add(map);
            }
        }

        String[] from = { "title", "time" };
        SimpleAdapter adapter = new SimpleAdapter(mainActivity, list,
                R.layout.list_item_info, from,
                new int[] { R.id.tvTitle, R.id.tvTime });

        lvMessage.setAdapter(adapter);
        // The weather line is refreshed only on this path, so it is set only when system notices
        // exist.
        setWeatherView();
    }

    private void setWeatherView() {
        PreferenceDao dao = new PreferenceDao(mainActivity);
        WeatherBean weatherBean = dao.getWeather();
        // Nothing is written when the stored date is null or empty. Otherwise the text reads date,
        // week, high~low and info, separated by one or two spaces.
        if (weatherBean.getDate() != null
                && !"".equals(weatherBean.getDate())) {
            StringBuilder str = new StringBuilder("");
            str.append(weatherBean.getDate()).append(" ")
                    .append(weatherBean.getWeek()).append("  ")
                    .append(weatherBean.getTempHigh()).append("~")
                    .append(weatherBean.getTempLow()).append("  ")
                    .append(weatherBean.getInfo());
            tvCurrentWeather.setText(str.toString());
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * The activity is held through a weak reference; once it has been collected, incoming
         * messages are ignored.
         */
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == WebThread.SYSTEM_INFORM) {

                    Bundle data = msg.getData();
                    int tag = data.getInt("tag");

                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Status -9, -10 and -8 only show a toast. Any other value is treated as
                    // success, and the rows are reloaded from the database.
                    if (tag == -9) {
                        Toast.makeText(activity, "网络连接不可用，请检查网络设置",
                                Toast.LENGTH_LONG).show();

                    } else if (tag == -10) {
                        Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG)
                                .show();
                    } else if (tag == -8) {
                        Toast.makeText(activity, "没有新消息", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        SystemInfoDao systemInfoDao = new SystemInfoDao(
                                mainActivity);
                        List<InfoBean> systemInfoBeans = systemInfoDao
                                .findAll();

                        List<UserInfoBean> userInfoBeans = null;
                        if (username != null) {
                            UserInfoDao userInfoDao = new UserInfoDao(
                                    mainActivity);
                            userInfoBeans = userInfoDao.findByUserId(username);

                        }

                        // With no system notices, the empty-state text is shown instead and the
                        // list keeps its earlier adapter.
                        if (systemInfoBeans == null
                                || systemInfoBeans.size() == 0) {
                            tvResponse.setVisibility(View.VISIBLE);
                            tvResponse.setText("暂时没有消息");
                        } else {
                            setListView(systemInfoBeans, userInfoBeans);
                        }

                        // Setting this to 10 moves prepared off 0, so later sendPrepared() calls and later
                        // initFragment runs no longer wait for the check.
                        WellcomeActivity.prepared = 10;
                    }

                } else {
                    // Any other what, such as the empty message from ScrollTask, moves the pager
                    // to currentItem on the UI thread.
                    viewPager.setCurrentItem(currentItem);
                }
            }
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeping currentItem in step with manual swipes makes the next automatic tick
            // continue from the page the user chose.
            currentItem = position;
            tv_title.setText(titles[position]);
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always 5, since drawables is created with five slots. imageViews holds one view per
            // slot, so every position is valid.
            return drawables.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // matches a page to its view.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread. The next index wraps with modulo, so with five pages
            // index 4 goes to 0.
            synchronized (viewPager) {
                currentItem = (currentItem + 1) % imageViews.size();
                // obtainMessage() leaves what at 0 and carries no data. The handler treats any
                // what other than SYSTEM_INFORM as a page change, so the page switch itself
                // happens on the UI thread.
                mHandler.obtainMessage().sendToTarget();
            }
        }

    }
}
