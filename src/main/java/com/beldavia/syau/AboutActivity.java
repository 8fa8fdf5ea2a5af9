/*
 * Shows the about-us text in a screen with a custom title bar. onCreate first displays any text
 * cached through PreferenceDao and hides the spinner, then always starts MyAsyncTask to fetch
 * fresh XML from the web service. The task parses the XML, stores the result through the same dao
 * and returns a status code. onPostExecute then reads the stored text back, or shows a toast for
 * the network failure codes.
 */
package com.beldavia.syau;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.PreferenceDao;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

import zh.autism.web_service.IClient;
import zh.autism.web_service.WebBinder;
import zh.autism.xml.XmlParser;

/**
 * @comment 描述：显示关于我们内容的Activity，有自己的标题
 */
public class AboutActivity extends Activity {
	private ImageView ivTitleBack;// 点击返回键
	private ProgressBar progressBar;// 加载ProgressBar
	private TextView tvAbout;// 我们的信息
	private PreferenceDao dao;//获取关于我们信息所需dao

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// 设置标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom title feature is requested just above, before content is set, as Android
		// requires; setFeatureInt supplies the title layout after setContentView.
		this.setContentView(R.layout.activity_about);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_about_title);
		// 获取控件
		ivTitleBack = (ImageView) this.findViewById(R.id.ivTitleBack);
		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		tvAbout = (TextView) this.findViewById(R.id.tvAbout);
		dao = new PreferenceDao(AboutActivity.this);
		// 返回键监听事件
		ivTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		//检查是否本地有关于我们内容
		String content = dao.getAboutUs();
		// Cached text is shown at once, and the spinner is hidden only when there is something to
		// show; otherwise it stays until the task finishes.
		if (content != null && !("".equals(content))) {
			if (progressBar.getVisibility() == View.VISIBLE){
				progressBar.setVisibility(View.GONE);//如果本地有，不显示进度条
			}
			tvAbout.setText(content);
		}
		// 异步访问网络，并获取数据
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
	}

	/**
	 * 异步访问网络，并获取数据
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Status codes read by onPostExecute: 0 means nothing new was stored (empty reply or
			// empty parse), 1 means fresh text was saved, -1 means unknown host and -2 means any
			// other I/O failure.
			Integer result = 0;//定义返回结果
			// The UnknownHostException catch must come before the IOException one because it is a
			// subclass; swapped, a missing host would fall into -2.
			try {
				IClient iClient = getIClient();//获取连接
				String aboutUsXml = iClient.getAboutUsContent().getString("content");// 从网络获取的xml数据
				if (aboutUsXml != null && !("".equals(aboutUsXml))) {
					String aboutUsContent = XmlParser
							.parserAboutUsXml(aboutUsXml);//将数据解析成需要的
					// 当读取到的数据不为空时，将数据插入本地
					if (aboutUsContent != null
							&& !("".equals(aboutUsContent))) {
						result = 1;//有内容
						// Stored from the background thread; onPostExecute reads it back from the
						// dao rather than receiving the string.
						dao.insertAboutUs(aboutUsContent);
					}
				}
			} catch (UnknownHostException e) {
				result = -1;//网络连接不可用
			} catch (IOException e) {
				result = -2;//网络连接异常
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressBar.isShown()){
				progressBar.setVisibility(View.GONE);//不显示进度条
			}
			// A result of 0 leaves whatever cached text is already displayed untouched.
			if (result == 1) {
				String content = dao.getAboutUs();
				tvAbout.setText(content);
			} else if (result == -1) {
				Toast.makeText(AboutActivity.this, "网络连接不可用，请检查网络设置",
						Toast.LENGTH_LONG).show();
			} else if (result == -2) {
				Toast.makeText(AboutActivity.this, "网络连接错误", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	/**
	 * 描述：获取连接
	 * @return IClient
	 */
	private IClient getIClient() {
		// A fresh client and thread-safe pool are built on every call, capped at 20 total
		// connections, with plain HTTP on port 80 and TLS on 443; WebBinder wraps the client as
		// the IClient.
		BasicHttpParams httpParams = new BasicHttpParams();
		httpParams.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 20);//最大连接数
		SchemeRegistry schreg = new SchemeRegistry();
		schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80));
		schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
				443));
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
				httpParams, schreg);
		DefaultHttpClient client = new DefaultHttpClient(connManager,
				httpParams);
		return new WebBinder(client);
	}
}
