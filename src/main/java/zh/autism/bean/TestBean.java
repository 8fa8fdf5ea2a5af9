/*
 * Holds one exam of a student as plain fields: where it is held (district, building, room), for
 * which course, and when (week, day, time).
 */
package zh.autism.bean;

/**
 * One exam of a student.
 */
public class TestBean
{
	/**
	 * Stays 0 when built; the DAO test reads it back from a stored exam and then finds that exam
	 * again by it.
	 */
	private int id;
	private String studentId;
	private String name;
	private String district;
	private String teachingBuilding;
	private String room;
	private String course;
	/**
	 * Week, day and time are free text, and the DAO test leaves all three null; day is a String
	 * here, while the course records in that test take an int day.
	 */
	private String week;
	private String day;
	private String time;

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
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getDistrict()
	{
		return district;
	}
	public void setDistrict(String district)
	{
		this.district = district;
	}
	public String getTeachingBuilding()
	{
		return teachingBuilding;
	}
	public void setTeachingBuilding(String teachingBuilding)
	{
		this.teachingBuilding = teachingBuilding;
	}
	public String getRoom()
	{
		return room;
	}
	public void setRoom(String room)
	{
		this.room = room;
	}
	public String getCourse()
	{
		return course;
	}
	public void setCourse(String course)
	{
		this.course = course;
	}
	public String getWeek()
	{
		return week;
	}
	public void setWeek(String week)
	{
		this.week = week;
	}
	public String getDay()
	{
		return day;
	}
	public void setDay(String day)
	{
		this.day = day;
	}
	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
}
