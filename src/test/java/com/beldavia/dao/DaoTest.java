/*
 * Exercises each DAO against the Robolectric database: it stores beans and reads them back through
 * the finders. It also checks clearing, schema upgrades from old versions, and the split of one
 * byte stream into several picture files.
 */
package com.beldavia.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zh.autism.bean.CourseBean;
import zh.autism.bean.GradeBean;
import zh.autism.bean.InfoBean;
import zh.autism.bean.MoreItemBean;
import zh.autism.bean.PictureBean;
import zh.autism.bean.TestBean;
import zh.autism.bean.UserInfoBean;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every grade is stored for student s1 with credit "2.0", so the tests tell rows apart only by
	 * course id, grade and term.
	 */
	private static GradeBean grade(String courseId, String grade, String term) {
		GradeBean bean = new GradeBean();
		bean.setStudentId("s1");
		bean.setCourseId(courseId);
		bean.setCourseName("c" + courseId);
		bean.setCredit("2.0");
		bean.setType("必修课");
		bean.setGrade(grade);
		bean.setTerm(term);
		return bean;
	}

	@Test
	public void gradesSkipFailMarkersAndKnowEarlierFails() {
		GradeDao dao = new GradeDao(context);
		// Four rows: course 1 in 2013秋, course 2 marked 尚不及格, and course 3 marked 曾不及格 and again
		// in 2014春; only the two rows with a real term count as passed.
		dao.insert(List.of(grade("1", "85", "2013秋"), grade("2", "40", "尚不及格"), grade("3", "52", "曾不及格"),
				grade("3", "70", "2014春")));
		List<GradeBean> passed = dao.findAllPassByStudentId("s1");
		assertEquals(2, passed.size());
		assertEquals("2.0", passed.get(0).getCredit());
		// A null student id yields an empty list rather than null.
		assertTrue(dao.findAllPassByStudentId(null).isEmpty());
		assertEquals(1, dao.findByTermAndStudentId("2014春", "s1").size());
		// Course 3 has a 曾不及格 row, so it failed before; course 2 has only a 尚不及格 row, which this
		// check does not count.
		assertTrue(dao.hasNotPassPast("s1", "3"));
		assertFalse(dao.hasNotPassPast("s1", "2"));
		dao.clear();
		assertTrue(dao.findAllPassByStudentId("s1").isEmpty());
	}

	/**
	 * Each course is the same A01 Math class and differs only in user, day and section.
	 */
	private static CourseBean course(String user, int day, String section) {
		CourseBean bean = new CourseBean();
		bean.setStudentId(user);
		bean.setCourseBrief("A01_Math_2");
		bean.setCourseId("A01");
		bean.setCourseName("Math");
		bean.setOrderNumber("2");
		bean.setCredit(3.5f);
		bean.setWeek("1-16周上");
		bean.setDay(day);
		bean.setSection(section);
		bean.setClassroom("101");
		bean.setBuilding("一教");
		return bean;
	}

	@Test
	public void coursesAreFoundByDayAndMatchedOnSevenFields() {
		CourseDao dao = new CourseDao(context);
		// The two rows fall on days 1 and 3, so day 2 finds nothing.
		dao.insert(List.of(course("t1", 1, "1~2"), course("t1", 3, "5~6")));
		assertEquals(1, dao.findByStudentIdAndDay("t1", 3).size());
		assertEquals(3.5f, dao.findByStudentIdAndDay("t1", 3).get(0).getCredit(), 0);
		assertTrue(dao.findByStudentIdAndDay("t1", 2).isEmpty());
		// A bean that differs only in building still counts as stored, while a different section
		// or user does not.
		CourseBean sameButBuilding = course("t1", 1, "1~2");
		sameButBuilding.setBuilding("二教");
		assertTrue(dao.existByBean(sameButBuilding));
		assertFalse(dao.existByBean(course("t1", 1, "3~4")));
		assertFalse(dao.existByBean(course("t2", 1, "1~2")));
		assertTrue(dao.existByCourseIdAndOrder("t1", "A01", "2"));
		// Both rows share name Math and week 1-16周上, so each of these finders returns 2.
		assertEquals(2, dao.findByUserIdAndCourseName("t1", "Math").size());
		assertEquals(2, dao.findByUserIdAndCourseNameAndWeek("t1", "Math", "1-16周上").size());
		// The rows are stored for user t1, and clearing and then finding by teacher id t1 must
		// leave nothing.
		dao.clearByTeacherId("t1");
		assertTrue(dao.findByTeacherId("t1").isEmpty());
	}

	@Test
	public void termsAndExamsPerStudent() {
		TermDao terms = new TermDao(context);
		terms.insert("2013秋", "s1");
		terms.insert("2014春", "s2");
		assertEquals(List.of("2013秋"), terms.findTermNameByStudentId("s1"));
		assertTrue(terms.existByTermNameAndStudentId("2014春", "s2"));
		assertFalse(terms.existByTermNameAndStudentId("2014春", "s1"));

		TestDao tests = new TestDao(context);
		List<TestBean> list = new ArrayList<TestBean>();
		for (String student : new String[] { "s1", "s2" }) {
			TestBean bean = new TestBean();
			bean.setStudentId(student);
			bean.setCourse("高数");
			bean.setRoom("101");
			list.add(bean);
		}
		tests.insert(list);
		TestBean stored = tests.findByStudentId("s1").get(0);
		// The stored copy carries the id the store gave it, which findById then accepts.
		assertEquals("101", tests.findById(stored.getId()).getRoom());
		assertTrue(tests.existByStudentIdAndCourse("s2", "高数"));
		tests.clearByStudentId("s1");
		// Clearing s1 removes its exam, so its id finds null, and s2's exam is all that is left.
		assertNull(tests.findById(stored.getId()));
		assertEquals(1, tests.findAll().size());
	}

	private static InfoBean info(String title, String... links) {
		InfoBean bean = new InfoBean();
		bean.setTitle(title);
		bean.setTime("2014-04-16");
		bean.setContent("正文");
		List<String> names = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		for (String link : links) {
			names.add(link + ".doc");
			urls.add("http://a/" + link);
		}
		bean.setLinkName(names);
		bean.setLink(urls);
		return bean;
	}

	@Test
	public void bothInfoTablesKeepTheirLinks() {
		for (InfoDao dao : new InfoDao[] { new OfficeInfoDao(context), new SystemInfoDao(context) }) {
			dao.insert(info("一", "x", "y"));
			dao.insert(info("二"));
			InfoBean found = dao.findByTitleAndTime("一", "2014-04-16");
			assertEquals(List.of("x.doc", "y.doc"), found.getLinkName());
			assertEquals("http://a/y", found.getLink().get(1));
			found.setLinkName(List.of("z.doc"));
			found.setLink(List.of("http://a/z"));
			// The update swaps both lists for one link each, and the reread shows only the new
			// link.
			dao.update(found);
			assertEquals(List.of("http://a/z"), dao.findByTitleAndTime("一", "2014-04-16").getLink());
			dao.delete(found);
			assertEquals(1, dao.findAll().size());
			dao.clear();
			assertTrue(dao.findAll().isEmpty());
		}
		// the two tables are apart
		new OfficeInfoDao(context).insert(info("三"));
		assertNull(new SystemInfoDao(context).findByTitleAndTime("三", "2014-04-16"));
	}

	@Test
	public void userMessagesMoreItemsDownloadsAndVersion() {
		UserInfoDao users = new UserInfoDao(context);
		UserInfoBean message = new UserInfoBean("s1", info("作业"));
		users.insertAll(List.of(message, new UserInfoBean("s2", info("别人的"))));
		assertEquals(1, users.findByUserId("s1").size());
		assertEquals("正文", users.findByUserIdAndTitleAndTime("s1", "作业", "2014-04-16").getContent());
		// delete takes no user, and afterwards s1 has no messages.
		users.delete();
		assertTrue(users.findByUserId("s1").isEmpty());

		MoreItemDao more = new MoreItemDao(context);
		MoreItemBean item = new MoreItemBean();
		item.setName("校历");
		more.insertAll(List.of(item));
		// An item stored without a link reads back with a null link.
		assertNull(more.findAll().get(0).getLink());

		DownloadDao downloads = new DownloadDao(context);
		assertNull(downloads.findByUrlName("http://a/x"));
		downloads.insert("http://a/x", "x.doc");
		assertEquals("x.doc", downloads.findByUrlName("http://a/x"));
		downloads.delete("http://a/x");
		assertNull(downloads.findByUrlName("http://a/x"));

		VersionDao version = new VersionDao(context);
		// A fresh database reports DBHelper.AppVersion, and update stores whatever string it is
		// given.
		assertEquals(DBHelper.AppVersion, version.findVersion());
		version.update("2A1A0");
		assertEquals("2A1A0", version.findVersion());
	}

	@Test
	public void classTimesFollowTheSeason() {
		CourseTimeDao dao = new CourseTimeDao(context);
		dao.update();
		List<String> times = dao.findAll();
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		assertEquals(6, times.size());
		// Calendar months count from 0, hence the +1; May to September give "14:00-15:40", so
		// April (3+1=4) and October (10) give "13:30-15:10".
		assertEquals(month >= 5 && month < 10 ? "14:00-15:40" : "13:30-15:10", times.get(2));
		dao.clear();
		dao.insert(List.of("a", "b"));
		assertEquals(List.of("a", "b"), dao.findAll());
	}

	@Test
	public void upgradesFromEachOldVersionEndWithEveryTable() {
		// Each pass starts from a fresh file; the DAO calls below only succeed if opening it
		// brings back every dropped table.
		for (int old = 1; old <= 3; old++) {
			context.deleteDatabase("syau.db");
			SQLiteDatabase db = new DBHelper(context, old).getWritableDatabase();
			// an old install lacks the tables that later versions added
			db.execSQL("drop table more_item");
			db.execSQL("drop table picture_info");
			if (old <= 2) {
				db.execSQL("drop table user_info");
			}
			if (old == 1) {
				db.execSQL("drop table teacher_student");
			}
			// The stored version is set back too, and the last check expects it raised to
			// DBHelper.AppVersion.
			db.execSQL("update version set record = '1A0A0'");
			db.close();
			new MoreItemDao(context).findAll();
			new PictureInfoDao(context).findAll();
			assertTrue(new UserInfoDao(context).findByUserId("s1").isEmpty());
			assertTrue(new TeacherStudentDao(context).findByCourseBrief("x").isEmpty());
			assertEquals(DBHelper.AppVersion, new VersionDao(context).findVersion());
		}
	}

	@Test
	public void severalSmallPicturesAreSavedApart() {
		// Files of 3, 1500 and 1 bytes are joined into one 1504-byte stream, and each bean's size
		// tells savePictures where its file ends.
		byte[][] files = { { 1, 2, 3 }, new byte[1500], { 7 } };
		// A nonzero last byte makes the check fail if the end of the middle file is lost.
		files[1][1499] = 9;
		PictureBean[] beans = new PictureBean[3];
		byte[] all = new byte[1504];
		int at = 0;
		for (int i = 0; i < 3; i++) {
			beans[i] = new PictureBean();
			beans[i].setFileName("p" + i + ".png");
			beans[i].setFileSize(files[i].length);
			System.arraycopy(files[i], 0, all, at, files[i].length);
			at += files[i].length;
		}
		PictureFileDao dao = new PictureFileDao(context);
		dao.savePictures(beans, new BufferedInputStream(new ByteArrayInputStream(all)));
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(files[i], dao.getPicture("p" + i + ".png"));
		}
		// a stream cut short ends the batch without a crash
		beans[0].setFileSize(5);
		// The bean claims 5 bytes but the stream holds 3.
		dao.savePictures(new PictureBean[] { beans[0] }, new BufferedInputStream(new ByteArrayInputStream(files[0])));
	}
}
