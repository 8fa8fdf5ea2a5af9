/*
 * Wraps a PopupWindow holding a ListView, backed by an ArrayAdapter over itemList. Callers append
 * strings with addItems, attach one item listener, and show the menu below an anchor view. The
 * window's width and vertical offset come from dimension resources, and its height wraps its
 * content.
 */
package com.beldavia.syau;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 标题栏右侧的下拉菜单
 */
public class PopMenu {
	/**
	 * Shared with the adapter. addItems appends here and then notifies it, so duplicates are kept,
	 * and nothing in this class removes an item.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;
	private ListView listView;
	private Context context;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击菜单外部时关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				context.getResources().getColor(R.color.background_popmenu)));
		popupWindow.setOutsideTouchable(true);
		// Being focusable, the window receives key events such as back while it is open.
		popupWindow.setFocusable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void addItems(String[] items) {
		for (String item : items) {
			itemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The x offset of 0 lines up the menu's left edge with the anchor's, and only the vertical
	 * offset is taken from resources.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
