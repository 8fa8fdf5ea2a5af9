/*
 * Unit tests of XmlParser's static parsers on hand-built XML: grades, courses, exams, a teacher's
 * students, notices with attachments, weather, version and about text, user messages, and menu
 * items. The items helper builds the item runs most replies are made of, so each test reads as
 * values in their expected order. The tests also pin down what each parser does on empty, short or
 * malformed input. The parsers differ there: some give an empty list, some give null, and the
 * grades parser throws a RuntimeException.
 */
package zh.autism.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import zh.autism.bean.CourseBean;
import zh.autism.bean.GradeBean;
import zh.autism.bean.InfoBean;
import zh.autism.bean.MoreItemBean;
import zh.autism.bean.StudentBean;
import zh.autism.bean.TestBean;
import zh.autism.bean.UserInfoBean;
import zh.autism.bean.VersionInfoBean;
import zh.autism.bean.WeatherBean;

public class XmlParserTest {

	/**
	 * Wraps each text in item tags in the given order, inserting it as is, so a text must not hold
	 * <, > or &.
	 */
	private static String items(String... texts) {
		StringBuilder xml = new StringBuilder();
		for (String t : texts) {
			xml.append("<item>").append(t).append("</item>");
		}
		return xml.toString();
	}

	@Test
	public void gradesTakeTheTermOfTheirBlockAndMarkFails() {
		// A pass block starts with its term, then has five items a course, so its eleven items are
		// two courses; each fail block is one course of five items with no term.
		String xml = "<root><listPass>" + items("2013秋", "1001", "高数", "4", "必修课", "85", "1002", "英语", "2", "选修课", "优")
				+ "</listPass><listNotPassNow>" + items("2001", "物理", "3", "必修课", "40") + "</listNotPassNow>"
				+ "<listNotPassPast>" + items("2002", "化学", "2", "必修课", "55") + "</listNotPassPast></root>";
		List<GradeBean> grades = XmlParser.parseGradeXml("s1", xml);
		assertEquals(4, grades.size());
		// Both courses of the pass block take its term, and the text grade 优 is kept as given.
		assertEquals("2013秋", grades.get(1).getTerm());
		assertEquals("优", grades.get(1).getGrade());
		// Fail rows get a fixed word in place of a term: 尚不及格 from listNotPassNow and 曾不及格 from
		// listNotPassPast.
		assertEquals("尚不及格", grades.get(2).getTerm());
		assertEquals("曾不及格", grades.get(3).getTerm());
		assertEquals("s1", grades.get(3).getStudentId());
		// an empty block adds no rows
		assertEquals(1, XmlParser.parseGradeXml("s1", "<root><listPass></listPass><listNotPassNow>"
				+ items("2001", "物理", "3", "必修课", "40") + "</listNotPassNow></root>").size());
	}

	@Test(expected = RuntimeException.class)
	public void malformedGradesThrow() {
		// An unclosed block throws, unlike parseCourseXml, which returns an empty list for text
		// that is not XML.
		XmlParser.parseGradeXml("s1", "<root><listPass>");
	}

	@Test
	public void coursesGetTheirBrief() {
		// Fifteen items a course. The second to fourth (ID, name and order number) form the brief,
		// and the empty second list adds no course.
		String xml = "<root><list>" + items("信息学院", "A01", "Math", "2", "3.5", "考试", "王", "1-16周上", "3", "3~4",
				"主校", "一教", "101", "60", "45") + "</list><list></list></root>";
		// The padded ID is stored trimmed, in the studentId field even for a teacher's courses.
		List<CourseBean> courses = XmlParser.parseCourseXml(" t1 ", xml);
		assertEquals(1, courses.size());
		CourseBean c = courses.get(0);
		assertEquals("A01_Math_2", c.getCourseBrief());
		assertEquals("t1", c.getStudentId());
		// Credit, day and student count are parsed from the fifth, ninth and fifteenth items.
		assertEquals(3.5f, c.getCredit(), 0);
		assertEquals(3, c.getDay());
		assertEquals(45, c.getStudentNumber());
		assertTrue(XmlParser.parseCourseXml("t1", "not xml").isEmpty());
	}

	@Test
	public void examsAndTeachersStudents() {
		List<TestBean> tests = XmlParser.parseTestXml("s1",
				"<root><list>" + items("期末", "主校校区", "第一教学楼", "101", "高数", "18", "1", "8:00") + "</list></root>");
		assertEquals("第一教学楼", tests.get(0).getTeachingBuilding());
		assertEquals("8:00", tests.get(0).getTime());
		// Each student takes the name of its enclosing course as its course info; of its seven
		// items, the fifth is the major.
		List<StudentBean> students = XmlParser.parserTeacherStudentXml("t1", "<root><course><name>A01_Math_2</name>"
				+ "<student>" + items("s1", "张", "男", "信息", "计算机", "2013", "本科") + "</student>"
				+ "<student>" + items("s2", "刘", "女", "信息", "电子", "2013", "本科") + "</student></course></root>");
		assertEquals(2, students.size());
		assertEquals("A01_Math_2", students.get(1).getCourseInfo());
		assertEquals("电子", students.get(1).getMajor());
		assertTrue(XmlParser.parserTeacherStudentXml("t1", "<root></root>").isEmpty());
	}

	@Test
	public void infoKeepsTheTextBeforeTheAttachmentAndNamesAfterTheColon() {
		// Items are title, time and text, then a name and a link for each attachment; the second
		// entry has no attachment.
		String xml = "<root><list>" + items("通知", "2014-04-16", "正文。附件：表格", "附件：考试安排.doc", "http://a/exam.doc",
				"无冒号", "http://a/b") + "</list><list>" + items("标题", "时间", "正文 附件 ：x") + "</list></root>";
		List<InfoBean> infos = XmlParser.parseInfoXml(xml);
		// The text is cut where 附件 starts, and in the second entry the space before it is dropped
		// too.
		assertEquals("正文。", infos.get(0).getContent());
		// An attachment name keeps what follows the full-width colon, or the whole text when there
		// is no colon.
		assertEquals(List.of("考试安排.doc", "无冒号"), infos.get(0).getLinkName());
		assertEquals(List.of("http://a/exam.doc", "http://a/b"), infos.get(0).getLink());
		assertEquals("正文", infos.get(1).getContent());
		assertTrue(infos.get(1).getLink().isEmpty());
		assertTrue(XmlParser.parseInfoXml("").isEmpty());
	}

	@Test
	public void weatherNeedsFiveItems() {
		// Five weatheritem entries: the third is the high temperature and the fifth the
		// description.
		WeatherBean w = XmlParser.parseWeatherXml("<root><weather>" + "<weatheritem>4月20日</weatheritem>"
				+ "<weatheritem>周日</weatheritem><weatheritem>22</weatheritem><weatheritem>10</weatheritem>"
				+ "<weatheritem>晴</weatheritem></weather></root>");
		assertEquals("22", w.getTempHigh());
		assertEquals("晴", w.getInfo());
		// Fewer than five entries, or no weather element, give null.
		assertNull(XmlParser.parseWeatherXml("<root><weather><weatheritem>1</weatheritem></weather></root>"));
		assertNull(XmlParser.parseWeatherXml("<root></root>"));
	}

	@Test
	public void versionAndItsInfoAndAbout() {
		// The version text is trimmed, and a missing element gives null.
		assertEquals("2A1A0", XmlParser.parserVersion("<root><version> 2A1A0 </version></root>"));
		assertNull(XmlParser.parserVersion("<root></root>"));
		// Three items: the second is the update log and the third the new features.
		VersionInfoBean info = XmlParser.parserVersionInfoXml("<root>" + items("标题", "日志", "功能") + "</root>");
		assertEquals("日志", info.getUpdateLog());
		assertEquals("功能", info.getUpdateFunction());
		assertNull(XmlParser.parserVersionInfoXml("<root></root>"));
		// The about text keeps its surrounding spaces, unlike the version.
		assertEquals(" 关于 ", XmlParser.parserAboutUsXml("<root><item> 关于 </item></root>"));
	}

	@Test
	public void userMessagesComeFromTeacherBlocksOnly() {
		// The plain list is skipped; only listTeacherSend blocks become user messages, each
		// carrying the given user ID.
		List<UserInfoBean> beans = XmlParser.parserUserInfoXml("s1", "<root><list>" + items("新闻", "t", "c")
				+ "</list><listTeacherSend>" + items("作业", "2014", "明天交") + "</listTeacherSend></root>");
		assertEquals(1, beans.size());
		assertEquals("作业", beans.get(0).getTitle());
		assertEquals("s1", beans.get(0).getUserId());
	}

	@Test
	public void moreItemLinks() {
		List<MoreItemBean> items = XmlParser.parserMoreItem("<root><list>" + items("校历", "/xiaoli") + "</list><list>"
				+ items("选课", "http://x/y") + "</list><list>" + items("通讯录", "null") + "</list></root>");
		// A link starting with / is joined to the portal's base, an absolute link is kept, and the
		// text null becomes a null link.
		assertEquals("http://portal.example/mobileapp/xiaoli", items.get(0).getLink());
		assertEquals("http://x/y", items.get(1).getLink());
		assertNull(items.get(2).getLink());
		// Empty input gives null rather than an empty list.
		assertNull(XmlParser.parserMoreItem(""));
	}
}
