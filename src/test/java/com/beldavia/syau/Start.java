package com.beldavia.syau;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does: WellcomeActivity, then what it opens, and prints and saves
 * the screen. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		Host.boot();
		// The launcher's path: the splash itself starts MainActivity.
		WellcomeActivity splash = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		MainActivity main = Host.awaitStart(splash, MainActivity.class);
		ListView messages = (ListView) main.findViewById(R.id.lvMessage);
		// Waits for more than one row, not just for a first row.
		Host.waitFor("the news", () -> messages.getCount() > 1);
		System.out.println("---- screen ----");
		System.out.print(Host.screen(main));
		// The screenshot needs the native graphics mode and the fixed screen size set on this
		// class.
		System.out.println("---- screenshot: " + Host.screenshot(main, "start").getAbsolutePath());
	}
}
