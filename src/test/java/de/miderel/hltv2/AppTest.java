package de.miderel.hltv2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.LinkListServer;

/** Starts the app against the stand-in server in stubs/, which the proxy settings point every request at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	LinkListServer server;
	File data;
	File downloadFolder;
	ActivityController<HltvotrActivity> controller;
	HltvotrActivity activity;

	@Before
	public void startServer() throws IOException {
		data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stubdata");
		data.mkdirs();
		downloadFolder = Environment.getExternalStorageDirectory();
		downloadFolder.mkdirs();
		server = startServer(0, 24);
	}

	LinkListServer startServer(int happyHourStart, int happyHourEnd) throws IOException {
		if (server != null) server.stop();
		return server = new LinkListServer(Integer.getInteger("http.proxyPort"), data, happyHourStart, happyHourEnd);
	}

	@After
	public void stopAll() {
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the launcher activity and waits until the happy-hour times have arrived. */
	HltvotrActivity startApp() {
		controller = Robolectric.buildActivity(HltvotrActivity.class).setup();
		activity = controller.get();
		activity.timer.cancel();
		waitFor(() -> activity.linkListText.getText().toString().equals("Happyhourzeiten erhalten"));
		return activity;
	}

	/** Runs the main looper until the condition holds; the app's worker threads answer in between. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
