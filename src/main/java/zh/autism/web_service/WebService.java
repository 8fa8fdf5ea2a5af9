/*
 * Runs a bound service whose single WebBinder, made in onCreate, is handed to every bind, and
 * keeps WebConnection's static mIsBinder flag in step with whether it is bound.
 */
package zh.autism.web_service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 * 与服务器交互的后台服务：所有绑定者共用一个WebBinder，也就共用它的HttpClient和登录会话
 */
public class WebService extends Service {

	private WebBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = newBinder();
	}

	/**
	 * 新建一个WebBinder，连接池最多20个连接，与各界面的getIClient相同
	 */
	public static WebBinder newBinder() {
		BasicHttpParams httpParams = new BasicHttpParams();
		httpParams.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 20);
		SchemeRegistry schreg = new SchemeRegistry();
		schreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schreg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The thread-safe manager lets the one shared client run requests from several threads at
		// once, with plain http on port 80 and https on 443.
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
				httpParams, schreg);
		return new WebBinder(new DefaultHttpClient(connManager, httpParams));
	}

	@Override
	public IBinder onBind(Intent intent) {
		WebConnection.mIsBinder = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		// A bind after a true onUnbind reaches onRebind, not onBind, so the flag must be set here
		// too or it would stay false.
		WebConnection.mIsBinder = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		WebConnection.mIsBinder = false;
		// 返回true，再次绑定时调用onRebind
		return true;
	}
}
