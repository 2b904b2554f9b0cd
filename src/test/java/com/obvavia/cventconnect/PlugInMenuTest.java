/*
 * Taps two main-menu entries through the shared tap helper. "Lighter" must yield an intent naming
 * the plug-in's class by string, and "Trivia" must yield no intent at all.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvavia.cventconnect.activities.MainActivity;

import org.junit.Test;

public class PlugInMenuTest extends AppTestCase {

	@Test
	public void lighterStartsThePlugInAndTriviaDoesNothingYet() throws Exception {
		MainActivity main = startApp();
		assertEquals("com.seedlabs.lighter.lighter", tap(main, "Lighter").getComponent().getClassName());
		assertNull(tap(main, "Trivia"));
	}
}
