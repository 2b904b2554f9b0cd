/*
 * Stand-in for the feed.fm player SDK's PlayInfo (see fm.feed.android.playersdk.Player): the player's current
 * play and its states.
 */
package fm.feed.android.playersdk.service;

import fm.feed.android.playersdk.model.Play;

public class PlayInfo {

	public enum State {
		WAITING, READY, TUNING, TUNED, PLAYING, PAUSED, STALLED, COMPLETE, REQUESTING_SKIP
	}

	private final Play mPlay;

	public PlayInfo(Play play) {
		mPlay = play;
	}

	public Play getPlay() {
		return mPlay;
	}
}
