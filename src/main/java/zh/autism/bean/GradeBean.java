/*
 * Holds one grade record as plain fields behind getters and setters, with no checks, defaults or
 * logic of its own.
 */
package zh.autism.bean;

/**
 * One grade of a student; term also holds the fail markers 尚不及格 and 曾不及格.
 */
public class GradeBean
{
	private int id;
	private String studentId;
	private String courseId;
	private String courseName;
	/**
	 * Credit stays text, such as "2.0" in the DAO tests, while the course records in those same
	 * tests carry a float credit.
	 */
	private String credit;
	private String type;
	/**
	 * The grade is text as well, e.g. "85" or "40"; nothing here parses it or bounds it.
	 */
	private String grade;
	private String term;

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
	public String getCourseId()
	{
		return courseId;
	}
	public void setCourseId(String courseId)
	{
		this.courseId = courseId;
	}
	public String getCourseName()
	{
		return courseName;
	}
	public void setCourseName(String courseName)
	{
		this.courseName = courseName;
	}
	public String getCredit()
	{
		return credit;
	}
	public void setCredit(String credit)
	{
		this.credit = credit;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getGrade()
	{
		return grade;
	}
	public void setGrade(String grade)
	{
		this.grade = grade;
	}
	public String getTerm()
	{
		return term;
	}
	public void setTerm(String term)
	{
		this.term = term;
	}
}
