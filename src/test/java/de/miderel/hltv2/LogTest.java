/*
 * Tests the log viewer. With no log files it shows a placeholder and hides both arrows. With files
 * in the download folder it opens on today's log, preceded by a "Logdatei" header line. The
 * previous and next buttons step between files, and the arrow at either end is hidden.
 */
package de.miderel.hltv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class LogTest extends AppTest {
	private static String shown(Log log) {
		// The text is the first child of the scroll view's two nested layouts.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) log.findViewById(R.id.scrollView1)).getChildAt(0)).getChildAt(0);
		return ((TextView) scroll.getChildAt(0)).getText().toString();
	}

	@Test
	public void logButtonOpensTheLogsOfTheDownloadFolder() throws Exception {
		Log empty = Robolectric.buildActivity(Log.class).setup().get();
		assertEquals("Keine Logs vorhanden", shown(empty));
		assertEquals(View.INVISIBLE, empty.prevButton.getVisibility());
		assertEquals(View.INVISIBLE, empty.nextButton.getVisibility());

		// Starting the app makes it write today's log, so the next viewer finds two files.
		startApp();
		activity.logButton.performClick();
		assertEquals(Log.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// An older log in the same naming pattern, written before the viewer starts, so previous
		// can reach it.
		File older = new File(downloadFolder, "log_261201");
		Files.write(older.toPath(), "10:00 :alt\n".getBytes());
		Log log = Robolectric.buildActivity(Log.class).setup().get();
		String today = "log_" + HltvotrActivity.today();
		assertEquals("Logdatei " + today + "\n" + todaysLog(), shown(log));
		assertEquals(View.INVISIBLE, log.nextButton.getVisibility());

		log.prevButton.performClick();
		assertEquals("Logdatei log_261201\n10:00 :alt\n", shown(log));
		assertEquals(View.INVISIBLE, log.prevButton.getVisibility());
		assertEquals(View.VISIBLE, log.nextButton.getVisibility());
		log.nextButton.performClick();
		assertEquals(View.VISIBLE, log.prevButton.getVisibility());
	}
}
