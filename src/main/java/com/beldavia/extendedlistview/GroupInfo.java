/*
 * Pairs one CourseInfo with the list of StudentInfo under it; the child methods act directly on
 * the list passed to the constructor or setChild, so changes show in that same list.
 */
package com.beldavia.extendedlistview;

import java.util.List;

public class GroupInfo {
	private CourseInfo parent;
	private List<StudentInfo> child;

	public GroupInfo(CourseInfo parent, List<StudentInfo> child) {
		super();
		this.parent = parent;
		this.child = child;
	}

	public void add(StudentInfo childItem) {
		child.add(childItem);
	}

	public void remove(StudentInfo childItem) {
		child.remove(childItem);
	}

	/**
	 * Removes by index, unlike remove(StudentInfo), which removes the first equal element.
	 */
	public void remove(int p) {
		child.remove(p);
	}

	public int getChildSize() {
		return child.size();
	}

	public StudentInfo getChild(int p) {
		return child.get(p);
	}

	public CourseInfo getParent() {
		return parent;
	}

	public void setParent(CourseInfo parent) {
		this.parent = parent;
	}

	public List<StudentInfo> getChild() {
		return child;
	}

	public void setChild(List<StudentInfo> child) {
		this.child = child;
	}

}
