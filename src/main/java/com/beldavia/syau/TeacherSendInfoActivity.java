/*
 * Collects a title, content and a comma-separated receiver list, typed in or filled from
 * ChooseStudentActivity. It then sends an InfoBean stamped with the current time through
 * TeacherSendInfoSerivce on a new thread. The send button stays disabled until MyHandler gets a
 * reply. A what of 10 shows success and closes the screen; any other value reports failure and
 * leaves the form for another try.
 */
package com.beldavia.syau;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zh.autism.bean.InfoBean;
import zh.autism.web_service.TeacherSendInfoSerivce;

/**
 * @comment 描述：教师给所选学生发送消息
 */
public class TeacherSendInfoActivity extends Activity {
	/**
	 * Request code checked in onActivityResult.
	 */
	private static final int CHOOSE_STUDENT = 10;
	// 控件
	private ImageView ivTitleBack;// 返回键
	private EditText etTitle, etContent;
	private AutoCompleteTextView actvStudent;// 接收者，每项为“学号_姓名”，以逗号分隔
	private ImageView ivAddStudent;// 打开选择学生的界面
	private Button btnSend;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme applies before any view is inflated.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// 设置标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom-title feature has to be requested before setContentView. The title layout is
		// then applied with setFeatureInt once content is set.
		this.setContentView(R.layout.activity_teacher_send_info);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_teacher_send_info_title);
		ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		actvStudent = (AutoCompleteTextView) findViewById(R.id.actvStudent);
		ivAddStudent = (ImageView) findViewById(R.id.ivAddStudent);
		btnSend = (Button) findViewById(R.id.btnSend);
		// Created on the UI thread, so messages the sending thread posts to it are handled there.
		handler = new MyHandler(this);

		ivTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivAddStudent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TeacherSendInfoActivity.this, ChooseStudentActivity.class);
				startActivityForResult(i, CHOOSE_STUDENT);
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * 选择的学生（每项“学号_姓名”）填入接收者
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply with result code 20 and data is used. The chosen entries replace whatever
		// was typed.
		if (requestCode == CHOOSE_STUDENT && resultCode == 20 && data != null) {
			List<String> students = data.getStringArrayListExtra("selectedChilds");
			actvStudent.setText(TextUtils.join(",", students));
		}
	}

	/**
	 * 接收者的学号，以逗号分隔
	 */
	private String getReceiverIds() {
		// Keeps the part before the first underscore of each entry, trimmed, and drops blanks and
		// repeats. Example: "1001_a, 1002_b,1001_a" gives "1001,1002". An entry without an
		// underscore is kept whole.
		List<String> ids = new ArrayList<String>();
		for (String student : actvStudent.getText().toString().split(",")) {
			String id = student.split("_")[0].trim();
			if (id.length() != 0 && !ids.contains(id)) {
				ids.add(id);
			}
		}
		return TextUtils.join(",", ids);
	}

	private void send() {
		final String receiverIds = getReceiverIds();
		String title = etTitle.getText().toString().trim();
		// Content may be empty. Only the title and receivers are required.
		if (title.length() == 0 || receiverIds.length() == 0) {
			Toast.makeText(this, "标题或接收者不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		final InfoBean bean = new InfoBean();
		bean.setTitle(title);
		// Minute precision, in the device's default time zone.
		bean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		bean.setContent(etContent.getText().toString());
		// Disabled so a second tap can't start another send while one is pending. Any reply from
		// the handler enables it again.
		btnSend.setEnabled(false);
		// 网络请求在子线程中执行
		new Thread() {
			@Override
			public void run() {
				new TeacherSendInfoSerivce().SendInfo(handler, TeacherSendInfoActivity.this,
						receiverIds, bean);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		private final WeakReference<TeacherSendInfoActivity> mActivity;

		public MyHandler(TeacherSendInfoActivity activity) {
			mActivity = new WeakReference<TeacherSendInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the reply is dropped.
			TeacherSendInfoActivity activity = mActivity.get();
			if (activity != null) {
				activity.btnSend.setEnabled(true);
				// A what of 10 is treated as success, and every other value as failure.
				if (msg.what == 10) {
					Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG).show();
					activity.finish();
				} else {
					Toast.makeText(activity, "发送失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
