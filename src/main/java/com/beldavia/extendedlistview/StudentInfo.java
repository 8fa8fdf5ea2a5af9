package com.beldavia.extendedlistview;

/**
 * The child row of the expandable list: one student and whether its box is checked.
 */
public class StudentInfo {
	private String studentName;
	private String studentId;
	private boolean checked;

	public StudentInfo(String studentName, String studentId, boolean checked) {
		super();
		this.studentName = studentName;
		this.studentId = studentId;
		this.checked = checked;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getStudentId() {
		return studentId;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * checked is the only field that can change after construction; name and id keep the values
	 * given.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
