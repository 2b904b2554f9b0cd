/*
 * Stand-in for the feed.fm Android player SDK 1.x (fm.feed.android.playersdk, not published): a plain player
 * that goes through the SDK's states and callbacks on the main thread and plays the short playlist in
 * playlist.txt beside it (tab separated: the placement, its station, then each track's title, artist, release,
 * seconds and whether it may be skipped), one second of play per second of clock. It streams no audio.
 */
package fm.feed.android.playersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fm.feed.android.playersdk.model.AudioFile;
import fm.feed.android.playersdk.model.Placement;
import fm.feed.android.playersdk.model.Play;
import fm.feed.android.playersdk.model.Station;
import fm.feed.android.playersdk.service.PlayInfo;
import fm.feed.android.playersdk.service.PlayInfo.State;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays the fixed playlist from playlist.txt on a one-second main-thread timer, moving through the
 * SDK's states and calling its player and nav listeners as it goes; nothing here ever calls
 * onBufferUpdate or onError, which the real SDK calls as streamed audio buffers and when a request
 * or playback fails.
 */
public class Player {

	public interface PlayerListener {
		void onPlayerInitialized(PlayInfo playInfo);

		NotificationBuilder getNotificationBuilder();

		void onPlaybackStateChanged(State state);

		void onSkipStatusChange(boolean skippable);

		void onError(PlayerError playerError);
	}

	public interface NavListener {
		void onPlacementChanged(Placement placement, List<Station> stationList);

		void onStationChanged(Station station);

		void onTrackChanged(Play play);

		void onSkipFailed();

		void onEndOfPlaylist();

		void onBufferUpdate(Play play, int percentage);

		void onProgressUpdate(Play play, int elapsedTime, int totalTime);
	}

	public interface SocialListener {
		void onLiked();

		void onUnliked();

		void onDisliked();
	}

	/** Builds the notification of the playing service; the stand-in shows none */
	public interface NotificationBuilder {
	}

	private static Player sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Set<PlayerListener> mPlayerListeners = new LinkedHashSet<PlayerListener>();
	private final Set<NavListener> mNavListeners = new LinkedHashSet<NavListener>();
	private final Set<SocialListener> mSocialListeners = new LinkedHashSet<SocialListener>();
	private final List<Play> mHistory = new ArrayList<Play>();
	private final List<Play> mPlaylist = new ArrayList<Play>();
	private Placement mPlacement;
	private final List<Station> mStations = new ArrayList<Station>();
	private int mPlacementId;
	private State mState = State.WAITING;
	private Play mPlay;
	private int mNext;
	private int mElapsed;

	private final Runnable mTick = new Runnable() {
		public void run() {
			mElapsed++;
			int total = mPlay.getAudioFile().getDurationInSeconds();
			for (NavListener listener : navListeners()) {
				listener.onProgressUpdate(mPlay, mElapsed, total);
			}
			if (mElapsed >= total) {
				setState(State.COMPLETE);
				next();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * The context, token and secret are ignored here, whereas the real SDK uses the token and
	 * secret to authenticate with the feed.fm service before it can tune.
	 */
	public static Player getInstance(Context context, PlayerListener listener, String token, String secret) {
		if (sInstance == null) {
			sInstance = new Player();
		}
		sInstance.registerPlayerListener(listener);
		sInstance.mHandler.post(new Runnable() {
			public void run() {
				sInstance.initialize();
			}
		});
		return sInstance;
	}

	private void initialize() {
		if (mPlacement != null) {
			return;
		}
		try {
			readPlaylist();
		} catch (IOException e) {
			throw new IllegalStateException("The stand-in's playlist cannot be read", e);
		}
		PlayInfo info = new PlayInfo(mPlay);
		for (PlayerListener listener : playerListeners()) {
			listener.onPlayerInitialized(info);
		}
		setState(State.READY);
	}

	private void readPlaylist() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(Player.class.getResourceAsStream("playlist.txt"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\t");
				if (f[0].equals("placement")) {
					mPlacement = new Placement(Integer.parseInt(f[1]), f[2]);
				} else if (f[0].equals("station")) {
					mStations.add(new Station(Integer.parseInt(f[1]), f[2]));
				} else if (f[0].equals("track")) {
					mPlaylist.add(new Play(new AudioFile(f[1], f[2], f[3], Integer.parseInt(f[4]), Boolean.parseBoolean(f[5]))));
				}
			}
		} finally {
			reader.close();
		}
	}

	public void setPlacementId(int placementId) {
		// The id is only stored: tune always announces the placement and stations read from
		// playlist.txt, whereas the real SDK tunes to the placement with this id.
		mPlacementId = placementId;
	}

	/** Picks the placement's station and the first play of its playlist */
	public void tune() {
		setState(State.TUNING);
		for (NavListener listener : navListeners()) {
			listener.onPlacementChanged(mPlacement, new ArrayList<Station>(mStations));
			listener.onStationChanged(mStations.get(0));
		}
		mNext = 0;
		mPlay = mPlaylist.get(mNext++);
		setState(State.TUNED);
	}

	public void play() {
		if (mPlay == null) {
			tune();
		}
		if (mState == State.PLAYING) {
			return;
		}
		if (mState == State.TUNED) {
			start();
		}
		setState(State.PLAYING);
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, 1000);
	}

	public void pause() {
		if (mState != State.PLAYING) {
			return;
		}
		mHandler.removeCallbacks(mTick);
		setState(State.PAUSED);
	}

	public void skip() {
		if (mPlay == null || mState == State.TUNED) {
			return;
		}
		State before = mState;
		setState(State.REQUESTING_SKIP);
		if (!mPlay.canSkip()) {
			for (NavListener listener : navListeners()) {
				listener.onSkipFailed();
			}
			setState(before);
			return;
		}
		mHandler.removeCallbacks(mTick);
		next();
	}

	/** The next play of the playlist starts, or the playlist has ended */
	private void next() {
		if (mNext >= mPlaylist.size()) {
			mPlay = null;
			setState(State.COMPLETE);
			for (NavListener listener : navListeners()) {
				listener.onEndOfPlaylist();
			}
			return;
		}
		mPlay = mPlaylist.get(mNext++);
		start();
		setState(State.PLAYING);
		mHandler.postDelayed(mTick, 1000);
	}

	private void start() {
		mElapsed = 0;
		mHistory.add(mPlay);
		for (NavListener listener : navListeners()) {
			listener.onTrackChanged(mPlay);
		}
		for (PlayerListener listener : playerListeners()) {
			listener.onSkipStatusChange(mPlay.canSkip());
		}
	}

	private void setState(State state) {
		mState = state;
		for (PlayerListener listener : playerListeners()) {
			listener.onPlaybackStateChanged(state);
		}
	}

	public State getState() {
		return mState;
	}

	public boolean hasPlay() {
		return mPlay != null;
	}

	public Play getPlay() {
		return mPlay;
	}

	/** The plays that have started, oldest first */
	public Collection<Play> getPlayHistory() {
		return new ArrayList<Play>(mHistory);
	}

	public void registerPlayerListener(PlayerListener listener) {
		mPlayerListeners.add(listener);
	}

	public void unregisterPlayerListener(PlayerListener listener) {
		mPlayerListeners.remove(listener);
	}

	public void registerNavListener(NavListener listener) {
		mNavListeners.add(listener);
	}

	public void unregisterNavListener(NavListener listener) {
		mNavListeners.remove(listener);
	}

	public void registerSocialListener(SocialListener listener) {
		mSocialListeners.add(listener);
	}

	public void unregisterSocialListener(SocialListener listener) {
		mSocialListeners.remove(listener);
	}

	private List<PlayerListener> playerListeners() {
		return new ArrayList<PlayerListener>(mPlayerListeners);
	}

	private List<NavListener> navListeners() {
		return new ArrayList<NavListener>(mNavListeners);
	}
}
