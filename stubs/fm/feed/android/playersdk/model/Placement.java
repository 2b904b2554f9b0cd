/*
 * Stand-in for the feed.fm player SDK's Placement (see fm.feed.android.playersdk.Player).
 */
package fm.feed.android.playersdk.model;

public class Placement {

	private final int mId;
	private final String mName;

	public Placement(int id, String name) {
		mId = id;
		mName = name;
	}
}
