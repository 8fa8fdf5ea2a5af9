/*
 * Lets the logged-in student tick passed courses in a list and computes a credit-weighted grade
 * point average over the ticked ones. initListView reads the username from preferences, loads the
 * passed grades into data (one map per row) and hands data to the adapter. The calc button reads
 * the adapter's selection map, whose integer keys are row positions in data, and shows the result
 * with two decimals. calcGpa reuses the stored username to ask whether each course was failed
 * before.
 */
package com.beldavia.syau;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.GradeDao;
import com.beldavia.dao.PreferenceDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zh.autism.bean.GradeBean;

public class MyDialogActivity extends Activity {

	private static final String TAG = "MyDialogActivity";
	
	private ListView lvCourse;
	private Button btnReturn, btnCalc;
	private TextView tvGpa;
	
	private List<Map<String, String>> data;
	private DialogGradeChooseAdapter adapter;
	
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_dialog);

		// 获取控件
		lvCourse = (ListView) findViewById(R.id.lvCourse);
		btnReturn = (Button) findViewById(R.id.btnQuit);
		btnCalc = (Button) findViewById(R.id.btnOK);
		tvGpa = (TextView) findViewById(R.id.tvGpa);
		
		// 初始化listview
		initListView();
		
		// 给button设置监听器
		setListener();
	}
	
	private void initListView() {
		// 获取用户id
		PreferenceDao preferenceDao = new PreferenceDao(this);
		// Kept in a field because calcGpa needs it later for the retake check.
		username = (String) preferenceDao.getRecord().get("username");
		
		GradeDao dao = new GradeDao(this);
		// 获取所有通过的成绩
		List<GradeBean> beans = dao.findAllPassByStudentId(username);
		// 将成绩bean中的数据提取出来放进data中 
		data = new ArrayList<Map<String, String>>();
		// Rows keep the order of beans, so list position i is data.get(i); calcGpa relies on this
		// index link.
		for (GradeBean bean : beans) {
			Map<String, String> map = new HashMap<String, String>();
			// 课程id用于判断是否重修
			map.put("courseid", bean.getCourseId());
			map.put("name", bean.getCourseName());
			map.put("type", bean.getType());
			map.put("grade", bean.getGrade());
			map.put("credit", bean.getCredit());
			data.add(map);
		}
		
		adapter = new DialogGradeChooseAdapter(this, data);
		lvCourse.setAdapter(adapter);
	}
	
	private void setListener() {
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialogActivity.this.finish();
			}
		});
		
		/**
		 * 计算绩点的按钮，将listview中选定的成绩都计算进去，得出绩点
		 */
		btnCalc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断adapter是否被初始化，否则adapter中isSelected会出现空指针错误
				if(adapter != null) {
					// 这个map里面存储了对应item是否被选中
					Map<Integer, Boolean> isSelected = adapter.getIsSelected();
					DecimalFormat df = new DecimalFormat("0.00");
					// The "0.00" pattern rounds to two decimals, so 2.84 shows "2.84" and an empty
					// selection shows "0.00".
					String gpa = df.format(calcGpa(isSelected));
					tvGpa.setText(gpa);
					Toast.makeText(MyDialogActivity.this, gpa, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * 根据所选的成绩计算出绩点  计算公式 为 各科加权绩点/学分
	 * @param isSelected  
	 * @return
	 */
	private float calcGpa(Map<Integer, Boolean> isSelected) {
		// 用来记录参与计算的学分和
		float creditSum = 0, numerator = 0;
		float credit, grade;
		// 获取成绩类，用认定重修的方法
		GradeDao dao = new GradeDao(this);
		int sum = 0;
		// 计算绩点  
		for(Integer key : isSelected.keySet()) {
			// 判断是否被选中了
			if (isSelected.get(key)) {
				// The selection key is used directly as an index into data, so it must be a valid
				// row position.
				Map<String, String> map = data.get(key);
				// 判断课程名是否为空，否则数据库中会出现空记录
				if (!"".equals(map.get("name"))) {
					// 得到这份成绩的成绩， 是数值/文字
					String gradeStr = map.get("grade");
					// Text grades become fixed scores of 95, 85, 75 and 65, anything else is
					// parsed as a number, and unparseable text counts as 50, which yields point 0.
					if (gradeStr.equals("优")) {
						grade = 95;
					} else if (gradeStr.equals("中")) {
						grade = 75;
					} else if (gradeStr.equals("良")) {
						grade = 85;
					} else if (gradeStr.equals("及格")) {
						grade = 65;
					} else {
						try {
							grade = Float.parseFloat(gradeStr);
						} catch (NumberFormatException e) {
							// 认定不及格了
							grade = 50;
						}
					}
					// 59分及以下按50分计，绩点为0
					if (grade <= 59) {
						grade = 50;
					}
					// 判断是否是重修
					if(dao.hasNotPassPast(username, map.get("courseid")) && grade >= 60) {
						// A course failed earlier and now passed is capped at 60, so a retake
						// scored 85 gives (60-50)/10 = 1.0 instead of 3.5.
						grade = 60;
					}
					// Credit must be a numeric string, since a NumberFormatException here is not
					// caught.
					credit = Float.parseFloat(map.get("credit"));
					sum++;
					// 求出总的学分
					creditSum += credit;
					// 进行绩点计算   例：某科91分 学分为2， 则绩点为 (91-50)/10 = 4.1 再乘上学分
					// numerator 加上 4.1 * 2
					numerator += (grade - 50) / 10 * credit;
				}
			}
		}
		
		Log.i(TAG, "sum=" + sum);
		
		// 没有选中课程时绩点为0
		if (creditSum == 0)
			return 0;
		// Example: 91 with 2 credits and 70 with 3 credits gives (4.1*2 + 2.0*3) / 5 = 14.2 / 5 =
		// 2.84.
		return numerator / creditSum;
	}
	
	
	
}
