/*
 * Drives login and the screens around it, each test starting from Host.boot so that the server,
 * device id, bound WebService and the app's static fields begin as on a first launch. Most tests
 * log in through Host.login, which types the check code read from StubServer, and then inspect
 * MainActivity's static fields, the record kept by PreferenceDao and the fragment class behind
 * each ViewPager tab. Redirects are checked through the next started intent and its "pageIndex"
 * extra. Some tests set MainActivity.tag, currentUser or the stored login back by hand before they
 * build a second MainActivity.
 */
package com.beldavia.syau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavia.dao.PreferenceDao;
import com.githang.navigatordemo.CourseStudentFragment;
import com.githang.navigatordemo.CourseTeacherFragment;
import com.githang.navigatordemo.MoreFragment;
import com.githang.navigatordemo.MoreTeacherFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import schoolserver.StubServer;
import zh.autism.web_service.MoreItemDownLoader;
import zh.autism.web_service.WebService;

/** Jobs 8, 9, 21, 22, 23 and 24: login, the visitor's tabs, the 更多 tabs, About, the web page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The application that Host.boot configures; the DAOs built from it read and write the same
	 * stored records as the activities under test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void boot() throws Exception {
		// Host.boot resets the static fields it names, among them MainActivity.userId, currentUser
		// and WebBinder.ISLOGIN, so no test sees a login made by another.
		Host.boot();
	}

	/**
	 * Asks the pager's adapter for the item at a tab index so a test can check which fragment
	 * class that tab uses; the cast throws ClassCastException if the adapter is not a support
	 * FragmentPagerAdapter.
	 */
	private static Object page(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	@Test
	public void aStudentLogsInAndLandsOnTheTabThatSentThem() {
		// The third argument is the "pageIndex" extra that LoginActivity receives; the asserts
		// below expect the main screen to open on that tab, here tab 2.
		MainActivity main = Host.login("201314010", "pass1234", 2);
		assertEquals(MainActivity.STUDENT, MainActivity.currentUser);
		assertEquals("201314010", MainActivity.userId);
		assertEquals("pass1234", new PreferenceDao(context).getRecord().get("password"));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		assertTrue(page(main, 2) instanceof CourseStudentFragment);
		// Host.screen joins the texts of visible TextViews, so this passes only if the student's
		// course tab is actually drawn.
		assertTrue(Host.screen(main).contains("成绩查询"));
	}

	@Test
	public void aTeacherGetsTheTeachersTabs() {
		// A five-digit id, shorter than the nine-digit student numbers used elsewhere, is expected
		// to give the teacher's course and 更多 tabs.
		MainActivity main = Host.login("10234", "teach01", 3);
		assertEquals(MainActivity.TEACHER, MainActivity.currentUser);
		assertTrue(page(main, 2) instanceof CourseTeacherFragment);
		assertTrue(page(main, 3) instanceof MoreTeacherFragment);
		assertEquals("2.0.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
		// an id longer than a student number is a teacher's too
		new PreferenceDao(context).insertRecord("1023400001", "teach03");
		// This MainActivity is built without Host.login, so its user comes from the stored record
		// alone; a ten-digit id must still select the teacher's course tab.
		MainActivity longId = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(page(longId, 2) instanceof CourseTeacherFragment);
	}

	@Test
	public void anEightCharacterIdIsAStudentToo() {
		// Eight characters, one fewer than the nine-digit student number, must still count as a
		// student.
		Host.login("20131402", "qwe456", 0);
		assertEquals(MainActivity.STUDENT, MainActivity.currentUser);
		// Set back to the value Host.boot gives it before a second MainActivity is built from the
		// stored record.
		MainActivity.tag = true;
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(page(again, 2) instanceof CourseStudentFragment);
	}

	@Test
	public void refusalsAreShown() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View progress = login.findViewById(R.id.progressBar);
		// The progress bar is hidden once the check code picture has loaded; typing before then
		// would race that load.
		Host.waitFor("the check code", () -> progress.getVisibility() == View.GONE);
		Host.tap(login, R.id.btnLogin);
		// Tapping with every field empty must stop at the local check, which shows this toast.
		assertEquals("用户名或密码不能为空", Host.toast());

		Host.type(login, R.id.etUsername, "201314010");
		Host.type(login, R.id.etPassword, "pass1234");
		String code = StubServer.checkCode();
		// Picks a code sure to differ from the server's: if the server's code is "0000" it types
		// "1111", otherwise "0000", so a server code of 4821 gets "0000".
		Host.type(login, R.id.etCheckcode, code.equals("0000") ? "1111" : "0000");
		Host.tap(login, R.id.btnLogin);
		Host.waitFor("the refusal", () -> "验证码错误".equals(Host.toast()));
		// A rejected check code makes the server issue a new one, so the next attempt must read
		// StubServer.checkCode again.
		assertNotEquals(code, StubServer.checkCode());

		Host.type(login, R.id.etPassword, "wrong");
		Host.type(login, R.id.etCheckcode, StubServer.checkCode());
		Host.tap(login, R.id.btnLogin);
		Host.waitFor("the refusal", () -> "密码错误".equals(Host.toast()));
		// After a wrong password the field is emptied and no screen is started.
		assertEquals("", ((TextView) login.findViewById(R.id.etPassword)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		// the check code picture reloads on a tap
		String shown = StubServer.checkCode();
		Host.tap(login, R.id.ibtnCheckimg);
		// Waits for both a new code on the server and the progress bar to hide again, so the
		// picture has finished reloading.
		Host.waitFor("a new code", () -> !shown.equals(StubServer.checkCode()) && progress.getVisibility() == View.GONE);
		// quit returns to the main screen
		Host.tap(login, R.id.btnQuit);
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aStoredUserLogsInByItself() {
		// A stored record with no typed input; LoginActivity is expected to log in with it and
		// start MainActivity by itself.
		new PreferenceDao(context).insertRecord("201314011", "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MainActivity main = Host.awaitStart(login, MainActivity.class);
		assertEquals("201314011", MainActivity.userId);
		// With no "pageIndex" extra in the intent the main screen opens on the first tab.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
	}

	@Test
	public void aVisitorsCourseTabAsksForTheLoginAndReturnsThere() {
		// No login has been made, so this is a visitor, whose 更多 tab is the plain MoreFragment.
		MainActivity visitor = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(page(visitor, 3) instanceof MoreFragment);
		ViewGroup tabs = (ViewGroup) visitor.findViewById(R.id.indicator);
		// The indicator's children are the tabs in order; index 2 is the course tab.
		tabs.getChildAt(2).performClick();
		Host.waitFor("the redirect", () -> visitor.isFinishing());
		Intent toLogin = shadowOf(visitor).getNextStartedActivity();
		// The default of -1 makes a missing extra fail the assert instead of passing as 0.
		assertEquals(2, toLogin.getIntExtra("pageIndex", -1));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		View progress = login.findViewById(R.id.progressBar);
		Host.waitFor("the check code", () -> progress.getVisibility() == View.GONE);
		Host.type(login, R.id.etUsername, "201314010");
		Host.type(login, R.id.etPassword, "pass1234");
		Host.type(login, R.id.etCheckcode, StubServer.checkCode());
		Host.tap(login, R.id.btnLogin);
		MainActivity main = Host.awaitStart(login, MainActivity.class);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());

		// the 更多 tab sends a visitor with page 3
		MainActivity.tag = true;
		// Clearing the stored login and setting NO_USER turns the next MainActivity back into a
		// visitor's.
		new PreferenceDao(context).clearRecordLogin();
		MainActivity.currentUser = MainActivity.NO_USER;
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) other.findViewById(R.id.indicator)).getChildAt(3).performClick();
		Host.waitFor("the redirect", () -> other.isFinishing());
		// The same redirect from the 更多 tab carries page 3.
		assertEquals(3, shadowOf(other).getNextStartedActivity().getIntExtra("pageIndex", -1));
	}

	@Test
	public void theStudentsMoreTabListsItemsAndLogsOut() {
		// Loads the 更多 items before the login so the list below has its three entries.
		new MoreItemDownLoader().downloadMoreItem(context);
		MainActivity main = Host.login("201314010", "pass1234", 3);
		ListView items = (ListView) main.findViewById(R.id.lvMore);
		assertEquals(3, items.getCount());
		assertTrue(Host.screen(main).contains("选课系统"));
		items.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		// The first item opens the web page screen with the item's address in the "url" extra.
		assertEquals("http://portal.example/mobileapp/xiaoli", web.getStringExtra("url"));

		Host.tap(main, R.id.llAbout);
		assertEquals(AboutActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Host.tap(main, R.id.llLoginOut);
		// Confirming the logout must stop WebService, delete the stored record and clear
		// MainActivity.userId.
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(WebService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertNull(new PreferenceDao(context).getRecord());
		assertNull(MainActivity.userId);
		Intent restart = shadowOf(main).getNextStartedActivity();
		MainActivity visitor = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// The intent MainActivity starts after the logout rebuilds it as a visitor's, whose course
		// tab is the plain CourseFragment.
		assertTrue(page(visitor, 2) instanceof com.githang.navigatordemo.CourseFragment);
	}

	@Test
	public void theTeachersMoreTabExitsAfterConfirming() {
		MainActivity main = Host.login("10234", "teach01", 3);
		Host.tap(main, R.id.llExit);
		// Declining the dialog must leave the process running.
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
		Host.tap(main, R.id.llExit);
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming kills the process and stops WebService.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(WebService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Clears the kill that ShadowProcess recorded.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void aboutShowsTheStoredTextThenTheServers() {
		new PreferenceDao(context).insertAboutUs("旧的介绍");
		// Only create has run, so the first assert sees the stored text before the server's reply
		// has been handled.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).create().get();
		TextView text = (TextView) about.findViewById(R.id.tvAbout);
		assertEquals("旧的介绍", text.getText().toString());
		// The server's text replaces the stored one once the main thread has run its reply.
		Host.waitFor("the server's text", () -> text.getText().toString().startsWith("掌上校园是学校的移动校园应用"));
	}

	@Test
	public void theWebPageLoadsItsUrlAndGoesBack() {
		Intent intent = new Intent(context, MyWebViewActivity.class);
		intent.putExtra("url", "http://portal.example/mobileapp/xiaoli");
		MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://portal.example/mobileapp/xiaoli", shadowOf(web).getLastLoadedUrl());
		// Lets the shadowed WebView report a page to go back to, so the back key is expected to
		// navigate inside it.
		shadowOf(web).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A single goBack call shows the back key went to the WebView.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}
}
