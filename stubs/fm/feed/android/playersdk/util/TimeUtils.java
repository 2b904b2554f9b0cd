/*
 * Stand-in for the feed.fm player SDK's TimeUtils (see fm.feed.android.playersdk.Player).
 */
package fm.feed.android.playersdk.util;

public class TimeUtils {

	/** Seconds as m:ss */
	public static String toProgressFormat(int seconds) {
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
