/*
 * Tests single downloads against the local server. Each test puts files where the server serves
 * them, sets preferences, and starts the app. It then adds downloads with addDownload or through a
 * refresh, and waits until the server has received a report carrying the id, the error and the
 * file size. Links to the numeric server hosts follow extra rules seen here: they wait for happy
 * hour, one of them at a time per host, and they may show a queue position. Other links download
 * freely. The tests also cover resuming a part file, the row menu's stop, start, delete, 3G and
 * forced-start items.
 */
package de.miderel.hltv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class DownloadTaskTest extends AppTest {
	/**
	 * autostart starts downloads on their own, and wlan off lets them run without Wi-Fi. Outside
	 * happy hour the server is restarted with a 0-to-0 window before the app starts, since
	 * startApp waits for the app to fetch those times.
	 */
	private void startDownloading(boolean inHappyHour) throws Exception {
		prefs().edit().putBoolean("autostart", true).putBoolean("wlan", false).commit();
		if (!inHappyHour) startServer(0, 0);
		startApp();
	}

	@Test
	public void downloadLandsCompleteAndIsReported() throws Exception {
		// Serves 25000 bytes; the link line names the account, the URL and report id 7.
		byte[] content = serve("files/movie.avi", 25000);
		links("user;secret;http://www.example.org/files/movie.avi;7");
		prefs().edit().putString("name", "user").putString("password", "secret").commit();
		startDownloading(true);
		activity.refreshButton.performClick();
		// The finished report carries the full byte count; the speed varies, so the match stops
		// there.
		waitFor(() -> reports().contains("state=finished&id=7&error=&filesize=25000&speed="));

		assertArrayEquals(content, Files.readAllBytes(new File(downloadFolder, "movie.avi").toPath()));
		// No .part file is left behind once the download completes.
		assertFalse(new File(downloadFolder, "movie.avi.part").exists());
		assertTrue(todaysLog().contains("Download fertig:movie.avi"));
		assertEquals(1, activity.downloadsTable.getChildCount());
		// The finished row stays in the table with its children removed, and the task leaves
		// downloads.
		assertEquals(0, ((TableRow) activity.downloadsTable.getChildAt(0)).getChildCount());
		assertTrue(activity.downloads.isEmpty());
	}

	@Test
	public void partFileIsResumedWithRangeOrReplacedByAWholeReply() throws Exception {
		byte[] content = serve("files/movie.avi", 25000);
		// The first 12000 bytes already lie in a part file; the download must continue from there
		// and end equal to all 25000 bytes.
		Files.write(new File(downloadFolder, "movie.avi.part").toPath(), Arrays.copyOf(content, 12000));
		startDownloading(true);
		activity.addDownload("http://www.example.org/files/movie.avi", "8", null, 0);
		waitFor(() -> reports().contains("id=8&error=&filesize=25000"));
		assertArrayEquals(content, Files.readAllBytes(new File(downloadFolder, "movie.avi").toPath()));

		// With ranges ignored, the server replies with all 20000 bytes. The app must replace the
		// 5000-byte part rather than append to it, or the file would end up 25000 bytes long.
		server.ignoreRanges = true;
		byte[] whole = serve("files/whole.avi", 20000);
		Files.write(new File(downloadFolder, "whole.avi.part").toPath(), Arrays.copyOf(whole, 5000));
		activity.addDownload("http://www.example.org/files/whole.avi", "9", null, 0);
		waitFor(() -> reports().contains("id=9&error=&filesize=20000"));
		assertArrayEquals(whole, Files.readAllBytes(new File(downloadFolder, "whole.avi").toPath()));
	}

	@Test
	public void busyOtrServerShowsTheQueuePosition() throws Exception {
		serve("q.avi", 5000);
		// The server first answers with queue position 2, so the row shows "Wartepos:" before the
		// file arrives.
		server.setQueue("/q.avi", 2);
		startDownloading(true);
		activity.addDownload("http://81.95.11.5/q.avi", "9", null, 0);
		TextView status = (TextView) activity.downloads.get(0).row.getChildAt(1);
		waitFor(() -> status.getText().toString().startsWith("Wartepos:"));
		waitFor(() -> reports().contains("id=9&error=&filesize=5000"));
	}

	@Test
	public void happyHourHoldsOtrLinksOnlyUntilStartedWithout() throws Exception {
		serve("files/plain.avi", 3000);
		serve("otr.avi", 4000);
		startDownloading(false);
		activity.addDownload("http://81.95.11.5/otr.avi", "1", null, 0);
		activity.addDownload("http://www.example.org/files/plain.avi", "2", null, 0);
		DownloadTask otr = activity.downloads.get(0);
		waitFor(() -> reports().contains("id=2&error=&filesize=3000"));
		// Outside happy hour the numeric-host link never reports, while the plain link finishes.
		assertFalse(reports().contains("id=1&"));
		assertEquals("Warte auf Happyhour", status(otr));

		// Starting without happy hour first warns about the traffic cost in a toast and then
		// downloads.
		choose(otr, "Ohne HappyHour starten");
		assertEquals("DownloadTraffic kostet 12 GWP pro GB", ShadowToast.getTextOfLatestToast());
		waitFor(() -> reports().contains("id=1&error=&filesize=4000"));
	}

	@Test
	public void stopHandsTheServerOnAndStartQueuesAgain() throws Exception {
		startDownloading(false);
		activity.addDownload("http://81.95.11.5/a.avi", "1", null, 0);
		activity.addDownload("http://81.95.11.5/b.avi", "2", null, 0);
		DownloadTask first = activity.downloads.get(0), second = activity.downloads.get(1);
		// Both links are on host 5, so the second waits behind the first.
		assertTrue(second.waiting);

		// Stopping the holder frees the server, so the second stops waiting.
		choose(first, "Stoppen");
		assertFalse(first.isActive());
		assertFalse(second.waiting);

		// Starting again puts the first back in line, behind the second that now holds the server.
		choose(first, "Starten");
		assertTrue(first.isActive());
		assertTrue(first.waiting);
	}

	@Test
	public void deleteRemovesRowAndPartFile() throws Exception {
		File part = new File(downloadFolder, "a.avi.part");
		// A 100-byte part file that delete must remove.
		Files.write(part.toPath(), new byte[100]);
		startDownloading(false);
		activity.addDownload("http://81.95.11.5/a.avi", "5", null, 0);
		DownloadTask task = activity.downloads.get(0);
		choose(task, "Löschen");
		// Delete reports abortbyUser, removes the part file, empties the row, drops the task and
		// logs the abort.
		waitFor(() -> reports().contains("id=5&error=abortbyUser"));
		assertFalse(part.exists());
		assertEquals(0, task.row.getChildCount());
		assertTrue(activity.downloads.isEmpty());
		assertTrue(todaysLog().contains("a.avi abgebrochen"));
	}

	@Test
	public void threeGDownloadGoesWithoutWlan() throws Exception {
		serve("files/a.avi", 2000);
		// wlan keeps its default here, so the task waits for Wi-Fi until the 3G-Download item lets
		// it go anyway.
		prefs().edit().putBoolean("autostart", true).commit();
		startApp();
		activity.addDownload("http://www.example.org/files/a.avi", "6", null, 0);
		choose(activity.downloads.get(0), "3G-Download");
		waitFor(() -> reports().contains("id=6&error=&filesize=2000"));
	}

	/**
	 * Picks the forced-start item and confirms the dialog it opens.
	 */
	private static void forceStart(DownloadTask task) {
		choose(task, "Start erzwingen");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void waitingDownloadLoadsWhenTheHolderFinishes() throws Exception {
		serve("teil1.avi", 3000);
		serve("teil2.avi", 4000);
		startDownloading(true);
		activity.addDownload("http://81.95.11.7/teil1.avi", "1", null, 0);
		activity.addDownload("http://81.95.11.7/teil2.avi", "2", null, 0);
		// Both links are on host 7, so teil2 names that server in its status and loads once teil1
		// finishes.
		assertEquals("Warte Otr-Srv:7", status(activity.downloads.get(1)));
		waitFor(() -> reports().contains("id=2&error=&filesize=4000"));
	}

	@Test
	public void forcedStartPausesTheDownloadHoldingTheServerUntilTheForcedOneEnds() throws Exception {
		prefs().edit().putBoolean("happyhour", false).commit();
		startDownloading(true);
		activity.addDownload("http://81.95.11.5/a.avi", "1", null, 0);
		activity.addDownload("http://81.95.11.5/b.avi", "2", null, 0);
		DownloadTask holder = activity.downloads.get(0), forced = activity.downloads.get(1);
		assertTrue(forced.waiting);

		// The forced task takes the server: the holder goes back to waiting and the forced flag is
		// set.
		forceStart(forced);
		assertTrue(holder.waiting);
		assertTrue(forced.forced);
		// The files are put in place only after the order is settled. The forced task finishes
		// first, then the holder finishes with its 30000 bytes.
		serve("b.avi", 6000);
		waitFor(() -> reports().contains("id=2&error=&filesize=6000"));

		serve("a.avi", 30000);
		waitFor(() -> reports().contains("id=1&error=&filesize=30000"));
	}
}
