/*
 * Shows the "more" page on the main screen and routes taps on its rows to logout, exit and about
 * actions. The view is inflated once, cached in rootView and reused across view re-creations,
 * while mainActivity, captured when the fragment attaches, serves as context for dialogs, DAOs and
 * intents. Logout and exit both stop WebService first, then either reset the login state and
 * restart MainActivity, or end the process.
 */
package com.githang.navigatordemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.VersionDao;
import com.beldavia.syau.AboutActivity;
import com.beldavia.syau.MainActivity;
import com.beldavia.syau.R;

import zh.autism.web_service.WebService;

/**
 * 说明：“更多”Fragment
 */
public class MoreTeacherFragment extends BaseFragment
{
	private View rootView;
	private MainActivity mainActivity;
	private TextView tvVersion;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mainActivity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The view and its listeners are built only on the first call; later calls hand back the
		// same cached view.
		if (null == rootView)
		{
			rootView = inflater.inflate(R.layout.fragment_student_more, null,
					false);
			initFragment();
		}
		// A View can have only one parent, so the cached view is detached from the container it
		// was last added to before it is returned for a new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initFragment()
	{
		MyListener listener = new MyListener();
		// Only logout, exit and about have cases in onClick; taps on the return-message and
		// version rows reach the default branch and do nothing.
		rootView.findViewById(R.id.llReturnMessage).setOnClickListener(listener);
		rootView.findViewById(R.id.llVersion).setOnClickListener(listener);
		rootView.findViewById(R.id.llLoginOut).setOnClickListener(listener);
		rootView.findViewById(R.id.llExit).setOnClickListener(listener);
		rootView.findViewById(R.id.llAbout).setOnClickListener(listener);
		tvVersion = (TextView) rootView.findViewById(R.id.tvVersion);
		VersionDao dao = new VersionDao(mainActivity);
		String version = dao.findVersion();
		if (version != null)
		{
			// The stored version uses "A" as its separator, e.g. "1A2A0" is shown as "1.2.0"; a
			// null version leaves the text view unchanged.
			tvVersion.setText(version.replace("A", "."));
		}
	}

	private class MyListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.llLoginOut:
					AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
					builder1.setMessage("确认注销吗？");
					builder1.setTitle("提示");
					builder1.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Teardown order: stop the background service, clear the saved login,
							// reset the static user fields, then close this activity and open a
							// fresh MainActivity.
							Intent intent = new Intent();
							intent.setClass(mainActivity, WebService.class);
							mainActivity.stopService(intent);
							dialog.dismiss();
							PreferenceDao dao = new PreferenceDao(mainActivity);
							dao.clearRecordLogin();
							MainActivity.currentUser = MainActivity.NO_USER;
							MainActivity.userId = null;
							MainActivity.tag = true;
							mainActivity.finish();
							Intent i = new Intent();
							i.setClass(mainActivity, MainActivity.class);
							startActivity(i);
							Toast.makeText(mainActivity, "注销成功", Toast.LENGTH_LONG)
									.show();
						}
					});
					builder1.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder1.create().show();
					break;
				case R.id.llExit:
					AlertDialog.Builder builder2 = new AlertDialog.Builder(mainActivity);
					builder2.setMessage("确认退出吗？");
					builder2.setTitle("提示");
					builder2.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							intent.setClass(mainActivity, WebService.class);
							mainActivity.stopService(intent);
							dialog.dismiss();
							// Ends the app's own process right away, after the service stop has
							// been requested.
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					});
					builder2.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder2.create().show();
					break;
				case R.id.llAbout:
					Intent i = new Intent();
					i.setClass(mainActivity, AboutActivity.class);
					mainActivity.startActivity(i);
					break;
				default:
					break;
			}
		}

	}
}
