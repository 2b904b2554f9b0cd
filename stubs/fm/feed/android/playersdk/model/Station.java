/*
 * Stand-in for the feed.fm player SDK's Station (see fm.feed.android.playersdk.Player).
 */
package fm.feed.android.playersdk.model;

public class Station {

	private final int mId;
	private final String mName;

	public Station(int id, String name) {
		mId = id;
		mName = name;
	}
}
