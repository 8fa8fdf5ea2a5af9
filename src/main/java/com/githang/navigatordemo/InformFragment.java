/*
 * Lists the notices stored by OfficeInfoDao and lets the user pull to refresh them from the web
 * service. The refresh runs WebThread on RefreshableView's background thread, with MyHandler as
 * the reply target. The handler ends the refresh and, unless the tag reports a failure, reloads
 * the list from the database. Tapping a row opens DetailInformActivity with that notice's title
 * and time.
 */
package com.githang.navigatordemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.beldavia.dao.OfficeInfoDao;
import com.beldavia.syau.DetailInformActivity;
import com.beldavia.syau.R;
import com.beldavia.syau.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zh.autism.bean.InfoBean;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

/**
 * 教务通知界面
 */
public class InformFragment extends BaseFragment {

	private View rootView;
	private RefreshableView refreshableView;
	private ListView lvInform;
	private Handler mHandler;
	/**
	 * setListView replaces this list rather than clearing it. The click listener reads the field
	 * at click time, so it always sees the current list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_inform, null, false);
		refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
		lvInform = (ListView) rootView.findViewById(R.id.lvInform);
		// Created in onCreateView on the UI thread, so WebThread's messages are handled there.
		mHandler = new MyHandler();

		// WebThread.OFFICE_INFORM also acts as the id that keys this screen's last-refresh time.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				new WebThread(getActivity(), WebService.newBinder(), mHandler, new Bundle(),
						WebThread.OFFICE_INFORM).getOfficeInformService();
			}
		}, WebThread.OFFICE_INFORM);

		lvInform.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, because the adapter is built over that same
				// list.
				Map<String, Object> map = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("title", (String) map.get("title"));
				intent.putExtra("time", (String) map.get("time"));
				intent.setClass(getActivity(), DetailInformActivity.class);
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads every time the fragment starts, so notices saved while it was away appear on
		// return.
		setListView();
	}

	/**
	 * 本地的通知，最新的在前
	 */
	private void setListView() {
		List<InfoBean> beans = new OfficeInfoDao(getActivity()).findAll();
		list = new ArrayList<Map<String, Object>>();
		// Iterates from the end. For example, DAO order A, B, C is shown as C, B, A.
		for (int i = beans.size() - 1; i >= 0; i--) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", beans.get(i).getTitle());
			map.put("time", beans.get(i).getTime());
			list.add(map);
		}
		// A new adapter is built over the new list instead of notifying the old one.
		lvInform.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.list_item_info,
				new String[] { "title", "time" }, new int[] { R.id.tvTitle, R.id.tvTime }));
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Called before the detached check, so the header is reset even when no activity is
			// left to update.
			refreshableView.finishRefreshing();
			if (getActivity() == null) {
				return;
			}
			int tag = msg.getData().getInt("tag");
			// Tags -9 and -10 each show their own failure message. Any other tag reloads the list
			// from the database.
			if (tag == -9) {
				Toast.makeText(getActivity(), "网络连接不可用，请检查网络设置", Toast.LENGTH_LONG).show();
			} else if (tag == -10) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			} else {
				setListView();
			}
		}
	}
}
