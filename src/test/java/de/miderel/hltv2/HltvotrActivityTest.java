package de.miderel.hltv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HltvotrActivityTest extends AppTest {
	@Test
	public void startShowsMainScreenAndGetsHappyHour() {
		HltvotrActivity created = Robolectric.buildActivity(HltvotrActivity.class).create().get();
		created.timer.cancel();
		assertEquals("gestartet", created.linkListText.getText().toString());
		startApp();
		assertTrue(activity.refreshButton.hasOnClickListeners() && activity.addButton.hasOnClickListeners());
		assertTrue(activity.logButton.hasOnClickListeners() && activity.optionButton.hasOnClickListeners());
		assertTrue(activity.inHappyHour);
	}
}
