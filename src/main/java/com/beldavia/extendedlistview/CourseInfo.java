package com.beldavia.extendedlistview;

/**
 * The group row of the expandable list: one course and whether its box is checked.
 */
public class CourseInfo {
	private String courseName;
	private String courseId;
	private String courseOrder;
	private boolean checked;

	public CourseInfo(String courseName, String courseId, String courseOrder,
			boolean checked) {
		super();
		this.courseName = courseName;
		this.courseId = courseId;
		this.courseOrder = courseOrder;
		this.checked = checked;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCourseOrder() {
		return courseOrder;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * checked is the only field that can change after construction; name, id and order keep the
	 * values given to the constructor.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
