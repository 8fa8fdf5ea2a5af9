/*
 * Hosts four tabs (messages, notices, timetable and more) in a ViewPager bound to an
 * IconTabPageIndicator. The timetable and more fragments depend on the static currentUser. It is
 * recomputed from the saved login record by username length, or left unchanged when there is no
 * record. The static tag lets the pageIndex and userId extras from the login screen apply only on
 * the first creation that carries them.
 */
package com.beldavia.syau;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.beldavia.dao.PreferenceDao;
import com.githang.navigatordemo.BaseFragment;
import com.githang.navigatordemo.CourseFragment;
import com.githang.navigatordemo.CourseStudentFragment;
import com.githang.navigatordemo.CourseTeacherFragment;
import com.githang.navigatordemo.IconTabPageIndicator;
import com.githang.navigatordemo.InformFragment;
import com.githang.navigatordemo.MessageFragment;
import com.githang.navigatordemo.MoreFragment;
import com.githang.navigatordemo.MoreStudentFrament;
import com.githang.navigatordemo.MoreTeacherFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity {

private ViewPager mViewPager;
	
	/**
	 * The three markers are only compared with ==. currentUser starts at 0, which matches neither
	 * STUDENT nor TEACHER, so a user who has not logged in gets the generic fragments.
	 */
	public static final int STUDENT = 20;
	public static final int TEACHER = 10;
	public static final int NO_USER = 30;
    public static int currentUser;	//判断用户是否是学生或老师（学号长度判断）
	public static String userId;
	/**
	 * Set false once extras have been used; nothing here sets it back to true, so later creations
	 * in the same process ignore the extras.
	 */
	public static boolean tag = true; 
	private IconTabPageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppMainTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE	, R.layout.activity_main_title);
		if(tag){
			Intent intent = getIntent();
			// -1 means no tab was requested, as on a plain launch; userId is then left unchanged.
			int pageIndex = intent.getIntExtra("pageIndex", -1);
			if(pageIndex != -1){
				initViews(pageIndex);
				userId = intent.getStringExtra("userId");
				tag = false;
			}else{
				initViews();
			}
		}else{
			initViews();
		}
	}
	
	private void initViews(int pageIndex) {
		initViews();
		// The selected index is written after initViews has bound the indicator to the pager.
		mIndicator.mSelectedTabIndex = pageIndex;
	}


	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (IconTabPageIndicator) findViewById(R.id.indicator);
		
		// Fragments are rebuilt on every call, so a fresh creation reflects the current saved
		// record.
		List<BaseFragment> fragments = initFragments();
		FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);
	}

	private List<BaseFragment> initFragments() {
		List<BaseFragment> fList = new ArrayList<BaseFragment>();
		BaseFragment fCourse;//课表  -- 根据用户属性，分别为课表查询/学生/教师；
		BaseFragment fMore;
		
		PreferenceDao pd = new PreferenceDao(this);
		Map<String, Object>  map= pd.getRecord();
		if(map != null){
			String username = (String) map.get("username");
			// Same rule as the login screen: a 9- or 8-character username is a student, any other
			// length a teacher.
			int length = ("175140010").length();
			if(username.length() != length && username.length() != length-1){
				currentUser = TEACHER;
			}else{
				currentUser = STUDENT;
			}
		}
			
		// Any value other than STUDENT or TEACHER, including the initial 0, falls to the generic
		// fragments.
		if(currentUser == STUDENT){
			fMore = new MoreStudentFrament();
			fCourse = new CourseStudentFragment();
		}else if(currentUser == TEACHER){
			fMore = new MoreTeacherFragment();
			fCourse = new CourseTeacherFragment();
		}else{
			fMore = new MoreFragment(); 
			fCourse = new CourseFragment();
		}
		
		// Tabs are added in a fixed order, so positions 0 to 3 are messages, notices, timetable
		// and more.
		BaseFragment fMessage= new MessageFragment(); 	//帖子
		fMessage.setTitle("消 息");
		fMessage.setIconId(R.drawable.tab_message_selector);
		fList.add(fMessage);
		
		BaseFragment fInform= new InformFragment();	//公告
		fInform.setTitle("通 知");
		fInform.setIconId(R.drawable.tab_inform_selector);
		fList.add(fInform);
		
		fCourse.setTitle("课 表");
		fCourse.setIconId(R.drawable.tab_course_selector);
		fList.add(fCourse);

		fMore.setTitle("更 多");
		fMore.setIconId(R.drawable.tab_more_selector);
		fList.add(fMore);

		return fList;
	}
	
	/**
	 * Serves the prebuilt fragments by position and exposes each one's icon and title for the
	 * indicator's tab buttons.
	 */
	class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
		private List<BaseFragment> mFragments;

		public FragmentAdapter(List<BaseFragment> fragments, FragmentManager fm) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public int getIconResId(int index) {
			return mFragments.get(index).getIconId();
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mFragments.get(position).getTitle();
		}
		
	}
}
