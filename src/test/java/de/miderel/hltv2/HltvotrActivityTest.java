/*
 * Tests the main activity end to end against the local server. It covers the start sequence and
 * its threads, turning the account's link list into rows, and the login failure paths. It also
 * covers the add dialog's refusals, waiting for Wi-Fi, keeping downloads across a restart, and the
 * status text of a waiting download. The last test checks when the next happy-hour check is
 * scheduled. Account lines and preferences are set before startApp, because the activity reads
 * them while it starts.
 */
package de.miderel.hltv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class HltvotrActivityTest extends AppTest {
	@Test
	public void startShowsMainScreenGetsHappyHourAndRefreshesByTimer() throws Exception {
		// An account with no links, so the list is empty but named for the user.
		links("user;secret");
		prefs().edit().putString("name", "user").putString("password", "secret").commit();
		// The threads alive before the activity, so that only threads it started are checked after
		// destroy.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Only create runs here, so the text reads "gestartet" until the worker's answer arrives.
		ActivityController<HltvotrActivity> first = Robolectric.buildActivity(HltvotrActivity.class).create();
		HltvotrActivity created = first.get();
		assertEquals("gestartet", created.linkListText.getText().toString());
		waitFor(() -> created.linkListText.getText().toString().equals("Linkliste von user"));
		first.destroy();
		// the refresh timer's thread and the worker thread end with the activity
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().allMatch(t -> before.contains(t) || !(t.getName().equals("Consumer") || t.getName().startsWith("Timer-"))));
		// A second start checks that the buttons are wired and that the default 0-to-24 window
		// puts the app in happy hour.
		startApp();
		assertTrue(activity.refreshButton.hasOnClickListeners() && activity.addButton.hasOnClickListeners());
		assertTrue(activity.logButton.hasOnClickListeners() && activity.optionButton.hasOnClickListeners());
		assertTrue(activity.inHappyHour);
	}

	@Test
	public void refreshTurnsTheAccountsLinksIntoRows() throws Exception {
		// Two lines belong to user and one to other; only user's two should become rows.
		links("user;secret;http://www.example.org/files/a.avi;11", "user;secret;http://81.95.11.5/b.avi;12", "other;pw;http://www.example.org/c.avi;13");
		prefs().edit().putString("name", "user").putString("password", "secret").commit();
		startApp();
		activity.refreshButton.performClick();
		// The label changes as soon as the button is clicked, while the fetch itself runs in the
		// background.
		assertEquals("Refreshing HLTV...", activity.linkListText.getText().toString());
		waitFor(() -> reports().contains("state=processing"));
		assertEquals(2, activity.downloads.size());
		assertEquals(2, activity.downloadsTable.getChildCount());
		assertEquals("Linkliste von user", activity.linkListText.getText().toString());
		// The app reports the list back as processing, with uid and list=1.
		assertTrue(reports().contains("uid=user&list=1&state=processing"));
		assertEquals("5", activity.downloads.get(1).getServerHost());
	}

	@Test
	public void refreshWithoutLoginOrWithWrongPasswordOffersSettings() throws Exception {
		// No name or password is stored, so the refresh asks to open Settings.
		startApp();
		activity.refreshButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is Continue; the positive one opens Settings.
		assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		links("user;secret");
		// With a wrong password, the server's answer WRONG_PASSWORD is shown and Settings is
		// opened.
		prefs().edit().putString("name", "user").putString("password", "wrong").commit();
		activity.refreshButton.performClick();
		List<Intent> started = new ArrayList<>();
		// getNextStartedActivity removes one intent per call, so each poll keeps its result. The
		// loop ends at the first non-null result, since add always returns true.
		waitFor(() -> started.add(shadowOf(activity).getNextStartedActivity()) && started.get(started.size() - 1) != null);
		assertEquals(Settings.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
		assertEquals("WRONG_PASSWORD", activity.linkListText.getText().toString());
	}

	private void addByHand(String link) {
		// Opens the add dialog, types into inputField, confirms, then idles so the confirm takes
		// effect.
		activity.addButton.performClick();
		activity.inputField.setText(link);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addDialogRefusesBadDoubleAndExistingLinks() throws Exception {
		startApp();
		addByHand("http://www.example.org/files/a.avi");
		assertEquals(1, activity.downloads.size());
		assertEquals("a.avi", activity.downloads.get(0).getFileName());

		// Each refusal is reported to the server with its error and adds no row: a string that is
		// not a link, the same link again, and a file name already in the download folder.
		addByHand("kein_link");
		assertTrue(reports().contains("error=Linkerror"));
		addByHand("http://www.example.org/files/a.avi");
		assertTrue(reports().contains("error=DoubleLink"));
		new File(downloadFolder, "there.avi").createNewFile();
		addByHand("http://www.example.org/there.avi");
		assertTrue(reports().contains("error=Fileexists"));
		assertEquals(1, activity.downloads.size());
		// The bad link is also written to the log.
		assertTrue(todaysLog().contains("Linkerror:kein_link"));
	}

	@Test
	public void wlanWaitFollowsNetworkChanges() throws Exception {
		serve("files/a.avi", 3000);
		prefs().edit().putBoolean("autostart", true).commit();
		startApp();
		activity.addDownload("http://www.example.org/files/a.avi", "21", null, 0);
		DownloadTask task = activity.downloads.get(0);
		// wlan defaults to on, so without Wi-Fi the task waits.
		assertEquals("Warte Wlanverbindung", status(task));

		// A connected Wi-Fi network is made active, with background data on, and announced through
		// CONNECTIVITY_ACTION, which starts the waiting task.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setBackgroundDataSetting(true);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		waitFor(() -> reports().contains("id=21&error=&filesize=3000"));
		assertTrue(activity.networkAvailable);
	}

	@Test
	public void downloadsAreKeptAcrossARestart() {
		startApp();
		activity.addDownload("http://www.example.org/files/a.avi", "31", null, 0);
		activity.addDownload("http://81.95.11.7/b.avi", "32", null, 0);
		// The serialized form of both tasks before the restart must come back unchanged after
		// destroy and a fresh start, so the tasks are stored when the activity ends.
		String before = activity.downloads.get(0).serialize() + activity.downloads.get(1).serialize();
		// Ended by hand because startApp replaces controller; stopAll then ends only the second
		// activity.
		controller.pause().stop().destroy();
		startApp();
		assertEquals(2, activity.downloads.size());
		assertEquals(before, activity.downloads.get(0).serialize() + activity.downloads.get(1).serialize());
	}

	@Test
	public void statusTellsWhatADownloadWaitsFor() throws Exception {
		prefs().edit().putBoolean("autostart", true).putBoolean("wlan", false).commit();
		// A 0-to-0 window keeps the app outside happy hour.
		startServer(0, 0);
		startApp();
		activity.addDownload("http://81.95.11.5/a.avi", "41", null, 0);
		activity.addDownload("http://81.95.11.5/b.avi", "42", null, 0);
		activity.addDownload("http://www.example.org/c.avi", "43", null, 0);
		// The first link on host 5 waits for happy hour, the second waits for host 5 itself, and
		// the plain link shows no status.
		assertEquals("Warte auf Happyhour", status(activity.downloads.get(0)));
		assertEquals("Warte Otr-Srv:5", status(activity.downloads.get(1)));
		assertEquals("", status(activity.downloads.get(2)));
		// wlanOnly is set directly and refreshStatus recomputes the status: waiting for Wi-Fi is
		// shown instead of waiting for happy hour.
		activity.wlanOnly = true;
		activity.downloads.get(0).refreshStatus();
		assertEquals("Warte Wlanverbindung", status(activity.downloads.get(0)));
	}

	@Test
	public void happyHourCheckIsScheduledForTheNextChange() {
		startApp();
		List<Long> delays = new ArrayList<>();
		// This handler records each delay instead of posting, so the schedule can be checked
		// without waiting.
		activity.scheduleHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				delays.add(uptimeMillis - SystemClock.uptimeMillis());
				return true;
			}
		};
		// Current hour and minute in Berlin time, the zone in which the expected delays are
		// computed.
		SimpleDateFormat format = new SimpleDateFormat("H:m");
		format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		String[] now = format.format(new Date()).split(":");
		int hour = Integer.parseInt(now[0]), minute = Integer.parseInt(now[1]);

		// A window two hours ahead is not yet happy hour, so the next check is at its start. For
		// example, at 14:20 the start is 16:00 and the delay is (120 - 20) = 100 minutes; the
		// one-minute tolerance covers the seconds that H:m drops.
		activity.happyHourStart = (hour + 2) % 24;
		activity.happyHourEnd = activity.happyHourStart + 1;
		HltvotrActivity.scheduleHappyHourCheck(activity);
		assertFalse(activity.inHappyHour);
		assertTrue(Math.abs(delays.get(0) - (120 - minute) * 60000L) <= 60000);

		// A window covering the current hour means happy hour now, with the next check at its end,
		// (60 - minute) minutes ahead.
		activity.happyHourStart = hour;
		activity.happyHourEnd = hour + 1;
		HltvotrActivity.scheduleHappyHourCheck(activity);
		assertTrue(activity.inHappyHour);
		// an end at 24 is checked again a day later, which the code leaves so
		if (hour < 23) assertTrue(Math.abs(delays.get(1) - (60 - minute) * 60000L) <= 60000);
	}
}
