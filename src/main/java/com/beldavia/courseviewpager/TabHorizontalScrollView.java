/*
 * Shows or hides two arrow images beside a horizontal strip of tabs, depending on which sides
 * still have tabs scrolled out of view. Both scroll changes and layout passes call showArrows, so
 * the arrows follow both swipes and size changes. Until setParams has been called, showArrows
 * returns without doing anything.
 */
package com.beldavia.courseviewpager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 课表的星期导航栏：左右箭头只在那一侧还有被遮住的标签时显示
 */
public class TabHorizontalScrollView extends HorizontalScrollView {

	private View mNavLayout;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;

	public TabHorizontalScrollView(Context context) {
		super(context);
	}

	public TabHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before the arrows can update. Only the two arrows are used to show or hide
	 * anything. The layout reference serves only as the "ready" flag that showArrows checks.
	 */
	public void setParams(RelativeLayout navLayout, ImageView leftArrow,
			ImageView rightArrow, Activity activity) {
		mNavLayout = navLayout;
		mLeftArrow = leftArrow;
		mRightArrow = rightArrow;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows();
	}

	private void showArrows() {
		if (mNavLayout == null || getChildCount() == 0) {
			return;
		}
		// Width of content still hidden past the right edge. Example: content 900 px wide, view
		// 600 px, scrolled 100 px gives 200, so both arrows show. At a scroll of 300 it is 0 and
		// the right arrow goes.
		int hiddenRight = getChildAt(0).getWidth() - getWidth() - getScrollX();
		mLeftArrow.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
		mRightArrow.setVisibility(hiddenRight > 0 ? View.VISIBLE : View.GONE);
	}
}
