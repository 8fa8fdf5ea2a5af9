/*
 * Logs a user in through WebService. On creation it starts the service, then either logs in at
 * once with a saved record or fetches a captcha image. Each request binds the service through a
 * WebConnection that carries a request type and a Bundle of inputs. Replies arrive as Messages at
 * the static MyHandler, which unbinds, reports errors and shows the captcha. On success it saves
 * the credentials, classes the user as student or teacher by username length and opens
 * MainActivity.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldavia.dao.PreferenceDao;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

public class LoginActivity extends Activity {

	private ImageView ivTitleBack;
	private ProgressBar progressBar;
	private EditText etUsername,etPassword,etCheckcode;
	private ImageButton ibtnCheckimg;
	private Button btnLogin,btnQuit;
	
	private WebConnection conn;
	/**
	 * Static, so it outlives any one activity instance; MyHandler holds the activity only weakly,
	 * and onDestroy clears this field.
	 */
	private static Handler handler;
	private ProgressDialog pd;
	private String username,password,checkcode;
	/**
	 * Tab index given by the caller (0 by default), forwarded to MainActivity after a successful
	 * login.
	 */
	private int pageIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE	, R.layout.activity_login_title);
		
		ivTitleBack = (ImageView)findViewById(R.id.ivTitleBack);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		etUsername = (EditText)findViewById(R.id.etUsername);
		etPassword = (EditText)findViewById(R.id.etPassword);
		etCheckcode = (EditText)findViewById(R.id.etCheckcode);
		ibtnCheckimg = (ImageButton)findViewById(R.id.ibtnCheckimg);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnQuit = (Button)findViewById(R.id.btnQuit);
		
		MyOnClickListener ml = new MyOnClickListener();
		ivTitleBack.setOnClickListener(ml);
		ibtnCheckimg.setOnClickListener(ml);
		btnLogin.setOnClickListener(ml);
		btnQuit.setOnClickListener(ml);
		
		Intent intent = getIntent();
		pageIndex = intent.getIntExtra("pageIndex", 0);
		initView();
	}

	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// The back icon and the quit button both close the login screen and return to
			// MainActivity.
			case R.id.ivTitleBack:
			case R.id.btnQuit:
				LoginActivity.this.finish();
				intent = new Intent().setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			case R.id.ibtnCheckimg:
				// Tapping the captcha image requests a fresh one; the spinner shown here is hidden
				// by the handler when any reply arrives.
				conn = new WebConnection(LoginActivity.this, handler, new Bundle(),WebThread.CHECK_CODE);
				intent.setClass(LoginActivity.this, WebService.class);
				bindService(intent, conn, BIND_AUTO_CREATE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case R.id.btnLogin:
				username = etUsername.getText().toString().trim();
				password = etPassword.getText().toString().trim();
				checkcode = etCheckcode.getText().toString().trim();
				// An empty username or password stops here with a toast; an empty captcha is still
				// sent.
				if(username == null || username.length() == 0 || password == null
						|| password.length() == 0){
					Toast.makeText(LoginActivity.this, "用户名或密码不能为空",Toast.LENGTH_LONG).show();
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("password", password);
				bundle.putString("checkcode", checkcode);
				conn = new WebConnection(LoginActivity.this, handler, bundle,WebThread.LOGIN);
				intent.setClass(LoginActivity.this, WebService.class);
				bindService(intent, conn, BIND_AUTO_CREATE);
				// The progress dialog opened here is dismissed by MyHandler once the login reply
				// comes back.
				pd = new ProgressDialog(LoginActivity.this);
				initProgressDialog(pd);
				break;
			default:
				break;
			}
		}
	}
	
	private void initView(){
		// Created before any WebConnection is built, since each connection is given this handler
		// to post its reply to.
		handler = new MyHandler(this);
		Intent intent = new Intent();
		intent.setClass(this, WebService.class);
		// Starting the service as well as binding it keeps it running between the short bindings
		// made for each request.
		startService(intent);
		PreferenceDao dao = new PreferenceDao(this);
		Map<String, Object>  map= dao.getRecord();
		if(map != null){
			username = (String) map.get("username");
			password = (String) map.get("password");
			etUsername.setText(username);
			etPassword.setText(password);
			// With auto login on, the saved credentials are sent at once without a captcha;
			// otherwise they only prefill the fields and a captcha is fetched.
			boolean b = (Boolean) map.get("auto_login");
			if(b){
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("password", password);
				conn = new WebConnection(LoginActivity.this, handler, bundle,WebThread.AUTO_LOGIN);
				// Reuses the intent above, which already targets WebService.
				bindService(intent, conn, BIND_AUTO_CREATE);
				pd = new ProgressDialog(LoginActivity.this);
				initProgressDialog(pd);
			}else{
				conn = new WebConnection(this, handler, new Bundle(),WebThread.CHECK_CODE);
				bindService(intent, conn, BIND_AUTO_CREATE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}else{
			conn = new WebConnection(this, handler, new Bundle(),WebThread.CHECK_CODE);
			bindService(intent, conn, BIND_AUTO_CREATE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化进度条
	 */
	public void initProgressDialog(ProgressDialog mProgressDlg) {
		Window window = mProgressDlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Alpha 0.7 makes the dialog partly see-through, and dimAmount 1.0 fully darkens the
		// screen behind it.
		lp.alpha = 0.7f; // 透明度
		lp.dimAmount = 1.0f;
		window.setAttributes(lp);

		mProgressDlg
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDlg.setIcon(R.drawable.progress_spinner);
		mProgressDlg.setMessage("正在登录");

		// Both callers pass the pd field, so these calls act on the same dialog as mProgressDlg.
		pd.setMax(100);
		pd.show();
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Only the first press of back, not key repeats, leaves for MainActivity. Every back
	     // event returns true, so the default back handling never runs; other keys go to super.
	     if (keyCode == KeyEvent.KEYCODE_BACK
	             && event.getRepeatCount() == 0) {
	         finish();
	         Intent intent = new Intent().setClass(this, MainActivity.class);
	         startActivity(intent);
	     } 
	     return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }
	 

	@Override
	protected void onStop() {
		super.onStop();
		// The connection is unbound only while WebConnection.mIsBinder is set, and it is cleared
		// afterwards. Pending handler messages are dropped, so no reply is handled after the
		// screen stops.
		if(conn != null && WebConnection.mIsBinder){
			conn.stopCurrentThread();
			unbindService(conn);
			conn = null;
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(conn != null && WebConnection.mIsBinder){
			conn.stopCurrentThread();
			unbindService(conn);
			conn = null;
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			// A new instance's initView creates a fresh handler, so clearing it here does not
			// break a later login screen.
			handler = null;
		}
		super.onDestroy();
	}
	
	private static class MyHandler extends Handler{

		private final WeakReference<LoginActivity> mActivity;
		
		public MyHandler(LoginActivity activity){
			mActivity = new WeakReference<LoginActivity>(activity);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the reply is ignored.
			LoginActivity activity = mActivity.get();
			if(activity != null){
				// Each reply ends its request, so the connection is released first, whatever the
				// outcome.
				if(activity.conn != null && WebConnection.mIsBinder){
					activity.conn.stopCurrentThread();
					activity.unbindService(activity.conn);
					activity.conn = null;
				}
				
				Bundle data = msg.getData();
				int tag = data.getInt("tag");
				// The network error tags -10 and -9 are checked before msg.what, so they take
				// priority over any login result.
				if(tag == -10){
					Toast.makeText(activity, "网络连接错误", Toast.LENGTH_LONG).show();
				}else if(tag == -9){
					Toast.makeText(activity, "网络连接不可用，请检查网络设置", Toast.LENGTH_LONG).show();
				}else if(msg.what == WebThread.LOGIN || msg.what == WebThread.AUTO_LOGIN){
					// Codes: 1 success, -3 timeout, -1 wrong captcha, -2 wrong password; any other
					// value shows nothing. The captcha field is cleared on every failure, the
					// password only on -2.
					int message = data.getInt("message");
					if(message == 1){
						
						PreferenceDao pd = new PreferenceDao(activity);
						// Saved before MainActivity starts, because its initFragments reads this
						// same record to class the user.
						pd.insertRecord(activity.username, activity.password);
						
						Intent intent = new Intent();
						// 账号长度为学号长度（或少一位）时视为学生，否则视为教师
						int length = ("175140010").length();
						if(activity.username.length() == length || activity.username.length() == length - 1){
							MainActivity.currentUser = MainActivity.STUDENT;
							intent.putExtra("pageIndex", activity.pageIndex);
							intent.putExtra("userId", activity.username);
						}else{
							MainActivity.currentUser = MainActivity.TEACHER;
							intent.putExtra("pageIndex", activity.pageIndex);
							intent.putExtra("userId", activity.username);
						}
						intent.setClass(activity, MainActivity.class);
						activity.startActivity(intent);
						activity.finish();
						if(activity.pd != null && activity.pd.isShowing()){
							activity.pd.dismiss();
						}
						// Returning skips the captcha and spinner handling below, since the
						// activity is finishing and pd was just dismissed.
						return;
					}else if(message == -3){
						Toast.makeText(activity, "连接超时", Toast.LENGTH_LONG).show();
						activity.etCheckcode.setText("");
					}else if(message == -1){
						Toast.makeText(activity, "验证码错误", Toast.LENGTH_LONG).show();
						activity.etCheckcode.setText("");
					}else if(message == -2){
						Toast.makeText(activity, "密码错误", Toast.LENGTH_LONG).show();
						activity.etCheckcode.setText("");
						activity.etPassword.setText("");
					}
				}
				// Any reply may carry a captcha image under "img"; it is decoded as a drawable and
				// set as the button background.
				byte[] imgByte = data.getByteArray("img");
				if(imgByte != null && imgByte.length != 0){
					ByteArrayInputStream bais = null;
					try{
						bais = new ByteArrayInputStream(imgByte);
					}catch (Exception e) {
					}
					Drawable draw = Drawable.createFromStream(bais, "png");
					activity.ibtnCheckimg.setBackgroundDrawable(draw);
				}
				
			}
			// Runs for every reply, error or not, so the spinner and the progress dialog are
			// always cleared.
			if(activity != null && activity.progressBar.isShown()){
				activity.progressBar.setVisibility(View.GONE);
			}
			if(activity != null && activity.pd != null && activity.pd.isShowing()){
				activity.pd.dismiss();
			}
		}
	}
	
}
