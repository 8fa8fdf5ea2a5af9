/*
 * Shows one notice found in OfficeInfoDao by the "title" and "time" extras, and when the notice
 * has link names, adds a list of them under the text. Clicking a link starts a DownLoader that
 * reports through MyHandler. The codes -9 and -10 show a toast and close the dialog, 10 opens a
 * progress dialog, 20 moves the bar and opens the file at 100, and 30 opens the file directly.
 * downloadFileName ties the click to openWordFile, which looks the file up on external storage and
 * hands it to a viewer app.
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

import com.beldavia.dao.OfficeInfoDao;
import com.beldavia.download.DownLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zh.autism.bean.InfoBean;

/**
 * 显示通知信息的activity 数据源是OfficeInfoDao
 * 
 */
public class DetailInformActivity extends Activity {
	private ListView lvLink;
	private ImageView ivTitleBack;
	private TextView tvInfoTitle, tvInfoTime, tvInfoContent;
	private LinearLayout layoutLink;
	private OfficeInfoDao dao;
	private ProgressDialog pd;
	private Handler mHandler;
	/**
	 * Written on each link click and read later by openWordFile when a download message arrives; a
	 * second click before completion replaces the name that will be opened.
	 */
	private String downloadFileName; // 点击下载的文件名

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		setContentView(R.layout.activity_detail_inform);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_detail_infrom_title);

		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		tvInfoTitle = (TextView) findViewById(R.id.tvInfoTitle);
		tvInfoTime = (TextView) findViewById(R.id.tvInfoTime);
		tvInfoContent = (TextView) findViewById(R.id.tvInfoContent);

		Intent i = getIntent();
		String title = i.getStringExtra("title");
		String time = i.getStringExtra("time");
		dao = new OfficeInfoDao(this);
		// With no matching bean, the text views keep their layout contents and no link list is
		// built; only the back button is wired.
		InfoBean bean = dao.findByTitleAndTime(title, time);
		if (bean != null) {
			tvInfoTitle.setText(bean.getTitle());
			tvInfoTime.setText(bean.getTime());
			tvInfoContent.setText(bean.getContent());

			List<String> linkNames = bean.getLinkName();
			if (linkNames != null && linkNames.size() != 0) {
				// 如果链接大于0，则显示界面
				layoutLink = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.list_view_link, null);
				lvLink = (ListView) layoutLink.findViewById(R.id.lvLink);

				LinearLayout containerView = 
						(LinearLayout) findViewById(R.id.containerView);
				// lvLink must already point into the inflated layout, because setLvLink sets its
				// adapter, height and click listener before the layout is attached.
				setLvLink(bean);
				LinearLayout.LayoutParams params = 
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, so these offsets do not scale with screen
				// density; addView then appends the layout after the existing children.
				params.setMargins(25, 100, 25, 0); // 设置layoutLink的边距
				layoutLink.setLayoutParams(params);
				containerView.addView(layoutLink);
			}
		}
		MyListener l = new MyListener();
		ivTitleBack.setOnClickListener(l);
	}

	@SuppressLint("InflateParams")
	private void setLvLink(final InfoBean bean) {
		// One map per link name under the key "name", which SimpleAdapter binds to tvName in each
		// list_item_link row.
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
		mHandler = new DetailInformActivity.MyHandler(this);

		lvLink.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 下载所点击的链接
				String link = bean.getLink().get(position);
				downloadFileName = bean.getLinkName().get(position);
				new DownLoader(link, downloadFileName, mHandler,
						DetailInformActivity.this);
			}
		});

	}

	@SuppressLint("NewApi")
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的适配器
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each row view is created and measured with unconstrained specs and the heights are
		// summed, then doubled, and the dividers are added: three 40 px rows with a 2 px divider
		// give 120, then 240, then 240 + 2 * 2 = 244.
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

	/************************************************
	 * 下载完成后直接打开文件
	 ************************************************/
	@SuppressLint("ShowToast")
	private void openWordFile() {
		// Looks for the file in the syau folder of external storage; if storage is not mounted or
		// the file is not there, nothing happens and no message is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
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

	private Intent getWordFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The data is a file URI and the type is always application/msword, whatever the file's
		// extension.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	/**
	 * Each message first gets the activity from the weak reference and is dropped once it has been
	 * collected; the what codes drive the dialog and the file opening.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		// 弱引用避免内存泄漏
		private final WeakReference<DetailInformActivity> mActivity;

		public MyHandler(DetailInformActivity activity) {
			mActivity = new WeakReference<DetailInformActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DetailInformActivity activity = mActivity.get();
			if (activity != null) {
				if (msg.what == -9) { // 网络连接不可用
					Toast.makeText(activity, "网络连接不可用，请检查网络设置",
							Toast.LENGTH_LONG).show();
					// 如果在显示就退出
					if (activity.pd != null && activity.pd.isShowing()) {
						activity.pd.dismiss();
					}
				} else if (msg.what == -10) { // 网络连接错误
					Toast.makeText(activity, "网络连接错误", Toast.LENGTH_LONG)
							.show();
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
					// Progress comes from the "progress" bundle entry and relies on pd having been
					// created by an earlier start message; at 100, equal to the maximum, the
					// dialog closes and the file opens, while 99 only moves the bar.
					int progress = b.getInt("progress");
					activity.pd.setProgress(progress);
					// 显示进度
					if (activity.pd.getMax() == progress) {
						activity.pd.dismiss(); // 取消进度条显示
						activity.openWordFile();
					}
				} else if (msg.what == 30) { // 下载已经完成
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
