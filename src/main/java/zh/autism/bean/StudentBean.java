/*
 * Holds one student of a course as plain text fields plus an int id, read and written through
 * getters and setters with no checks.
 */
package zh.autism.bean;

/**
 * One student of a teacher's course; courseInfo is the course brief.
 */
public class StudentBean
{
	/**
	 * Stays 0 until a caller sets it.
	 */
	private int id;
	private String studentId;
	private String studentName;
	private String gender;
	private String college;
	private String major;
	/**
	 * No setter trims, parses or rejects its value, so grade and type come back exactly as stored.
	 */
	private String grade;
	private String type;
	/**
	 * As a course brief it takes a form like "A01_Math_2", the brief the DAO tests give a course;
	 * nothing here checks that form.
	 */
	private String courseInfo;

	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getStudentId()
	{
		return studentId;
	}
	public void setStudentId(String studentId)
	{
		this.studentId = studentId;
	}
	public String getStudentName()
	{
		return studentName;
	}
	public void setStudentName(String studentName)
	{
		this.studentName = studentName;
	}
	public String getGender()
	{
		return gender;
	}
	public void setGender(String gender)
	{
		this.gender = gender;
	}
	public String getCollege()
	{
		return college;
	}
	public void setCollege(String college)
	{
		this.college = college;
	}
	public String getMajor()
	{
		return major;
	}
	public void setMajor(String major)
	{
		this.major = major;
	}
	public String getGrade()
	{
		return grade;
	}
	public void setGrade(String grade)
	{
		this.grade = grade;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getCourseInfo()
	{
		return courseInfo;
	}
	public void setCourseInfo(String courseInfo)
	{
		this.courseInfo = courseInfo;
	}
}
