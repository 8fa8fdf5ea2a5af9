/*
 * Drives the 通知 tab, the notice and message detail screens and the new-version screen against the
 * stub server. It checks the texts shown, how attachments are downloaded and opened, the errors
 * shown for bad links, and the read report for a user's own message.
 */
package com.beldavia.syau;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavia.dao.OfficeInfoDao;
import com.beldavia.dao.SystemInfoDao;
import com.beldavia.dao.UserInfoDao;
import com.beldavia.download.NewVersionDownder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.StubServer;
import zh.autism.bean.InfoBean;
import zh.autism.bean.UserInfoBean;

/** Jobs 2, 5, 6 and 7: the 通知 tab, notice and message details, the new version screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void boot() throws Exception {
		Host.boot();
	}

	/**
	 * Starts a detail screen with the item's title and time as its only extras.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen, String title, String time) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Downloaded attachments are expected under syau/ on external storage, by their shown name.
	 */
	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "syau/" + name);
	}

	@Test
	public void theNoticesTabRefreshesAndOpensANotice() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
		ListView notices = (ListView) main.findViewById(R.id.lvInform);
		// The tab starts empty and fills only after a pull, with 2 notices.
		assertEquals(0, notices.getCount());
		Host.pull(notices);
		Host.waitFor("the notices", () -> notices.getCount() == 2);
		assertEquals("关于春季学期考试安排的通知", ((Map<?, ?>) notices.getItemAtPosition(0)).get("title"));
		// A tap on row 0 opens the notice screen with that notice's time.
		shadowOf(notices).performItemClick(0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailInformActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2014-04-16 16:00", detail.getStringExtra("time"));
	}

	@Test
	public void aNoticesAttachmentIsDownloadedThenOpenedAtOnce() throws Exception {
		Host.splash();
		DetailInformActivity notice = open(DetailInformActivity.class, "关于春季学期考试安排的通知", "2014-04-16 16:00");
		String screen = Host.screen(notice);
		// The text shows the body, then the 附件下载 heading, then each attachment's name.
		assertTrue(screen, screen.contains("各学院：期末考试安排见附件。\n附件下载\n考试安排表.doc"));
		ListView links = (ListView) notice.findViewById(R.id.lvLink);
		// the links' list is twice as high as its rows
		View row = links.getAdapter().getView(0, null, links);
		// measure(0, 0) asks for the row's natural size; a row of 48 px would need a list 96 px
		// high.
		row.measure(0, 0);
		assertEquals(2 * row.getMeasuredHeight(), links.getLayoutParams().height);

		// The first tap downloads the file, saves it and starts a viewer with the Word mime type
		// and the saved path.
		shadowOf(links).performItemClick(0);
		Host.waitFor("the download", () -> shadowOf(notice).peekNextStartedActivity() != null);
		Intent view = shadowOf(notice).getNextStartedActivity();
		assertEquals("application/msword", view.getType());
		assertEquals(saved("考试安排表.doc").getPath(), view.getData().getPath());
		// The saved bytes must equal the stub's file exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/attachments/exam.doc")),
				Files.readAllBytes(saved("考试安排表.doc").toPath()));
		// a second tap opens the stored file without a download
		shadowOf(links).performItemClick(0);
		Host.waitFor("the file", () -> shadowOf(notice).peekNextStartedActivity() != null);
		// The second viewer gets the same path as the first.
		assertEquals(view.getData(), shadowOf(notice).getNextStartedActivity().getData());
	}

	@Test
	public void anUnreachableAttachmentSaysSo() {
		InfoBean bean = new InfoBean();
		bean.setTitle("坏链接");
		bean.setTime("2014-05-01");
		bean.setContent("正文");
		bean.setLinkName(List.of("x.doc"));
		bean.setLink(List.of("http://nowhere.example/x.doc"));
		// A notice whose link host cannot be reached gives the no-network message.
		new OfficeInfoDao(context).insert(bean);
		DetailInformActivity notice = open(DetailInformActivity.class, "坏链接", "2014-05-01");
		shadowOf((ListView) notice.findViewById(R.id.lvLink)).performItemClick(0);
		Host.waitFor("the error", () -> "网络连接不可用，请检查网络设置".equals(Host.toast()));
		// and a news item's, whose file the server does not have
		bean.setLink(List.of("http://appserver.example/app/attachments/none.doc"));
		new SystemInfoDao(context).insert(bean);
		DetailMessageActivity news = open(DetailMessageActivity.class, "坏链接", "2014-05-01");
		shadowOf((ListView) news.findViewById(R.id.lvLink)).performItemClick(0);
		Host.waitFor("the error", () -> "网络连接错误".equals(Host.toast()));
	}

	@Test
	public void aNewsItemShowsItsTextAndAttachment() {
		Host.splash();
		DetailMessageActivity message = open(DetailMessageActivity.class, "图书馆开放时间调整", "2014-04-15 10:30");
		ViewGroup container = (ViewGroup) message.findViewById(R.id.containerView);
		// The attachment block is the container's fourth child.
		assertEquals(R.id.layoutLink, container.getChildAt(3).getId());
		String screen = Host.screen(message);
		assertTrue(screen, screen.contains("图书馆自4月16日起每天开放至22:00。\n附件下载\n开放时间表.doc"));
	}

	@Test
	public void aLinkMessageShowsRowsThatOpenTheirPages() {
		Host.splash();
		DetailMessageActivity message = open(DetailMessageActivity.class, "校园服务指南", "2014-04-18 08:00");
		ListView rows = (ListView) message.findViewById(R.id.lvMessage);
		// A content made of link rows shows the list and hides the scrolling text.
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, message.findViewById(R.id.scrollView).getVisibility());
		assertEquals(4, rows.getCount());
		TextView second = (TextView) rows.getChildAt(2).findViewById(R.id.tvContent);
		assertEquals("成绩查询说明", second.getText().toString());
		// Tapping row 2's text opens its link in a page with the url extra.
		second.performClick();
		assertEquals("http://portal.example/mobileapp/chengji",
				shadowOf(message).getNextStartedActivity().getStringExtra("url"));
		// a plain row shows its text, also in a row that held a link
		assertEquals("新生入学须知", StudentTest.text(rows.getChildAt(3), R.id.tvContent));
		// Row 2 held a link; handed in as the recycled view for row 3, it must show the plain text
		// and start nothing when tapped.
		View reused = rows.getAdapter().getView(3, rows.getChildAt(2), rows);
		assertEquals("新生入学须知", StudentTest.text(reused, R.id.tvContent));
		reused.findViewById(R.id.tvContent).performClick();
		assertNull(shadowOf(message).getNextStartedActivity());

		// a single link is one row
		InfoBean one = new InfoBean();
		one.setTitle("选课");
		one.setTime("2014-05-02");
		// Content of the form _Href_ name _AA_ url is one link; it gives 2 rows with the name in
		// row 1.
		one.setContent("_Href_选课系统_AA_http://portal.example/mobileapp/xuanke");
		one.setLinkName(List.of());
		one.setLink(List.of());
		new SystemInfoDao(context).insert(one);
		ListView single = (ListView) open(DetailMessageActivity.class, "选课", "2014-05-02").findViewById(R.id.lvMessage);
		assertEquals(2, single.getCount());
		assertEquals("选课系统", StudentTest.text(single.getChildAt(1), R.id.tvContent));
	}

	@Test
	public void aUsersOwnMessageIsReportedAsRead() {
		UserInfoBean bean = new UserInfoBean();
		bean.setUserId("201314010");
		bean.setTitle("作业");
		bean.setTime("2014-04-19 20:00");
		bean.setContent("明天交作业");
		new UserInfoDao(context).insert(bean);
		int before = StubServer.posted("readRecord").size();
		Intent intent = new Intent(context, DetailMessageActivity.class);
		// The key here is userid, all lower case, unlike the userId the main screen takes.
		intent.putExtra("userid", "201314010");
		intent.putExtra("title", "作业");
		intent.putExtra("time", "2014-04-19 20:00");
		DetailMessageActivity message = Robolectric.buildActivity(DetailMessageActivity.class, intent).setup().get();
		assertTrue(Host.screen(message).contains("明天交作业"));
		// The read record is posted in the background, carrying the reader and the title.
		Host.waitFor("the read record", () -> StubServer.posted("readRecord").size() > before);
		Map<String, String> read = StubServer.posted("readRecord").get(before);
		assertEquals("201314010", read.get("Reader"));
		assertEquals("作业", read.get("Title"));
	}

	@Test
	public void theNewVersionIsDescribedAndDownloaded() throws Exception {
		Intent intent = new Intent(context, NewVersionActivity.class);
		intent.putExtra("newVersion", "2A1A0");
		NewVersionActivity screen = Robolectric.buildActivity(NewVersionActivity.class, intent).setup().get();
		TextView log = (TextView) screen.findViewById(R.id.tvUpdateLog);
		// The version's texts arrive in the background; the test waits until the log is filled.
		Host.waitFor("the version's texts", () -> log.getText().length() > 0);
		assertEquals("修复了课表显示的问题，加快了登录速度。", log.getText().toString());
		assertEquals("2.1.0版本更新", ((TextView) screen.findViewById(R.id.tvUpdateTitle)).getText().toString());
		assertEquals("新增考试安排提醒。", ((TextView) screen.findViewById(R.id.tvFunction)).getText().toString());

		// A tap on the load button downloads the package and starts the installer with the package
		// mime type.
		Host.tap(screen, R.id.btnLoad);
		Host.waitFor("the installer", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the stub's package byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/latest.apk")),
				Files.readAllBytes(NewVersionDownder.getAppFile().toPath()));
	}
}
