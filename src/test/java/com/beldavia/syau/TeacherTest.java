/*
 * Robolectric tests of the teacher's side of the app. After a teacher login they cover the course
 * menu's three screens, the timetable and its update, the student list with its detail screen, the
 * message sender with its student chooser, and the exam web connection. Screens are built with
 * open, or from an intent that an earlier screen started. Fetched data is awaited through
 * Host.waitFor, with a condition on the views or the DAOs, before it is asserted. The message test
 * also reads StubServer.posted to see the form the app sent, then logs in as a student who
 * received it.
 */
package com.beldavia.syau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldavia.dao.CourseDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.TeacherStudentDao;
import com.beldavia.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import schoolserver.StubServer;
import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;
import zh.autism.web_service.WebThread;

/** Jobs 17 to 20 and 25: a teacher's 课表 menu, timetable, students, messages and exams. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

	/**
	 * Robolectric's application context; DAOs built on it let the tests inspect the stored
	 * courses, students and messages directly.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * JUnit runs this before every test, so each test starts from what Host.boot sets up; the
	 * message test calls it again midway, before logging in as a student.
	 */
	@Before
	public void boot() throws Exception {
		Host.boot();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so its onCreate work,
	 * including any fetch it starts, has begun when this returns.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the students screen, which fetches the teacher's courses and the first course's students. */
	private TeacherStudentActivity students() {
		TeacherStudentActivity students = open(TeacherStudentActivity.class);
		ListView list = (ListView) students.findViewById(R.id.lvStudent);
		// The condition is two rows in the list, the size of the first course in the data these
		// tests use; the timetable update and message tests call this only to have the students
		// fetched first.
		Host.waitFor("the students", () -> list.getCount() == 2);
		return students;
	}

	@Test
	public void theCourseTabOpensTheThreeScreens() {
		MainActivity main = Host.login("10234", "teach01", 2);
		// rows[i] and screens[i] are paired by index: tapping a row must start exactly the screen
		// at the same index.
		int[] rows = { R.id.rlCourse, R.id.rlStudent, R.id.rlInfo };
		Class<?>[] screens = { TeacherCourseActivity.class, TeacherStudentActivity.class,
				TeacherSendInfoActivity.class };
		for (int i = 0; i < 3; i++) {
			Host.tap(main, rows[i]);
			// getNextStartedActivity takes the oldest started intent off Robolectric's queue, so
			// each pass checks its own tap; a tap that started nothing fails on a null intent.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theTeachersTimetableAndItsUpdate() {
		Host.login("10234", "teach01", 2);
		TeacherCourseActivity timetable = open(TeacherCourseActivity.class);
		// The wait ends once a tvCourse1 view exists, that is once at least one day column holds a
		// course row.
		Host.waitFor("the courses", () -> timetable.findViewById(R.id.tvCourse1) != null);
		// The text joins the course name with its week text in brackets.
		assertEquals("高等数学(1-16周上)", StudentTest.text(StudentTest.day(timetable, 0), R.id.tvCourse1));
		View wednesday = StudentTest.day(timetable, 2);
		assertEquals("205", StudentTest.text(wednesday, R.id.tvPoint2));
		// Tapping the slot's view3 starts a screen whose intent carries the course brief as the
		// courseBrief extra.
		wednesday.findViewById(R.id.view3).performClick();
		assertEquals("程序设计(1-16周上)", shadowOf(timetable).getNextStartedActivity().getStringExtra("courseBrief"));

		// Loading the students first fills TeacherStudentDao, so the emptiness check below proves
		// the update cleared student rows, not that none were ever stored.
		students();
		// Menu item 0, confirmed with the dialog's positive button, empties the stored courses of
		// the teacher and the stored students of the course 1001_高等数学_1.
		StudentTest.menu(timetable, 0);
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new CourseDao(context).findByTeacherId("10234").isEmpty());
		assertTrue(new TeacherStudentDao(context).findByCourseBrief("1001_高等数学_1").isEmpty());
		// The wait passes once the screen that follows the update has fetched and stored both
		// courses again.
		TeacherCourseActivity again = Host.follow(timetable, TeacherCourseActivity.class);
		Host.waitFor("the courses", () -> new CourseDao(again).findByTeacherId("10234").size() == 2);
	}

	@Test
	public void aCoursesStudentsAndAStudentsDetail() {
		Host.login("10234", "teach01", 2);
		TeacherStudentActivity students = students();
		Spinner courses = (Spinner) students.findViewById(R.id.courseSpinner);
		assertEquals(2, courses.getCount());
		assertEquals("高等数学_1", courses.getItemAtPosition(0));
		assertEquals("程序设计_2", courses.getItemAtPosition(1));
		ListView list = (ListView) students.findViewById(R.id.lvStudent);
		// Rows are maps keyed by field name; row 1 is the second student of the first course.
		assertEquals("201314011", ((Map<?, ?>) list.getItemAtPosition(1)).get("student_id"));
		// Selecting course 1 reloads the list. The wait is on row 1's student_id changing, because
		// the count stays 2 for both courses.
		courses.setSelection(1);
		Host.waitFor("the other course", () -> "20131402".equals(((Map<?, ?>) list.getItemAtPosition(1)).get("student_id")));

		// Clicking row 1 starts the detail screen. Robolectric does not start the next activity by
		// itself, so its intent is replayed into a new DetailStudentActivity.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(students).getNextStartedActivity();
		DetailStudentActivity student = Robolectric.buildActivity(DetailStudentActivity.class, detail).setup().get();
		assertEquals(7, ((ListView) student.findViewById(R.id.lvDetailStudent)).getCount());
		String screen = Host.screen(student);
		// The screen text alternates label and value, each on its own line.
		assertTrue(screen, screen.contains("学号：\n20131402\n姓名：\n陈静\n性别：\n女"));
	}

	@Test
	public void aCourseChosenWhileStudentsLoadStaysChosen() {
		Host.login("10234", "teach01", 2);
		open(TeacherCourseActivity.class);
		// setSelection(1) right after open needs the spinner to hold both courses already, so they
		// are stored first through the timetable.
		Host.waitFor("the courses", () -> new CourseDao(context).findByTeacherId("10234").size() == 2);
		TeacherStudentActivity students = open(TeacherStudentActivity.class);
		Spinner courses = (Spinner) students.findViewById(R.id.courseSpinner);
		// The selection is made before the first course's students arrive, so the test catches a
		// finished load resetting the spinner to position 0.
		courses.setSelection(1);
		ListView list = (ListView) students.findViewById(R.id.lvStudent);
		// Both conditions are needed: the count is 2 for either course, so the hidden progress bar
		// is what marks the load as finished.
		Host.waitFor("the students", () -> list.getCount() == 2
				&& students.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertEquals(1, courses.getSelectedItemPosition());
		assertEquals("20131402", ((Map<?, ?>) list.getItemAtPosition(1)).get("student_id"));
	}

	@Test
	public void screensLeftWhileLoadingLoadOnReturn() {
		Host.login("10234", "teach01", 2);
		// The condition passed is that both courses are stored; the timetable returned must then
		// still draw them and dismiss its progress dialog pd.
		TeacherCourseActivity timetable = Host.leaveWhileLoading(TeacherCourseActivity.class,
				() -> new CourseDao(context).findByTeacherId("10234").size() == 2);
		Host.waitFor("the timetable", () -> timetable.findViewById(R.id.tvCourse1) != null);
		assertTrue(!timetable.pd.isShowing());
		// Clearing the stored courses makes the students screen fetch them again, so its own load
		// is the one that gets left.
		new CourseDao(context).clearByTeacherId("10234");
		TeacherStudentActivity students = Host.leaveWhileLoading(TeacherStudentActivity.class,
				() -> new CourseDao(context).findByTeacherId("10234").size() == 2);
		ListView list = (ListView) students.findViewById(R.id.lvStudent);
		Host.waitFor("the students", () -> list.getCount() == 2);
	}

	/** Checks the box of a course, or of a student of a course, in the expandable list. */
	private static void check(ExpandableListView list, String course, String studentId) {
		// Rows are scanned in screen order. group holds the last course row seen, since student
		// rows follow their course row and carry no course name.
		String group = null;
		// getChildCount counts only the row views currently attached, so a row scrolled out of
		// view is never clicked.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.tvCourseName);
			// Only course rows have tvCourseName; any other row is read as a student row.
			if (name != null) {
				group = name.getText().toString();
				// A null studentId means the course box itself. With an ID, only that student's
				// box under the named course is clicked, not the same student under another
				// course.
				if (group.equals(course) && studentId == null) {
					row.findViewById(R.id.checkboxCourse).performClick();
				}
			} else if (course.equals(group)
					&& ((TextView) row.findViewById(R.id.tvStudentId)).getText().toString().equals(studentId)) {
				row.findViewById(R.id.checkboxStudent).performClick();
			}
		}
	}

	@Test
	public void aMessageToChosenStudentsReachesThem() throws Exception {
		Host.login("10234", "teach01", 2);
		// Loading the students screen first has the teacher's courses and students fetched before
		// the chooser below opens.
		students();
		TeacherSendInfoActivity send = open(TeacherSendInfoActivity.class);
		Host.type(send, R.id.etTitle, "明天的课调到下午");
		Host.tap(send, R.id.btnSend);
		assertEquals("标题或接收者不能为空", Host.toast());
		// a receiver the server does not know is refused
		Host.type(send, R.id.actvStudent, "12345");
		Host.tap(send, R.id.btnSend);
		Host.waitFor("the refusal", () -> "发送失败".equals(Host.toast()));
		// After the refusal the send button is enabled again, so a failed send can be retried.
		assertTrue(send.findViewById(R.id.btnSend).isEnabled());

		// The add icon starts ChooseStudentActivity for a result; the recorded intent builds the
		// chooser and later delivers its result back.
		Host.tap(send, R.id.ivAddStudent);
		ShadowActivity.IntentForResult asked = shadowOf(send).getNextStartedActivityForResult();
		ChooseStudentActivity choose = Robolectric.buildActivity(ChooseStudentActivity.class, asked.intent).setup().get();
		ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.expandableList);
		list.expandGroup(0);
		list.expandGroup(1);
		// Six rows are the two course rows plus two students under each course.
		Host.waitFor("the students", () -> list.getChildCount() == 6);
		// a course's box checks all its students; a student under two courses is taken once
		check(list, "高等数学", null);
		check(list, "程序设计", "201314010");
		Host.tap(choose, R.id.btnAdd);
		// The sender receives result code 20 with selectedChilds, whose entries are ID and name
		// joined by an underscore.
		assertEquals(20, shadowOf(choose).getResultCode());
		Intent chosen = shadowOf(choose).getResultIntent();
		assertEquals(List.of("201314010_张伟", "201314011_刘洋"), chosen.getStringArrayListExtra("selectedChilds"));

		// receiveResult hands the chooser's result to the sender as onActivityResult would; the
		// receiver field then shows the entries joined by commas.
		shadowOf(send).receiveResult(asked.intent, 20, chosen);
		assertEquals("201314010_张伟,201314011_刘洋",
				((TextView) send.findViewById(R.id.actvStudent)).getText().toString());
		Host.type(send, R.id.etContent, "高等数学改到14:00上课。");
		// StubServer.posted returns a copy of the forms recorded so far, so index before is this
		// send's form; the refused send to 12345 was answered 400 without being recorded.
		int before = StubServer.posted("receiveInfo").size();
		Host.tap(send, R.id.btnSend);
		Host.waitFor("the answer", () -> "发送成功".equals(Host.toast()));
		Map<String, String> posted = StubServer.posted("receiveInfo").get(before);
		// Receiver keeps only the IDs, the part of each entry before the underscore.
		assertEquals("201314010,201314011", posted.get("Receiver"));
		// The teacher's own copy is stored with its title prefixed by 【已发送】.
		assertEquals("【已发送】明天的课调到下午", new UserInfoDao(context).findByUserId("10234").get(0).getTitle());

		// the student sees it in 消息 after logging in on their phone
		Host.boot();
		// The recorded login is cleared, so the student's login does not start from the teacher's
		// stored record.
		new PreferenceDao(context).clearRecordLogin();
		MainActivity student = Host.login("201314010", "pass1234", 0);
		ListView messages = (ListView) student.findViewById(R.id.lvMessage);
		// The list is awaited at five entries, and the teacher's message is the last, at index 4.
		Host.waitFor("the messages", () -> messages.getCount() == 5);
		assertEquals("明天的课调到下午", ((Map<?, ?>) messages.getItemAtPosition(4)).get("title"));
	}

	@Test
	public void aConnectionForTeacherExamsGetsTheirXml() {
		Host.login("10234", "teach01", 2);
		List<Message> replies = new ArrayList<Message>();
		// Collects replies on the main looper. Message.obtain(msg) copies each one, because the
		// looper recycles a message once handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};
		Bundle data = new Bundle();
		data.putString("userId", "10234");
		// Binding creates WebService and gives the connection the handler, the userId bundle and
		// the TEACHER_TEST request; the reply arrives on the handler.
		context.bindService(new Intent(context, WebService.class),
				new WebConnection(context, handler, data, WebThread.TEACHER_TEST), Context.BIND_AUTO_CREATE);
		Host.waitFor("the reply", () -> !replies.isEmpty());
		assertEquals(WebThread.TEACHER_TEST, replies.get(0).what);
		assertEquals(10, replies.get(0).getData().getInt("tag"));
		String xml = replies.get(0).getData().getString("teacherTestXml");
		// The exam's items appear in order, each wrapped in its own item element.
		assertTrue(xml, xml.contains("<item>期中考试</item><item>主校校区</item><item>第二教学楼</item>"));
	}
}
