/*
 * Stand-in for the feed.fm player SDK's Play (see fm.feed.android.playersdk.Player): one play of an audio file.
 */
package fm.feed.android.playersdk.model;

public class Play {

	private final AudioFile mAudioFile;

	public Play(AudioFile audioFile) {
		mAudioFile = audioFile;
	}

	public AudioFile getAudioFile() {
		return mAudioFile;
	}

	public boolean canSkip() {
		return mAudioFile.mSkippable;
	}
}
