/*
 * Shows the latest release notes, then downloads and installs the new package. onCreate starts a
 * Timer task that runs getDataFromWeb off the UI thread; it fetches the version XML, parses it,
 * stores it in preferences and posts message 100. MyHandler then reads the stored info back and
 * fills the three text views. The load button creates a NewVersionDownder with the handler and the
 * "newVersion" extra. Message codes 10 and 20 open and advance a progress dialog, and once
 * progress equals its max of 100, installApp opens the downloaded file with the package installer.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.PreferenceDao;
import com.beldavia.download.NewVersionDownder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

import zh.autism.bean.VersionInfoBean;
import zh.autism.web_service.IClient;
import zh.autism.web_service.WebBinder;
import zh.autism.xml.XmlParser;

public class NewVersionActivity extends Activity {

	private Handler handler;
	private ProgressDialog pd;
	private ImageView ivTitleBack;
	private Button btnLoad;
	private TextView tvUpdateTitle, tvUpdateLog, tvFunction;

	private String newVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		// 设置窗口风格为自定义
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_new_version);

		// 设置自定义的标题界面
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_new_version_title_xml);

		// 获取控件
		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		btnLoad = (Button) findViewById(R.id.btnLoad);
		tvUpdateTitle = (TextView) findViewById(R.id.tvUpdateTitle);
		tvUpdateLog = (TextView) findViewById(R.id.tvUpdateLog);
		tvFunction = (TextView) findViewById(R.id.tvFunction);
		
		// 获取要下载的新版本号
		newVersion = getIntent().getStringExtra("newVersion");
		// 初始化Handler
		handler = new MyHandler(this);

		// 添加标题返回处理
		ivTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes this screen and starts MainActivity explicitly rather than just
				// returning to whatever was below.
				NewVersionActivity.this.finish();
				Intent i = new Intent();
				i.setClass(NewVersionActivity.this, MainActivity.class);
				startActivity(i);
			}

		});
		
		MyListener l = new MyListener();
		
		btnLoad.setOnClickListener(l);
		
		Timer timer = new Timer();
		// A delay of 0 runs the fetch at once on the Timer's own thread, keeping network work off
		// the UI thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				getDataFromWeb();
			}
		}, 0);
	}

	/**
	 * 执行网络连接获取数据
	 */
	public void getDataFromWeb() {
		try {
			// 获得远程服务
			IClient iClient = getIClient();
			// 获得最新版本信息
			String versionInfo = iClient.getNewVersionInfoXml()
					.getString("versionInfo");
			// If the XML is null or fails to parse, no message is posted and the text views keep
			// their layout text.
			if (versionInfo != null) {
				// 对返回的xml进行解析
				VersionInfoBean bean = XmlParser
						.parserVersionInfoXml(versionInfo);
				if (bean != null) {
					// 将最新的版本信息存入SharedPreferences
					PreferenceDao dao = new PreferenceDao(this);
					dao.insertVersionInfo(bean);
					// The handler reloads the info just saved, so the screen is filled from
					// preferences rather than from this bean.
					handler.sendEmptyMessage(100);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取WebService的Binder服务
	 * 
	 * @return 远程服务
	 */
	private IClient getIClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		// The pool allows at most 20 connections in total, with plain http registered on port 80
		// and https on 443.
		httpParams.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 20);
		SchemeRegistry schreg = new SchemeRegistry();
		schreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schreg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
				httpParams, schreg);
		DefaultHttpClient client = new DefaultHttpClient(connManager, httpParams);
		return new WebBinder(client);
	}

	/**
	 * 安装新版本
	 */
	private void installApp() {
		Intent intent = new Intent();
		// NEW_TASK together with ACTION_VIEW and the package archive MIME type hands the
		// downloaded file to the system installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(NewVersionDownder.getAppFile()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 自定义的Handler类，通过弱引用持有Activity
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		/**
		 * Messages are acted on only while this reference still yields the activity; otherwise
		 * they are ignored.
		 */
		private final WeakReference<NewVersionActivity> mActivity;

		public MyHandler(NewVersionActivity activity) {
			mActivity = new WeakReference<NewVersionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NewVersionActivity activity = mActivity.get();
			if (activity != null) {
				// The codes -9 and -10 show a network error toast and dismiss the dialog if it is
				// showing.
				if (msg.what == -9) {
					// 没有网络连接
					Toast.makeText(activity, "网络连接不可用，请检查网络设置",
							Toast.LENGTH_LONG).show();
					if (activity.pd.isShowing()) {
						activity.pd.dismiss();
					}
				} else if (msg.what == -10) {
					// 其他连接错误
					Toast.makeText(activity, "网络连接错误", Toast.LENGTH_LONG).show();
					if (activity.pd.isShowing()) {
						activity.pd.dismiss();
					}
					// 初始化pd，准备显示数据
				} else if (msg.what == 10) {
					activity.pd = new ProgressDialog(activity);
					// 点击外部时不关闭ProgressDialog
					activity.pd.setCanceledOnTouchOutside(false);
					activity.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					activity.pd.setTitle("正在下载");
					activity.pd.setMax(100);
					activity.pd.show();
					// 更新下载
				} else if (msg.what == 20) {
					int progress = msg.getData().getInt("progress");
					activity.pd.setProgress(progress);
					// Installation starts only when the reported progress equals the dialog max of
					// 100; a value such as 60 just moves the bar.
					if (activity.pd.getMax() == progress) {
						activity.pd.dismiss();
						activity.installApp();
					}
					// 初始化新版本更新数据
				} else if (msg.what == 100) {
					PreferenceDao dao = new PreferenceDao(activity);
					VersionInfoBean bean = dao.getVersionInfo();
					if(bean != null) {
						// 设置更新界面
						tvUpdateTitle.setText(bean.getUpdateTitle());
						tvUpdateLog.setText(bean.getUpdateLog());
						tvFunction.setText(bean.getUpdateFunction());
					}
				}
			}
		}
	}
	
	
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.btnLoad:
					// 下载apk
					new NewVersionDownder(handler, NewVersionActivity.this, newVersion);
					break;
				default:break;
			}
		}
	}
}
