/*
 * Shows the page named by the "url" intent extra in a WebView, with a custom title bar whose back
 * arrow closes the activity and a progress bar. The WebViewClient keeps link navigation inside
 * this view, and the chrome client drives the progress bar. onKeyDown walks back through the
 * view's history before letting Back close the activity.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class MyWebViewActivity extends Activity {

	private WebView myWebView;
	private ProgressBar pb;
	private ImageView ivTitleBack;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and the window feature is requested before
		// setContentView, because both must be in place before the content is attached.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// 设置窗口风格为自定义标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_web_view);
		
		// 设置自定义的标题界面
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_detail_message_title);
		
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		ivTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyWebViewActivity.this.finish();
			}
		});
		
		// 获取传过来的url
		String link = getIntent().getStringExtra("url");
		myWebView = (WebView) findViewById(R.id.webview);
		
		myWebView.setVerticalScrollbarOverlay(true);
		// 开启脚本、缩放和自适应屏幕
		WebSettings mySetting = myWebView.getSettings();
		mySetting.setJavaScriptEnabled(true);
		mySetting.setSupportZoom(true);
		mySetting.setBuiltInZoomControls(true);
		mySetting.setUseWideViewPort(true);
		mySetting.setLoadWithOverviewMode(true);
		// Passing true also drops disk-cached files, so pages are fetched again rather than served
		// from an earlier session.
		myWebView.clearCache(true);
		
		myWebView.setWebViewClient(new WebViewClient() {
			// 在当前WebView中打开链接
			@Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            // Loading the url here and returning true keeps every clicked link in this WebView
	            // instead of handing it to another app.
	            view.loadUrl(url);  
	            return true;  
	        } 
		});
		
		// 设置可以加载带进度条的brower
		myWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//隐藏、显示进度条
				if (!pb.isShown()) {
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
		
		myWebView.loadUrl(link);
		
	}

	//设置回退  
	//覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法   
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{  
		boolean flag;
	    // Back only pops WebView history while there is a page to return to; otherwise the default
	    // handling closes the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack())     
	    {  
	    	myWebView.goBack(); //goBack()表示返回WebView的上一页面 
	    	flag = true;
	    } else {
	    	flag = super.onKeyDown(keyCode, event);
	    }
	    return flag;    
	}  
	
	
}
