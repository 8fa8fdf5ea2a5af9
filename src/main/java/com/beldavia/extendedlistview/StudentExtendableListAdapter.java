/*
 * Supplies rows to an expandable list from a list of GroupInfo: one group row per entry showing
 * its CourseInfo, and one child row per StudentInfo, each with a checkbox bound to the item's
 * checked flag. Checking a child writes that StudentInfo's flag. Checking a group writes the
 * CourseInfo flag and every child's flag in that group, then ticks the child checkboxes already
 * built for it. Listeners find their data through view tags: the group row carries its position,
 * and each child row and its checkbox carry a map of group and child positions, so the checkboxes
 * must be direct children of their row roots. Row views are inflated anew on every call rather
 * than reused.
 */
package com.beldavia.extendedlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beldavia.syau.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentExtendableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Shared with the caller, not copied; positions from the list index straight into it.
	 */
	private List<GroupInfo> group;
	private Context context;
	private final static String TAG = "StudentExtendableListAdapter";
	private LayoutInflater mChildInflater;// 子项布局渲染器
	private LayoutInflater mGroupInflater;// 父项布局渲染器

	/**
	 * Every child checkbox built with data is appended here, one entry per child row built, and
	 * the shown code never removes any; GroupCheckedChangeListener scans it to tick the boxes of a
	 * group.
	 */
	private List<CheckBox> currentChilds = new ArrayList<CheckBox>();

	public StudentExtendableListAdapter(Context c, List<GroupInfo> groupList) {
		super();
		context = c;
		Log.i(TAG, "OnCreate");
		mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.group = groupList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds reports false: an id names a slot, not
		// an item.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return group.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; their input comes through the checkbox listener instead.
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Log.i(TAG, "getGroupView");
		// convertView is ignored and a fresh row is inflated each time, so the holder is built and
		// dropped per call; inflating without a parent is what the lint suppression covers.
		convertView = mGroupInflater.inflate(
				R.layout.course_expandable_list_item, null);
		CourseExpandableListHolder holder = new CourseExpandableListHolder();
		holder.courseName = (TextView) convertView
				.findViewById(R.id.tvCourseName);
		holder.courseId = (TextView) convertView.findViewById(R.id.tvCourseId);
		holder.courseOrder = (TextView) convertView
				.findViewById(R.id.tvCourseOrder);
		holder.checkboxCourse = (CheckBox) convertView
				.findViewById(R.id.checkboxCourse);
		GroupInfo info = group.get(groupPosition);// 得到一个父节点
		if (info != null) {// 如果对象不为空
			holder.courseName.setText(info.getParent().getCourseName());
			holder.courseId.setText(info.getParent().getCourseId());
			holder.courseOrder.setText(info.getParent().getCourseOrder());
			// Checked state is restored before the listener is attached, so this setChecked cannot
			// run the listener on the new box.
			holder.checkboxCourse.setChecked(info.getParent().isChecked());
			GroupCheckedChangeListener groupChangeListener = new GroupCheckedChangeListener();
			holder.checkboxCourse.setOnCheckedChangeListener(groupChangeListener);
		}
		// The row's tag is the bare group position, read back by GroupCheckedChangeListener
		// through the checkbox's parent.
		convertView.setTag(groupPosition);
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = mChildInflater.inflate(
				R.layout.student_expandable_list_item, null);
		StudentExpandableListHolder holder = new StudentExpandableListHolder();
		// This holder tag is replaced by the position map below whenever info is not null, and
		// ChildCheckedChangeListener expects that map.
		convertView.setTag(holder);
		holder.studentName = (TextView) convertView
				.findViewById(R.id.tvStudentName);
		holder.studentId = (TextView) convertView
				.findViewById(R.id.tvStudentId);
		holder.checkboxStudent = (CheckBox) convertView
				.findViewById(R.id.checkboxStudent);
		StudentInfo info = group.get(groupPosition).getChild(childPosition);// 得到对应的对象
		if (info != null) {// 如果对象不为空
			holder.studentName.setText(info.getStudentName());
			holder.studentId.setText(info.getStudentId());
			holder.checkboxStudent.setChecked(info.isChecked());
			ChildCheckedChangeListener childChangeListener = new ChildCheckedChangeListener();
			holder.checkboxStudent
					.setOnCheckedChangeListener(childChangeListener);// 设定子项中数据
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("childPosition", childPosition);
			map.put("groupPosition", groupPosition);
			// The checkbox's own map lets GroupCheckedChangeListener tell which group each stored
			// box belongs to.
			holder.checkboxStudent.setTag(map);
			currentChilds.add(holder.checkboxStudent);
			convertView.setTag(map);
		}
		return convertView;
	}

	class CourseExpandableListHolder {
		TextView courseName;
		TextView courseId;
		TextView courseOrder;
		CheckBox checkboxCourse;
	}

	class StudentExpandableListHolder {
		TextView studentName;
		TextView studentId;
		CheckBox checkboxStudent;
	}

	class ChildCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Positions come from the row's tag set when the row was built; a map of groupPosition
			// 2 and childPosition 0 sets the first StudentInfo of the third group.
			View view = (View) buttonView.getParent();
			@SuppressWarnings("unchecked")
			Map<String, Integer> map = (Map<String, Integer>) view.getTag();
			int groupPosition = map.get("groupPosition").intValue();
			int childPosition = map.get("childPosition").intValue();
			group.get(groupPosition).getChild(childPosition)
					.setChecked(isChecked);// 把对应的数据设定为isChecked的状态

		}

	}

	class GroupCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int groupPosition = (Integer) ((View) buttonView.getParent())
					.getTag();
			GroupInfo groupInfo = group.get(groupPosition);
			// The group's data and every child's data are set first, so children off screen are
			// updated even though no checkbox exists for them.
			groupInfo.getParent().setChecked(isChecked);
			List<StudentInfo> childs = groupInfo.getChild();
			List<String> studentIdList = new ArrayList<String>();
			for (StudentInfo child : childs) {
				child.setChecked(isChecked);
				studentIdList.add(child.getStudentId());
			}
			// Only boxes whose group matches are changed; setChecked runs
			// ChildCheckedChangeListener only for boxes whose state actually flips, and that
			// writes the same value to the data again.
			for (CheckBox child : currentChilds) {
				int childGroupPosition = (Integer) ((Map<String, Integer>) child
						.getTag()).get("groupPosition");
				if (groupPosition == childGroupPosition) {
					child.setChecked(isChecked);
				}
			}

		}

	}
}
