/*
 * Splash screen that shows a welcome picture, then opens MainActivity after about 2.5 seconds,
 * while a second Timer task refreshes local data from the web service. The bundled image is shown
 * until preferences record a picture size, after which the stored file is decoded instead. The
 * refresh runs under the static lock and sets the static prepared to 10 on success, -9 on an
 * unknown host and -10 on other IO errors; a value of 10 skips the refresh on later launches in
 * the same process. If the server reports a newer version, a message to MyHandler posts a
 * notification.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.beldavia.dao.OfficeInfoDao;
import com.beldavia.dao.PictureFileDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.SystemInfoDao;
import com.beldavia.dao.VersionDao;
import com.beldavia.dbhelper.DBHelper;
import com.beldavia.error.ErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.List;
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

import zh.autism.bean.InfoBean;
import zh.autism.bean.WeatherBean;
import zh.autism.web_service.IClient;
import zh.autism.web_service.MoreItemDownLoader;
import zh.autism.web_service.PictureDownLoader;
import zh.autism.web_service.WebBinder;
import zh.autism.xml.XmlParser;

/**欢迎界面*/
public class WellcomeActivity extends Activity {
	
	private Handler mHandler;
	private ImageView imageView;
	private Drawable drawable;
	public static int prepared = 0;
	public static Object lock = new Object();
	public static String IMEI = "";
	
	private String newVersion;
	private String oldVersion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wellcome);
		
		imageView = (ImageView) findViewById(R.id.imageView);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        
		PreferenceDao preferenceDao = new PreferenceDao(this);
		long size = preferenceDao.getWellcomePictureSize();
		// A size of 0 means no welcome picture has been downloaded yet.
		if (size == 0) { //为初次请求，设置应用内置图片
			drawable = getResources().getDrawable(R.drawable.wellcome);
		} else {
			byte[] pictureBytes = new PictureFileDao(this).getPicture("wellcome.png");
			// If the stored bytes are empty or fail to decode, drawable stays null and the image
			// view gets no background.
			if (pictureBytes != null && pictureBytes.length != 0) { //图片不空
				try {
					drawable = Drawable.createFromStream(new ByteArrayInputStream(pictureBytes), "png");
				} catch (Exception e) {
				}
			}
		}
		imageView.setBackgroundDrawable(drawable);
		
		mHandler = new MyHandler(this);

		// 记录未捕获的异常，下次启动时发送
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(
					new ErrorHandler(Thread.getDefaultUncaughtExceptionHandler()));
		}

		// The sleep runs on the Timer thread, and what 0 is posted after 2500 ms whether or not
		// the data refresh has finished.
		new Timer().schedule(new TimerTask() {
			public void run() {
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			}
		}, 0);
		
		if (prepared != 10) {
			new Timer().schedule(new TimerTask() {
				public void run() {
					// The shared lock keeps two launches in one process from running
					// getDataFromWeb at the same time.
					synchronized (lock) {
						getDataFromWeb();
					}
				}
			}, 0);
		}
	}
	
	/** 从网络加载数据并写入本地 */
	public void getDataFromWeb() {
		try {
			
			// 本地写入初始版本号
			VersionDao versionDao = new VersionDao(this);
			versionDao.update(DBHelper.AppVersion);

			// 发送记录的错误
			ErrorHandler errorHandler = new ErrorHandler();
			errorHandler.SendError(this, errorHandler.readAllErrorFromFile());

			IClient iClient = getIClient();
						
			// 系统信息
			String bodyChild = iClient.getSystemInfoXml("").getString("content");
			// Null content skips a section; otherwise its table is cleared before inserting, so
			// the rows are replaced rather than added to.
			if (bodyChild != null){
				List<InfoBean> list = XmlParser.parseInfoXml(bodyChild);
				SystemInfoDao systemInfoDao = new SystemInfoDao(this);
				systemInfoDao.clear();
				for (InfoBean i : list) {
					systemInfoDao.insert(i);
				}
			}
			
			// 办学信息
			bodyChild = iClient.getOfficeInformXML().getString("content");
			// Pictures and extra items are downloaded only when office information came back
			// non-null.
			if (bodyChild != null){
				List<InfoBean> list = XmlParser.parseInfoXml(bodyChild);
				OfficeInfoDao officeInfoDao = new OfficeInfoDao(this);
				officeInfoDao.clear();
				for (InfoBean i : list) {
					officeInfoDao.insert(i);
				}
				WeatherBean wBean = XmlParser.parseWeatherXml(bodyChild);
				PreferenceDao dao = new PreferenceDao(this);
				dao.insertWeather(wBean);
				
				// 下载图片
				PictureDownLoader pictureDownLoader = new PictureDownLoader();
				pictureDownLoader.downloadPicture(this);
				pictureDownLoader.downloadWellComePicture(this);
				
				// 下载更多图片
				MoreItemDownLoader moreLoader = new MoreItemDownLoader();
				moreLoader.downloadMoreItem(this);
			}
			
			//判断是否更新版本
			String newVersionContent = iClient.getNewVersion().getString("version");
			newVersion = XmlParser.parserVersion(newVersionContent);
			VersionDao dao = new VersionDao(this);
			oldVersion = dao.findVersion();
			boolean isUpdateVersion = false;
			// Versions use "A" between parts and are compared part by part for up to three parts,
			// and the first part that differs decides. For example, "1A2A10" against "1A2A9"
			// matches on 1 and 2, then 10 > 9 asks for an update. Equal versions or a non-numeric
			// part give no update.
			if (oldVersion != null && !"".equals(oldVersion) && newVersion != null && !"".equals(newVersion)) {
				String n[] = newVersion.split("A");
				String o[] = oldVersion.split("A");
				int i = 0;
				while (i < 3) { //逐段比较版本号
					try {
						if (Integer.parseInt(n[i]) > Integer.parseInt(o[i])) {
							isUpdateVersion = true;
							break;
						} else if (Integer.parseInt(n[i]) < Integer.parseInt(o[i])) {
							isUpdateVersion = false;
							break;
						} else {
							i++;
						}
					} catch (NumberFormatException e) {
						break;
					}
				}
			}
			if (isUpdateVersion) {
				mHandler.sendEmptyMessage(1);
			}
			
			// prepared becomes 10 only when every step above has completed without an IOException.
			prepared = 10;
		} catch (UnknownHostException e) {
			prepared = -9;
		} catch (IOException e) {
			prepared = -10;
		}
	}
	
	/**
	 * Builds an HttpClient with a thread-safe connection pool capped at 20 connections, with http
	 * on port 80 and https on 443, and wraps it in WebBinder.
	 */
	private IClient getIClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		httpParams.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 20);
		SchemeRegistry schreg = new SchemeRegistry();
		schreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schreg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
				httpParams, schreg);
		DefaultHttpClient client = new DefaultHttpClient(connManager,
				httpParams);
		return new WebBinder(client);
	}
	
	/** 通知栏提示新版本更新 */
	@SuppressWarnings("deprecation")
	private void informNewVersion() {
		Notification notification = new Notification(
				R.drawable.logo2,
				"新版本更新提示",
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent i = new Intent();
		i.putExtra("newVersion", newVersion);
		i.setClass(this, NewVersionActivity.class);
		
		// FLAG_ONE_SHOT lets this PendingIntent fire only once, so the notification opens
		// NewVersionActivity with the new version a single time.
		PendingIntent pi = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_ONE_SHOT);
		
		notification.setLatestEventInfo(
				this,
				"新版本更新提示",
				"移动沈农将由 版本" + oldVersion.replace("A", ".") + "升级到版本"
						+ newVersion.replace("A", "."),
				pi);
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification ID 1 replaces any earlier update notice that is still showing, instead of
		// adding a second one.
		nm.notify(1, notification);
		
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		private final WeakReference<WellcomeActivity> mActivity;

		public MyHandler(WellcomeActivity activity) {
			mActivity = new WeakReference<WellcomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WellcomeActivity activity = mActivity.get();
			if (activity != null) {
				// what 0 comes from the splash timer and what 1 from the version check; they are
				// tested separately, so each is handled on its own.
				if (msg.what == 0){
					Intent i = new Intent();
					i.setClass(activity, MainActivity.class);
					activity.startActivity(i);
					activity.finish();
				}
				if (msg.what == 1) {
					informNewVersion();
				}
			}
		}
	}
}
