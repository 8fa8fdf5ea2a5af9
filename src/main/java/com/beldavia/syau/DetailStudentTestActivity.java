/*
 * Shows one exam's details as a list. onCreate sets the custom title and reads the "testId" extra
 * into id. onStart then fetches that record through TestDao and hands eight of its fields, in a
 * fixed order, to DetailStudentTestAdapter.
 */
package com.beldavia.syau;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldavia.dao.TestDao;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.TestBean;

public class DetailStudentTestActivity extends Activity {

	/**
	 * Stays 0 when no "testId" extra is given, so onStart then asks TestDao for id 0.
	 */
	private int id;
	
	private ImageView ivTitleBack;
	private ListView lvDetailTest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android refuses the feature
		// request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_detail_student_test);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE	, R.layout.activity_detail_student_test_title);
		
		ivTitleBack = (ImageView)findViewById(R.id.ivTitleBack);
		lvDetailTest = (ListView)findViewById(R.id.lvDetailTest);
		
		initView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Looked up in onStart rather than onCreate, so the list is refreshed each time the
		// activity comes back into view; a null result leaves the list as it was.
		TestDao td = new TestDao(this);
		TestBean tb = td.findById(id);
		if(tb != null){
			setListView(tb);
		}
	}
	
	private void initView(){
		ivTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// -1 marks a missing extra, and the field keeps its previous value.
		int id = getIntent().getIntExtra("testId", -1);
		if(id != -1){
			this.id = id;
		}
	}

	private void setListView(TestBean tb){
		if(tb != null){
			List<String> list = new ArrayList<String>();
			list.add(tb.getName());
			list.add(tb.getDistrict());
			list.add(tb.getTeachingBuilding());
			list.add(tb.getRoom());
			list.add(tb.getCourse());
			list.add(tb.getWeek());
			list.add(tb.getDay());
			list.add(tb.getTime());
			DetailStudentTestAdapter dsta = new DetailStudentTestAdapter(this, list);
			lvDetailTest.setAdapter(dsta);
		}
	}
}
