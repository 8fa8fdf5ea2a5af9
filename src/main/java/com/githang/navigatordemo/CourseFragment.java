/*
 * Reuses MoreFragment, with pageIndex set to 2 at construction.
 */
package com.githang.navigatordemo;

/**
 * 未登录用户的课表页：显示时转到登录界面，登录后回到课表页
 */
public class CourseFragment extends MoreFragment {

	public CourseFragment() {
		pageIndex = 2;
	}
}
