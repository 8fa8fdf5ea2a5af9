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
 * 未登录用户的课表页：显示时转到登录界面
 */
public class CourseFragment extends BaseFragment {
	private MainActivity mainActivity;
	/**
	 * 标志位，判断Fragement的View是否已经初始化
	 */
	private boolean isPrepared;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		isPrepared = true;
		lazyLoad();
		return inflater.inflate(R.layout.fragment, null, false);
	}

	@Override
	protected void lazyLoad() {
		if (isPrepared && isVisible) {
			// 课表页的登录返回第2页
			Intent intent = new Intent();
			intent.putExtra("pageIndex", 2);
			intent.setClass(mainActivity, LoginActivity.class);
			mainActivity.startActivity(intent);
			mainActivity.finish(); // 结束MainActivity
		}
	}
}
