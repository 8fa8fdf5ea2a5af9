/*
 * Acts as a redirect tab: once its view is being created while the fragment is visible, it opens
 * LoginActivity with pageIndex as the page to return to and finishes MainActivity. The isPrepared
 * flag keeps lazyLoad from acting before onCreateView has run.
 */
package com.githang.navigatordemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldavia.syau.LoginActivity;
import com.beldavia.syau.MainActivity;
import com.beldavia.syau.R;

/**
 * 另一个空白的Fragment
 */
public class MoreFragment extends BaseFragment {
	private View rootView;

	private MainActivity mainActivity;
	/**
	 * 标志位，判断Fragement的View是否已经初始化
	 */
	private boolean isPrepared;
	/**
	 * 登录后返回的页面
	 */
	protected int pageIndex = 3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 这里已经初始化
		isPrepared = true;
		// lazyLoad runs before the layout is inflated. isPrepared is set just before it, so the
		// redirect can fire during this first view creation if the fragment is already visible.
		lazyLoad();
		rootView = inflater.inflate(R.layout.fragment, null, false);
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		if (isPrepared && isVisible) {
			// 切换到LoginActivity重新登录或重新注册
			Intent intent = new Intent();
			// The page index (3 unless a subclass sets another) is passed to LoginActivity along
			// with the redirect.
			intent.putExtra("pageIndex", pageIndex);
			intent.setClass(mainActivity, LoginActivity.class);
			mainActivity.startActivity(intent);
			mainActivity.finish(); // 结束MainActivity
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
