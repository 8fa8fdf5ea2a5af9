/*
 * SimpleAdapter binds each row's name, grade and credit strings. Each row also has a checkbox
 * whose state is kept in a map keyed by row position, not in the recycled row views. getIsSelected
 * returns that same live map, so callers read the current choices directly.
 */
package com.beldavia.syau;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绩点计算器的课程列表：每行一个复选框，记录各行是否选中
 */
public class DialogGradeChooseAdapter extends SimpleAdapter {

	// 行号 -> 是否选中
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public DialogGradeChooseAdapter(Context context, List<Map<String, String>> data) {
		super(context, data, R.layout.list_item_grade_dialog,
				new String[] { "name", "grade", "credit" },
				new int[] { R.id.tvName, R.id.tvGrade, R.id.tvCredit });
		// Seeding every position of the original data with false lets getView unbox the entry for
		// any of those rows.
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		CheckBox cbChoose = (CheckBox) v.findViewById(R.id.cbChoose);
		// 先去掉旧的监听，复用的行恢复本行的选中状态时不会改到别的行
		cbChoose.setOnCheckedChangeListener(null);
		cbChoose.setChecked(isSelected.get(position));
		cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// position is the final parameter captured for this binding, so the toggle writes
				// to the row this view currently shows.
				isSelected.put(position, isChecked);
			}
		});
		return v;
	}
}
