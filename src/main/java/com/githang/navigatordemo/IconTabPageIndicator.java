/*
 * Builds one equal-width tab per pager page, using the adapter's icon and title. It keeps tab
 * selection, the pager's current item and mSelectedTabIndex in step. Tab clicks, page swipes
 * through onPageSelected and reattachment to a window all go through setCurrentItem. setViewPager
 * must run first, and the pager's adapter must implement IconPagerAdapter.
 */
package com.githang.navigatordemo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavia.syau.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * 底部的标签栏：每页一个带图标和标题的标签，点击切换页面，滑动时跟随选中
 */
public class IconTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;

	/**
	 * 选中的标签；在setViewPager之后设置时，显示到窗口时切换到该页
	 */
	public int mSelectedTabIndex;

	public IconTabPageIndicator(Context context) {
		this(context, null);
	}

	public IconTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Removes and rebuilds all tabs, so calling it again after the page count changes refreshes
	 * them. It replaces any page-change listener set on the pager before.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = inflater.inflate(R.layout.tab_view, this, false);
			((ImageView) tabView.findViewById(R.id.tab_image))
					.setImageResource(((IconPagerAdapter) adapter).getIconResId(i));
			((TextView) tabView.findViewById(R.id.tab_text)).setText(adapter.getPageTitle(i));
			final int index = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the bar equally. Four pages give each tab a quarter of
			// the width.
			addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(mSelectedTabIndex);
	}

	/**
	 * Needs mViewPager to be set. An item outside the tab range leaves every tab unselected.
	 */
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reapplies the stored index when the bar is attached again, including an index that was
		// set while it was detached.
		if (mViewPager != null) {
			setCurrentItem(mSelectedTabIndex);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
