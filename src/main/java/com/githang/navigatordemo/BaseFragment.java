/*
 * Holds a title and an icon id set by callers. It turns setUserVisibleHint into the isVisible flag
 * plus a lazyLoad call each time the page becomes visible.
 */
package com.githang.navigatordemo;

import android.support.v4.app.Fragment;

/**
 * 主界面各标签页的基类：标题、图标，以及页面可见时的懒加载
 */
public class BaseFragment extends Fragment {
	private String title;
	private int iconId;

	/**
	 * 当前是否是显示的页面
	 */
	protected boolean isVisible;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 页面变为可见时调用
	 */
	protected void lazyLoad() {
	}
}
