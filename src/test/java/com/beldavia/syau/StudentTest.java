/*
 * Exercises a student's course screens after logging in through Host: the three rows of the course
 * tab, the timetable and its day pages, grades by term with their GPA, the GPA calculator and the
 * exam list. Helpers open an activity through its whole setup, open one while its first fetch is
 * still showing its spinner, move a timetable's pager to a day and return that page's view, read a
 * TextView, and pick an entry of the title bar's popup menu. Results are checked both on screen,
 * often through Host.screen, and in what CourseDao, GradeDao and PreferenceDao have stored for the
 * student. The expected texts and counts are those StubServer returns for each student number.
 */
package com.beldavia.syau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldavia.courseviewpager.CommonCourseFragment;
import com.beldavia.dao.CourseDao;
import com.beldavia.dao.GradeDao;
import com.beldavia.dao.PreferenceDao;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zh.autism.bean.CourseBean;

/** Jobs 10 to 16 and 27: a student's 课表 menu, timetable, grades, GPA calculator and exams. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {

	@Before
	public void boot() throws Exception {
		// Resets the server, the bound WebService and the app's static login state before each
		// test.
		Host.boot();
	}

	/**
	 * Robolectric's setup runs create, start, postCreate, resume and visible, so the screen is
	 * fully shown when this returns.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens a screen whose first fetch is still running: the centred spinner shows, not the pull header's. */
	private static <T extends android.app.Activity> T openFetching(Class<T> screen) {
		// Only create has run, so the asserts see the layout as it stands right after onCreate.
		ActivityController<T> controller = Robolectric.buildActivity(screen).create();
		View spinner = controller.get().findViewById(R.id.progress_bar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The spinner's parent must be the first child of the content root, which tells it apart
		// from a spinner inside the pull header.
		assertSame(((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0), spinner.getParent());
		// Runs the rest of the lifecycle in the order setup would use.
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** The view of one day's page of a timetable. */
	static View day(FragmentActivity timetable, int day) {
		ViewPager pager = (ViewPager) timetable.findViewById(R.id.vp);
		// Selecting the item makes the pager attach that day's fragment, which may only happen
		// once the main thread runs.
		pager.setCurrentItem(day);
		// The support FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":"
		// + position, so day 2 is looked up under that tag ending in ":2".
		Host.waitFor("the day's page", () -> timetable.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp + ":" + day) != null);
		return timetable.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + day)
				.getView();
	}

	static String text(View view, int id) {
		// Throws ClassCastException if the id belongs to something other than a TextView.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the title bar's menu. */
	static void menu(android.app.Activity screen, int position) {
		Host.tap(screen, R.id.imgShowPopup);
		// The menu is the application's latest popup window; its list holds the entries, where
		// position 0 is the update and 1 the display mode used by the tests below.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		shadowOf(items).performItemClick(position);
	}

	@Test
	public void theCourseTabOpensTheThreeScreens() {
		MainActivity main = Host.login("201314010", "pass1234", 2);
		// The rows and screens arrays pair up by index, so each tap must start the screen at the
		// same position.
		int[] rows = { R.id.rlCourse, R.id.rlGrade, R.id.rlTest };
		Class<?>[] screens = { CourseActivity.class, StudentGradeActivity.class, StudentTestActivity.class };
		for (int i = 0; i < 3; i++) {
			Host.tap(main, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theTimetableIsFetchedAndShowsEachCourseInItsPeriod() {
		Host.login("201314010", "pass1234", 2);
		CourseActivity timetable = open(CourseActivity.class);
		// Waits for both the three stored courses and the first course view, since the data can be
		// stored before the pages are drawn.
		Host.waitFor("the courses", () -> new CourseDao(timetable).findByStudentId("201314010").size() == 3
				&& timetable.findViewById(R.id.tvCourse1) != null);
		View monday = day(timetable, 0);
		// The first slot of Monday's page holds the course name with its weeks, its room and the
		// 08:00-09:40 period.
		assertEquals("高等数学(1-16周上)", text(monday, R.id.tvCourse1));
		assertEquals("101", text(monday, R.id.tvPoint1));
		assertEquals("08:00-09:40", text(monday, R.id.tvTime1));
		View wednesday = day(timetable, 2);
		assertEquals("程序设计(1-16周上)", text(wednesday, R.id.tvCourse2));
		// Wednesday's course sits in its second slot, so its first slot stays empty.
		assertEquals("", text(wednesday, R.id.tvCourse1));
		assertEquals("大学英语(1-8周上)", text(day(timetable, 1), R.id.tvCourse3));
		// the arrows show only while tabs are hidden on their side
		assertEquals(View.GONE, timetable.findViewById(R.id.iv_nav_left).getVisibility());
		assertEquals(View.VISIBLE, timetable.findViewById(R.id.iv_nav_right).getVisibility());

		// This view opens the detail of the course in Wednesday's second slot, passing its text as
		// "courseBrief".
		wednesday.findViewById(R.id.view3).performClick();
		Intent detail = shadowOf(timetable).getNextStartedActivity();
		assertEquals("程序设计(1-16周上)", detail.getStringExtra("courseBrief"));
		DetailCourseActivity course = Robolectric.buildActivity(DetailCourseActivity.class, detail).setup().get();
		ListView fields = (ListView) course.findViewById(R.id.lvDetailCourse);
		assertEquals(15, fields.getCount());
		String screen = Host.screen(course);
		// Host.screen puts each text on its own line, so every label is directly followed by its
		// value.
		assertTrue(screen, screen.contains("课程名：\n程序设计\n课序号：\n2\n学分：\n3.0"));
	}

	@Test
	public void screensLeftWhileLoadingLoadOnReturn() {
		Host.login("201314010", "pass1234", 2);
		Context context = RuntimeEnvironment.getApplication();
		// The condition is that the three courses are stored; leaveWhileLoading then leaves the
		// screen while the reply is still queued and returns to it.
		CourseActivity timetable = Host.leaveWhileLoading(CourseActivity.class,
				() -> new CourseDao(context).findByStudentId("201314010").size() == 3);
		Host.waitFor("the timetable", () -> timetable.findViewById(R.id.tvCourse1) != null);
		// The loading dialog must not stay open after the return.
		assertFalse(timetable.pd.isShowing());
		StudentGradeActivity grades = Host.leaveWhileLoading(StudentGradeActivity.class,
				() -> new GradeDao(context).findAllPassByStudentId("201314010").size() == 5);
		Host.waitFor("the grades", () -> grades.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
	}

	@Test
	public void withNoCoursesAndNobodyLoggedInTheLoginOpens() {
		// The record is stored but nobody logged in, so MainActivity.userId is still null from
		// Host.boot; the timetable is expected to start LoginActivity with page 2.
		new PreferenceDao(RuntimeEnvironment.getApplication()).insertRecord("201314010", "pass1234");
		CourseActivity timetable = open(CourseActivity.class);
		Intent login = shadowOf(timetable).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("pageIndex", -1));
	}

	@Test
	public void updateFetchesAgainAndShowSwitchesToThisWeek() {
		Host.login("201314010", "pass1234", 2);
		CourseActivity timetable = open(CourseActivity.class);
		Host.waitFor("the courses", () -> timetable.findViewById(R.id.tvCourse1) != null);
		menu(timetable, 0);
		// Confirming the update must delete the stored courses and restart the timetable, which
		// fetches them again.
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new CourseDao(timetable).findByStudentId("201314010").isEmpty());
		CourseActivity again = Host.follow(timetable, CourseActivity.class);
		Host.waitFor("the courses", () -> new CourseDao(again).findByStudentId("201314010").size() == 3);

		menu(again, 1);
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming the display mode stores show type 2, the current week only.
		assertEquals(2, new PreferenceDao(again).getShowType());
		CourseActivity thisWeek = Host.follow(again, CourseActivity.class);
		// The test derives the teaching week as the calendar week minus 9: in calendar week 20
		// that is 11, inside 1 to 16, so Monday shows 高等数学; in week 5 it is -4 and the slot is
		// empty.
		int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 9;
		assertEquals(week >= 1 && week <= 16 ? "高等数学(1-16周上)" : "", text(day(thisWeek, 0), R.id.tvCourse1));
		menu(thisWeek, 1);
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining stores show type 1 again.
		assertEquals(1, new PreferenceDao(thisWeek).getShowType());
	}

	@Test
	public void thisWeeksFilterKeepsCoursesTaughtThisWeek() {
		// The same derived week: in calendar week 12 it is 3, so "3周上" is kept and "4-6周上" is
		// dropped.
		int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 9;
		CourseBean now = new CourseBean();
		now.setWeek(week + "周上");
		CourseBean later = new CourseBean();
		later.setWeek((week + 1) + "-" + (week + 3) + "周上");
		List<CourseBean> kept = new CommonCourseFragment().getBeansFromCurrentWeek(List.of(now, later));
		// When the derived week is zero or below, neither course is expected to be kept.
		assertEquals(week > 0 ? List.of(now) : List.of(), kept);
	}

	@Test
	public void gradesByTermWithTheirGpa() {
		Host.login("201314010", "pass1234", 2);
		StudentGradeActivity grades = openFetching(StudentGradeActivity.class);
		Spinner terms = (Spinner) grades.findViewById(R.id.termSpinner);
		TextView gpa = (TextView) grades.findViewById(R.id.tvGpa);
		// The term spinner fills in once the grades arrive, with five entries for this student.
		Host.waitFor("the grades", () -> terms.getCount() == 5);
		assertEquals(View.GONE, grades.findViewById(R.id.progress_bar).getVisibility());
		ListView list = (ListView) grades.findViewById(R.id.lvGrade);
		assertEquals(5, list.getCount());
		// required courses only, 优 as 95, the earlier failed 线性代数 counts 60
		assertEquals("2.72", gpa.getText().toString());
		// Position 0 shows all terms; the named terms follow from position 1.
		assertEquals("2013-2014学年第一学期", terms.getItemAtPosition(1));
		terms.setSelection(1);
		// The list then shows only that term's two grades, with their own GPA.
		Host.waitFor("the term", () -> list.getCount() == 2);
		assertEquals("3.83", gpa.getText().toString());
		terms.setSelection(3);
		// Position 3 holds the one failed course that is still to be passed.
		Host.waitFor("the fails", () -> list.getCount() == 1);
		// a fail counts as 50
		assertEquals("0.00", gpa.getText().toString());
		// A failed grade is drawn in this red.
		assertEquals(Color.parseColor("#e51c23"),
				((TextView) list.getChildAt(0).findViewById(R.id.tvGrade)).getCurrentTextColor());

		Host.tap(grades, R.id.btnPersonal);
		assertEquals(MyDialogActivity.class.getName(),
				shadowOf(grades).getNextStartedActivity().getComponent().getClassName());
		// A long press on a grade opens the same calculator as the button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(MyDialogActivity.class.getName(),
				shadowOf(grades).getNextStartedActivity().getComponent().getClassName());

		// pulling down fetches again
		new com.beldavia.dao.GradeDao(grades).clear();
		terms.setSelection(0);
		// Host.pull drags from near the list's top down over a thousand pixels in steps of 50 and
		// lets go.
		Host.pull(list);
		Host.waitFor("the grades again", () -> new com.beldavia.dao.GradeDao(grades)
				.findAllPassByStudentId("201314010").size() == 5);
	}

	@Test
	public void gradeWordsCountInTheirOrderAndAFailWordShowsRed() {
		// Another student, with word grades and one course failed.
		Host.login("201314011", "abc123", 2);
		StudentGradeActivity grades = open(StudentGradeActivity.class);
		ListView list = (ListView) grades.findViewById(R.id.lvGrade);
		Host.waitFor("the grades", () -> list.getCount() == 2);
		// 良 counts 85: (4.1 * 4 + 3.5 * 2) / 6
		assertEquals("3.90", ((TextView) grades.findViewById(R.id.tvGpa)).getText().toString());
		Spinner terms = (Spinner) grades.findViewById(R.id.termSpinner);
		// Looks the term up by its text, so the test does not depend on where the entry sits.
		for (int i = 0; i < terms.getCount(); i++) {
			if (terms.getItemAtPosition(i).equals("尚不及格")) {
				terms.setSelection(i);
			}
		}
		// The 尚不及格 entry leaves one course in the list.
		Host.waitFor("the fail", () -> list.getCount() == 1);
		TextView fail = (TextView) list.getChildAt(0).findViewById(R.id.tvGrade);
		assertEquals("不及格", fail.getText().toString());
		assertEquals(Color.parseColor("#e51c23"), fail.getCurrentTextColor());
	}

	@Test
	public void theCalculatorGivesTheGpaOfTheCheckedCourses() {
		Host.login("201314010", "pass1234", 2);
		StudentGradeActivity grades = open(StudentGradeActivity.class);
		// The calculator is opened once the grades are loaded, so its list can be built from them.
		Host.waitFor("the grades", () -> ((ListView) grades.findViewById(R.id.lvGrade)).getCount() == 5);
		MyDialogActivity calculator = open(MyDialogActivity.class);
		ListView courses = (ListView) calculator.findViewById(R.id.lvCourse);
		assertEquals(5, courses.getCount());
		// Only rows that have been laid out are walked, which covers all five here; the three
		// named courses are checked.
		for (int i = 0; i < courses.getChildCount(); i++) {
			String name = text(courses.getChildAt(i), R.id.tvName);
			if (name.equals("高等数学") || name.equals("程序设计") || name.equals("音乐欣赏")) {
				((CheckBox) courses.getChildAt(i).findViewById(R.id.cbChoose)).performClick();
			}
		}
		// The GPA of the checked courses appears after OK.
		Host.tap(calculator, R.id.btnOK);
		// 良 counts 85: (3.5 * 4 + 2.2 * 3 + 3.5 * 1) / 8
		assertEquals("3.01", ((TextView) calculator.findViewById(R.id.tvGpa)).getText().toString());
		Host.tap(calculator, R.id.btnQuit);
		assertTrue(calculator.isFinishing());
	}

	@Test
	public void examsWithTheirShortPlacesAndDetails() {
		Host.login("201314010", "pass1234", 2);
		StudentTestActivity exams = openFetching(StudentTestActivity.class);
		ListView list = (ListView) exams.findViewById(R.id.lvTest);
		// Waits for the three exams the server returns for this student.
		Host.waitFor("the exams", () -> list.getCount() == 3);
		// The no-exams note stays hidden while there are exams.
		assertEquals(View.GONE, exams.findViewById(R.id.tvContent).getVisibility());
		assertEquals(View.GONE, exams.findViewById(R.id.progress_bar).getVisibility());
		// Each list item is a map keyed by field name, such as "testCourseName" and "testPoint".
		Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("高等数学", first.get("testCourseName"));
		assertEquals("主校一教101", first.get("testPoint"));
		assertEquals("主校二教205", ((Map<?, ?>) list.getItemAtPosition(1)).get("testPoint"));
		assertEquals("南校经管楼301", ((Map<?, ?>) list.getItemAtPosition(2)).get("testPoint"));

		// Item 2 is the 大学英语 exam, whose detail has eight fields.
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(exams).getNextStartedActivity();
		DetailStudentTestActivity exam = Robolectric.buildActivity(DetailStudentTestActivity.class, detail)
				.setup().get();
		assertEquals(8, ((ListView) exam.findViewById(R.id.lvDetailTest)).getCount());
		String screen = Host.screen(exam);
		// Host.screen puts each text on its own line, so each label is directly followed by its
		// value.
		assertTrue(screen, screen.contains("教学楼：\n路南——教学楼\n教室：\n301\n课程：\n大学英语"));
	}

	@Test
	public void aStudentWithoutExamsIsToldSo() {
		// This student has no exams, so once the spinner hides the note must show.
		Host.login("201314012", "xyz789", 2);
		StudentTestActivity exams = open(StudentTestActivity.class);
		View none = exams.findViewById(R.id.tvContent);
		Host.waitFor("the answer", () -> exams.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertTrue(Host.screen(exams).contains("暂无考试安排"));
	}

	@Test
	public void theStudentCourseScreenOpens() {
		// A plain open with no login; the screen shows its title.
		StudentCourseActivity screen = open(StudentCourseActivity.class);
		assertTrue(Host.screen(screen).contains("课表查询"));
	}
}
