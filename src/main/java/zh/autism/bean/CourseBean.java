/*
 * Data holder for one course: identifiers, credit, test type, teacher, the week, day and section
 * of its schedule, location, capacity and student number. Apart from the accessors, parserWeek
 * turns the free-text week field into a list of week numbers.
 */
package zh.autism.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One course of a student or a teacher, as the course table stores it.
 */
public class CourseBean
{
	private int id;
	private String studentId;
	private String courseBrief;
	private String college;
	private String courseId;
	private String courseName;
	private String orderNumber;
	private float credit;
	private String testType;
	private String teacherName;
	private String week;
	private int day;
	private String section;
	private String district;
	private String building;
	private String classroom;
	private int capacity;
	private int studentNumber;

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
	public String getCourseBrief()
	{
		return courseBrief;
	}
	public void setCourseBrief(String courseBrief)
	{
		this.courseBrief = courseBrief;
	}
	public String getCollege()
	{
		return college;
	}
	public void setCollege(String college)
	{
		this.college = college;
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
	public String getOrderNumber()
	{
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber)
	{
		this.orderNumber = orderNumber;
	}
	public float getCredit()
	{
		return credit;
	}
	public void setCredit(float credit)
	{
		this.credit = credit;
	}
	public String getTestType()
	{
		return testType;
	}
	public void setTestType(String testType)
	{
		this.testType = testType;
	}
	public String getTeacherName()
	{
		return teacherName;
	}
	public void setTeacherName(String teacherName)
	{
		this.teacherName = teacherName;
	}
	public String getWeek()
	{
		return week;
	}
	public void setWeek(String week)
	{
		this.week = week;
	}
	public int getDay()
	{
		return day;
	}
	public void setDay(int day)
	{
		this.day = day;
	}
	public String getSection()
	{
		return section;
	}
	public void setSection(String section)
	{
		this.section = section;
	}
	public String getDistrict()
	{
		return district;
	}
	public void setDistrict(String district)
	{
		this.district = district;
	}
	public String getBuilding()
	{
		return building;
	}
	public void setBuilding(String building)
	{
		this.building = building;
	}
	public String getClassroom()
	{
		return classroom;
	}
	public void setClassroom(String classroom)
	{
		this.classroom = classroom;
	}
	public int getCapacity()
	{
		return capacity;
	}
	public void setCapacity(int capacity)
	{
		this.capacity = capacity;
	}
	public int getStudentNumber()
	{
		return studentNumber;
	}
	public void setStudentNumber(int studentNumber)
	{
		this.studentNumber = studentNumber;
	}

	/**
	 * The teaching weeks that the week text names: "1-16周上" gives 1 to 16, "2,4,6周上" gives 2, 4
	 * and 6, and "单" or "双" after a range keeps only its odd or even weeks.
	 */
	public List<Integer> parserWeek()
	{
		List<Integer> weeks = new ArrayList<Integer>();
		// A missing week text yields an empty list rather than null.
		if (week == null)
		{
			return weeks;
		}
		// Splits on both ASCII and full-width commas. Results keep the written order and
		// duplicates, so "1-4,3" gives 1, 2, 3, 4, 3.
		for (String part : week.replace("周上", "").split("[,，]"))
		{
			// 1 keeps odd weeks, 0 keeps even weeks, and -1 keeps all of them.
			int parity = part.contains("单") ? 1 : part.contains("双") ? 0 : -1;
			// Strips everything except digits and hyphens. For example, "1-15单" becomes "1-15",
			// which gives 1 and 15; with parity 1 that produces 1, 3, …, 15.
			String[] range = part.replaceAll("[^0-9-]", "").split("-");
			try
			{
				// A part left with no digits, such as an empty piece after a trailing comma,
				// throws NumberFormatException and is skipped. A number too large for int is
				// skipped the same way.
				int first = Integer.parseInt(range[0]);
				int last = range.length > 1 ? Integer.parseInt(range[1]) : first;
				// A single number gives just that week. A range written high to low, such as
				// "9-3", adds nothing.
				for (int i = first; i <= last; i++)
				{
					if (parity == -1 || i % 2 == parity)
					{
						weeks.add(i);
					}
				}
			}
			catch (NumberFormatException e)
			{
			}
		}
		return weeks;
	}
}
