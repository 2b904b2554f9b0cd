package com.obvavia.cventconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.maps.UpdateMapAssetsAsyncTask;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The venue maps (CTMaps) on the sample event's map 1, 'Convention Center' */
public class MapsTest extends AppTestCase {

	private static void updateMapAssets(MainActivity main) throws Exception {
		final UpdateMapAssetsAsyncTask task = new UpdateMapAssetsAsyncTask(main);
		task.execute();
		idleUntil("the map assets update", new Callable<Boolean>() {
			public Boolean call() {
				return task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
	}

	@Test
	public void mapAssetsUpdateUnpacksTheMapZipsAndSkipsThemWhileTheirETagIsUnchanged() throws Exception {
		MainActivity main = startApp();
		File maps = FileUtils.getCacheDirectory(main, "maps", "4507", true, true);
		File overlay = new File(maps, "1/overlays/floor1.png");
		SeedPreferences settings = SeedPreferences.getSettings(main);

		updateMapAssets(main);
		assertTrue(overlay.isFile());
		assertTrue(new File(maps, "1/tiles/tile_17_32897-49716.png").isFile());
		assertTrue(new File(maps, "shared/legend_food.png").isFile());
		assertFalse(settings.getString("MAP_1_ETAG", "").isEmpty());

		overlay.delete();
		updateMapAssets(main);
		assertFalse("unchanged on the server: not fetched again", overlay.exists());

		settings.edit().putString("MAP_1_ETAG", "\"an older version\"").commit();
		updateMapAssets(main);
		assertTrue(overlay.isFile());
	}
}
