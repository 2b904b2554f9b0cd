package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class SlackerTest extends AppTestCase {

	@Test
	public void radioStartsTheSlackerPlugInOnItsStation() throws Exception {
		Intent intent = tap(startApp(), "Radio");
		assertEquals("com.slacker.gui.SlackerRadioAndroidPlugin", intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("com.seedlabs.slacker.stationid"));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
