/*
 * Stand-in for the feed.fm player SDK's AudioFile with its track, release and artist (see
 * fm.feed.android.playersdk.Player).
 */
package fm.feed.android.playersdk.model;

public class AudioFile {

	public static class Track {
		private final String mTitle;

		Track(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}
	}

	public static class Release {
		private final String mTitle;

		Release(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}
	}

	public static class Artist {
		private final String mName;

		Artist(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}

	private final Track mTrack;
	private final Artist mArtist;
	private final Release mRelease;
	private final int mDurationInSeconds;
	final boolean mSkippable;

	public AudioFile(String track, String artist, String release, int durationInSeconds, boolean skippable) {
		mTrack = new Track(track);
		mArtist = new Artist(artist);
		mRelease = new Release(release);
		mDurationInSeconds = durationInSeconds;
		mSkippable = skippable;
	}

	public Track getTrack() {
		return mTrack;
	}

	public Release getRelease() {
		return mRelease;
	}

	public Artist getArtist() {
		return mArtist;
	}

	public int getDurationInSeconds() {
		return mDurationInSeconds;
	}
}
