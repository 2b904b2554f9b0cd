/*
 * Opens the CT controls harness activity after a full app start and checks that its first select
 * input and first toggle each react to a click. Every click is followed by idling the main looper,
 * so that the work it posts runs before the assertion.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvavia.cventconnect.activities.CTContainerTestActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentToggleInput;
import com.obvavia.cventconnect.ctcontrols.components.CTSelectInput;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The CT controls harness, which nothing starts, started as its intent would be */
public class CTContainerTestActivityTest extends AppTestCase {

	@Test
	public void demoControlsAnswerATap() throws Exception {
		MainActivity main = startApp();
		// The intent names the harness by class name within the started app's own package, the
		// same component an explicit start would name.
		Intent intent = new Intent().setClassName(main.getPackageName(), "com.obvavia.cventconnect.activities.CTContainerTestActivity");
		CTContainerTestActivity harness = Robolectric.buildActivity(CTContainerTestActivity.class, intent).setup().get();
		View root = harness.findViewById(R.id.ct_container_test_layout_root);

		// the first demo: single select, Item2 selected
		CTSelectInput select = views(root, CTSelectInput.class).get(0);
		assertEquals("Item2", select.getSelectedItem());
		select.getItem(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Item1", select.getSelectedItem());

		CTComponentToggleInput toggle = views(root, CTComponentToggleInput.class).get(0);
		// The state before the tap is kept, so the check holds whichever way the toggle starts.
		boolean before = toggle.isActionSelected();
		toggle.getActionStyledContainer().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(before, toggle.isActionSelected());
	}
}
