package com.obvavia.cventconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;

import org.junit.Test;

/** The venue maps (CTMaps) on the sample event's map 1, 'Convention Center' */
public class MapsTest extends AppTestCase {

	@Test
	public void theMenusResumeUnpacksTheMapZipsAndSkipsThemWhileTheirETagIsUnchanged() throws Exception {
		MainActivity main = startApp();
		finishQueuedTasks();
		File maps = FileUtils.getCacheDirectory(main, "maps", "4507", true, true);
		File overlay = new File(maps, "1/overlays/floor1.png");
		assertTrue(overlay.isFile());
		assertTrue(new File(maps, "1/tiles/tile_17_32897-49716.png").isFile());
		assertTrue(new File(maps, "shared/legend_food.png").isFile());

		overlay.delete();
		startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		assertFalse("unchanged on the server: not fetched again", overlay.exists());

		SeedPreferences.getSettings(main).edit().putString("MAP_1_ETAG", "\"an older version\"").commit();
		startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		assertTrue(overlay.isFile());
	}
}
