/*
 * Boots the app against the stub server and checks what the splash stores and how the main
 * screen's tabs and 消息 list behave. It also checks that uncaught errors are logged to a file and
 * posted one per request at the next start.
 */
package com.beldavia.syau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavia.dao.MoreItemDao;
import com.beldavia.dao.OfficeInfoDao;
import com.beldavia.dao.PictureInfoDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.SystemInfoDao;
import com.beldavia.error.ErrorHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.StubServer;

/** Jobs 1, 3, 4 and 26: the splash, the main screen, the 消息 tab and the error log. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void boot() throws Exception {
		Host.boot();
	}

	@Test
	public void splashLoadsTheServersDataAndOpensMain() throws Exception {
		// The splash must hand over to MainActivity; by then the stores hold 3 news items, 2
		// notices, the weather, 5 pictures and the 更多 items, and prepared has reached 10.
		MainActivity main = Host.awaitStart(Host.splash(), MainActivity.class);
		assertEquals(10, WellcomeActivity.prepared);
		assertEquals(3, new SystemInfoDao(context).findAll().size());
		assertEquals(2, new OfficeInfoDao(context).findAll().size());
		assertEquals("晴", new PreferenceDao(context).getWeather().getInfo());
		assertEquals(5, new PictureInfoDao(context).findAll().size());
		assertEquals("http://portal.example/mobileapp/xiaoli", new MoreItemDao(context).findAll().get(0).getLink());
		assertTrue(new PreferenceDao(context).getWellcomePictureSize() > 0);
		// the server offers 2A1A0, newer than 2A0A0: a notification leads to the new version
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new-version notification is read by id 1, and its tap intent carries the offered
		// version.
		Notification notification = shadowOf(nm).getNotification(1);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NewVersionActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2A1A0", open.getStringExtra("newVersion"));

		// 消息 shows the carousel's downloaded pictures, the weather and the news, newest first
		ListView messages = (ListView) main.findViewById(R.id.lvMessage);
		// The list fills in the background, so the test waits for its 4 rows before reading titles
		// from rows 1 and 3.
		Host.waitFor("the news", () -> messages.getCount() == 4);
		String screen = Host.screen(main);
		assertTrue(screen, screen.contains("2014-04-20 星期日  22℃~10℃  晴"));
		assertEquals("校园服务指南", ((Map<?, ?>) messages.getItemAtPosition(1)).get("title"));
		assertEquals("校园运动会通知", ((Map<?, ?>) messages.getItemAtPosition(3)).get("title"));
		// a downloaded picture with a link opens it
		ViewPager carousel = (ViewPager) main.findViewById(R.id.vp);
		((ViewGroup) carousel).getChildAt(0).performClick();
		// A tap on the carousel's first page must start a page with that picture's link as its url
		// extra.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals("http://portal.example/mobileapp/yundonghui", web.getStringExtra("url"));
	}

	@Test
	public void mainShowsFourTabsAndOpensOnThePageAsked() {
		Intent intent = new Intent(context, MainActivity.class);
		// pageIndex picks the first page shown, and userId lands in MainActivity's static field.
		intent.putExtra("pageIndex", 1);
		intent.putExtra("userId", "201314010");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		assertEquals(4, tabs.getChildCount());
		assertEquals("更 多", ((TextView) tabs.getChildAt(3).findViewById(R.id.tab_text)).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals("201314010", MainActivity.userId);
		// a tap on a tab shows its page, a swipe moves the selection
		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Moving the pager by code moves the tab selection with it: tab 1 gains it and tab 0 loses
		// it.
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
	}

	@Test
	public void pullingTheMessagesDownFetchesTheNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView messages = (ListView) main.findViewById(R.id.lvMessage);
		// Before the pull the news item is not on screen; after it the list holds 4 rows.
		assertFalse(Host.screen(main).contains("图书馆开放时间调整"));
		Host.pull(messages);
		Host.waitFor("the news", () -> messages.getCount() == 4);
		assertTrue(Host.screen(main).contains("图书馆开放时间调整"));
	}

	@Test
	public void anUncaughtExceptionIsLoggedAndSentAtTheNextStart() throws Exception {
		Host.splash();
		// An Error thrown in its own thread goes uncaught and must reach the log, next to an
		// exception written directly.
		Thread crash = new Thread(() -> {
			throw new AssertionError("课表崩溃");
		});
		crash.start();
		crash.join();
		ErrorHandler.WriteErrorToFile(new RuntimeException("第二个错误"));
		File log = new File(Environment.getExternalStorageDirectory(), "syau/error/log.xml");
		String stored = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// an Error keeps its own stack, and a record keeps its lines
		String record = "CauseBy:java.lang.AssertionError: 课表崩溃\nClassName:com.beldavia.syau.AppStartTest\n"
				+ "getFileName:AppStartTest.java\n";
		assertTrue(stored, stored.contains(record));
		// The record names the class that threw, not the handler that wrote it.
		assertFalse(stored, stored.contains("ClassName:com.beldavia.error.ErrorHandler"));

		int before = StubServer.posted("errorReceiver").size();
		// prepared is reset before the second splash, which posts each logged error to
		// errorReceiver.
		WellcomeActivity.prepared = 0;
		Host.splash();
		List<Map<String, String>> sent = StubServer.posted("errorReceiver");
		// Two logged errors give two posts, each with its own Error text and an SdkVersion field,
		// and the log is empty afterwards.
		assertEquals(before + 2, sent.size());
		// one error a post
		assertTrue(sent.get(before).get("Error").contains(record));
		assertFalse(sent.get(before + 1).get("Error").contains("课表崩溃"));
		assertTrue(sent.get(before + 1).get("Error").contains("第二个错误"));
		assertNotNull(sent.get(before).get("SdkVersion"));
		assertTrue(new ErrorHandler().readAllErrorFromFile().isEmpty());

		// an error logged after the list was read stays for the next start
		ErrorHandler handler = new ErrorHandler();
		ErrorHandler.WriteErrorToFile(new RuntimeException("读出的错误"));
		List<String> read = handler.readAllErrorFromFile();
		// This error lands after the read, so SendError, handed only the read list, leaves it as
		// the one record left.
		ErrorHandler.WriteErrorToFile(new RuntimeException("发送时的错误"));
		handler.SendError(context, read);
		List<String> left = handler.readAllErrorFromFile();
		assertEquals(1, left.size());
		assertTrue(left.get(0).contains("发送时的错误"));
	}
}
