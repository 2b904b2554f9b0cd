package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.activities.CTContainerTestActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentToggleInput;
import com.obvavia.cventconnect.ctcontrols.components.CTSelectInput;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The CT controls harness, which nothing starts, started as its intent would be */
public class CTContainerTestActivityTest extends AppTestCase {

	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	@Test
	public void demoControlsAnswerATap() throws Exception {
		MainActivity main = startApp();
		Intent intent = new Intent().setClassName(main.getPackageName(), "com.obvavia.cventconnect.activities.CTContainerTestActivity");
		CTContainerTestActivity harness = Robolectric.buildActivity(CTContainerTestActivity.class, intent).setup().get();
		View root = harness.findViewById(R.id.ct_container_test_layout_root);

		// the first demo: single select, Item2 selected
		CTSelectInput select = find(root, CTSelectInput.class).get(0);
		assertEquals("Item2", select.getSelectedItem());
		select.getItem(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Item1", select.getSelectedItem());

		CTComponentToggleInput toggle = find(root, CTComponentToggleInput.class).get(0);
		boolean before = toggle.isActionSelected();
		toggle.getActionStyledContainer().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(before, toggle.isActionSelected());
	}
}
