/*
 * Stand-in for the feed.fm player SDK's PlayerError (see Player): an error code and its message.
 */
package fm.feed.android.playersdk;

public class PlayerError {

	private final int mCode;
	private final String mMessage;

	public PlayerError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return mCode + ": " + mMessage;
	}
}
