/*
 * Shows one message found in SystemInfoDao by the "title" and "time" extras, in one of two modes.
 * Content holding "_Href_" becomes a header plus rows in lvMessage. Any other content goes into
 * the scroll view as plain text, with an optional list of downloadable links. When a "userid"
 * extra is given, the matching UserInfoDao record is shown in scroll mode, and a read mark is sent
 * on a timer thread. Downloads run through DownLoader and MyHandler, and downloadFileName links
 * the clicked row to the file openWordFile opens.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.SystemInfoDao;
import com.beldavia.dao.UserInfoDao;
import com.beldavia.download.DownLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zh.autism.bean.InfoBean;
import zh.autism.bean.UserInfoBean;
import zh.autism.web_service.TeacherSendInfoSerivce;

/**
 * 显示消息内容activity
 * 
 */
public class DetailMessageActivity extends Activity {
	private ListView lvLink, lvMessage;
	private ImageView ivTitleBack;
	private TextView tvInfoTitle, tvInfoTime, tvInfoContent;
	private LinearLayout layoutLink;
	private ProgressDialog pd;
	private Handler mHandler;
	private String downloadFileName; // 点击下载的文件名
	private View scrollView;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		setContentView(R.layout.activity_detail_inform);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_detail_message_title);

		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		tvInfoTitle = (TextView) findViewById(R.id.tvInfoTitle);
		tvInfoTime = (TextView) findViewById(R.id.tvInfoTime);
		tvInfoContent = (TextView) findViewById(R.id.tvInfoContent);
		lvMessage = (ListView) findViewById(R.id.lvMessage);
		scrollView = findViewById(R.id.scrollView);
		lvLink = (ListView) findViewById(R.id.lvLink);
		// Both link views are first taken from the activity layout; when the message has links,
		// they are replaced by views from a newly inflated list_view_link.
		layoutLink = (LinearLayout) findViewById(R.id.layoutLink);

		Intent i = getIntent();
		String userId = i.getStringExtra("userid");
		String title = i.getStringExtra("title");
		String time = i.getStringExtra("time");
		SystemInfoDao dao = new SystemInfoDao(this);
		InfoBean bean = dao.findByTitleAndTime(title, time);
		//如果SystemInfoDao读出了信息
		if (bean != null) {
			String content = bean.getContent();
			//判断是否含有指定头信息，如果有则显示消息列表样式
			if (content != null && content.contains("_Href_")) {
				scrollView.setVisibility(View.GONE);
				lvMessage.setVisibility(View.VISIBLE);
				setLvMessage(bean);
			} else {
				scrollView.setVisibility(View.VISIBLE);
				lvMessage.setVisibility(View.GONE);
				tvInfoTitle.setText(bean.getTitle());
				tvInfoTime.setText(bean.getTime());
				tvInfoContent.setText(content);
				//判断是否有链接，如果没有链接则不显示
				List<String> linkNames = bean.getLinkName();
				if (linkNames != null && linkNames.size() != 0) {
					// 如果链接大于0，则显示界面
					layoutLink = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.list_view_link, null); // 自定义listView的布局文件
					lvLink = (ListView) layoutLink.findViewById(R.id.lvLink);
					LinearLayout containerView = 
							(LinearLayout) findViewById(R.id.containerView);
					setLvLink(bean);
					LinearLayout.LayoutParams params = 
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
					params.setMargins(25, 100, 25, 0); // 设置layoutLink的边距
					layoutLink.setLayoutParams(params);
					// Inserts at child index 3 rather than appending, which needs containerView to
					// hold at least three children already; the margins are in pixels.
					containerView.addView(layoutLink, 3);
				}
			}

		}
		// 传入userid时显示该用户的消息
		if (userId != null) {
			UserInfoDao userInfoDao = new UserInfoDao(this);
			UserInfoBean userInfoBean = userInfoDao.findByUserIdAndTitleAndTime(userId, title, time);
			if (userInfoBean != null) {
				scrollView.setVisibility(View.VISIBLE);
				lvMessage.setVisibility(View.GONE);
				tvInfoTitle.setText(userInfoBean.getTitle());
				tvInfoTime.setText(userInfoBean.getTime());
				tvInfoContent.setText(userInfoBean.getContent());
				// A Timer with zero delay runs SendReadTag on the timer's own thread instead of
				// the UI thread; the anonymous class reads userId and userInfoBean, which are
				// never reassigned.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						new TeacherSendInfoSerivce().SendReadTag(userId, userInfoBean);
					}
				}, 0);// 发送已读标记
			}
		}

		MyListener l = new MyListener();
		ivTitleBack.setOnClickListener(l);
	}

	@SuppressLint("InflateParams")
	private void setLvMessage(final InfoBean bean) {
		// The header with title and time is added before setAdapter, an order that older platform
		// versions require for addHeaderView.
		final LinearLayout headerView = 
				(LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.header_listview_message, null);
		TextView tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
		TextView tvTime = (TextView) headerView.findViewById(R.id.tvTime);
		tvTitle.setText(bean.getTitle());
		tvTime.setText(bean.getTime());
		lvMessage.addHeaderView(headerView);

		// After "_Href_" is removed, the content is split on "_BB_" and each part becomes one row.
		// Without "_BB_", the whole content is one row.
		String content = bean.getContent().replace("_Href_", "");
		final String[] array;
		if (content != null) {
			array = content.split("_BB_");
			MessageWithLinkAdapter adapter = new MessageWithLinkAdapter(this, array);
			lvMessage.setAdapter(adapter);
		}
		
	}

	@SuppressLint("InflateParams")
	private void setLvLink(final InfoBean bean) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<String> names = bean.getLinkName();
		for (String name : names) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			list.add(map);
		}

		String[] from = { "name" };
		int[] to = { R.id.tvName };
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_item_link, from, to);
		lvLink.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lvLink);
		// mHandler需要外部传递进去
		mHandler = new DetailMessageActivity.MyHandler(this);

		lvLink.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// 下载所点击的链接
				String link = bean.getLink().get(position);
				// The link and name lists are read at the same index, so they must be parallel;
				// the name is also the file name that openWordFile later looks for.
				downloadFileName = bean.getLinkName().get(position);
				new DownLoader(link, downloadFileName, mHandler,
						DetailMessageActivity.this);
			}
		});

	}

	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的适配器
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Row heights are measured unconstrained, summed and doubled, then the dividers are added:
		// two 50 px rows with a 1 px divider give 100, then 200, then 201.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		totalHeight *= 2; // 总高度加倍

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 打开Word文件
	 */
	@SuppressLint("ShowToast")
	private void openWordFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The file is looked up in the syau folder of external storage under the last clicked
			// name; unmounted storage or a missing file ends the method without any message.
			String dirPath = 
					Environment.getExternalStorageDirectory().getPath() + "/syau";
			File sdCardDir = new File(dirPath);

			File saveFile = new File(sdCardDir, downloadFileName);

			if (saveFile.exists()) {
				Intent intent = getWordFileIntent(saveFile);
				try {
					this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(
							this,
							"文件已经下载到本地存储，您没有打开此文件的软件，请先下载WPS软件",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 打开Word文档的Intent
	 */
	private Intent getWordFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(file);
		// The MIME type is always application/msword and the data is a file URI, so the chosen
		// viewer gets the path directly.
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	/**
	 * Being static, the handler holds the activity only through the weak reference, and every
	 * message is ignored once it has been collected.
	 */
	private static class MyHandler extends Handler {
		// 弱引用避免内存泄漏
		private final WeakReference<DetailMessageActivity> mActivity;

		public MyHandler(DetailMessageActivity activity) {
			mActivity = new WeakReference<DetailMessageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DetailMessageActivity activity = mActivity.get();
			if (activity != null) {
				// Both failure codes share one branch; the ternary picks the toast text for -9 or
				// -10 and any open dialog is closed.
				if (msg.what == -9 || msg.what == -10) { // 下载失败
					Toast.makeText(activity, msg.what == -9 ? "网络连接不可用，请检查网络设置"
							: "网络连接错误", Toast.LENGTH_LONG).show();
					// 如果在显示就退出
					if (activity.pd != null && activity.pd.isShowing()) {
						activity.pd.dismiss();
					}
				} else if (msg.what == 10) { // 开始下载
					// 创建进度条对话框
					activity.pd = new ProgressDialog(activity);
					activity.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					activity.pd.setTitle("正在下载");
					activity.pd.setMax(100);
					activity.pd.show();
				} else if (msg.what == 20) { // 正在下载附件
					Bundle b = msg.getData();
					int progress = b.getInt("progress");
					// pd must exist from an earlier start message; at progress 100, equal to the
					// maximum, the dialog closes and the file opens.
					activity.pd.setProgress(progress);
					// 显示进度
					if (activity.pd.getMax() == progress) {
						activity.pd.dismiss(); // 取消进度条显示
						activity.openWordFile();
					}
				} else if (msg.what == 30) { // 下载已经完成
					// The finished code opens the file directly and leaves the dialog as it is.
					activity.openWordFile();
				}
			}
		}
	}

	/********* 按钮监听器 *****************************/
	class MyListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivTitleBack:
				finish();
				break;
			}
		}

	}
}
