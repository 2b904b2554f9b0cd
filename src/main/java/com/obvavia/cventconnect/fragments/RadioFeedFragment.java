/*
 * Builds a radio player screen on top of the fm.feed player SDK and keeps it in step with the
 * player's callbacks. onCreate reads the token, secret and placement id from settings and creates
 * one static Player on first use. onCreateView builds the whole view tree in code, and
 * onViewCreated wires the buttons and fills in the current play. From then on, player callbacks
 * drive the UI: state changes set the play icon and whether it is enabled, navigation events clear
 * or fill the track text and progress, and errors, failed skips and the end of the playlist open a
 * dialog.
 */
package com.obvavia.cventconnect.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.Radio.NoSkipDialog;
import com.obvavia.cventconnect.Radio.RadioSongListCT;
import com.obvavia.cventconnect.Radio.SongListPlay;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentProgress;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import fm.feed.android.playersdk.Player;
import fm.feed.android.playersdk.Player.NavListener;
import fm.feed.android.playersdk.Player.NotificationBuilder;
import fm.feed.android.playersdk.Player.PlayerListener;
import fm.feed.android.playersdk.Player.SocialListener;
import fm.feed.android.playersdk.PlayerError;
import fm.feed.android.playersdk.model.Placement;
import fm.feed.android.playersdk.model.Play;
import fm.feed.android.playersdk.model.Station;
import fm.feed.android.playersdk.service.PlayInfo;
import fm.feed.android.playersdk.service.PlayInfo.State;
import fm.feed.android.playersdk.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RadioFeedFragment extends BaseFragment {

    /**
     * Set to the host activity in onCreate and used afterwards for every view, toast, dialog and
     * the history intent, so the view code depends on onCreate having run first.
     */
    private Context mContext;

    private CTComponentImage mLogo;
    private CTComponentButton mRecent;
    private CTComponentText mTxtTitle;
    private CTComponentText mTxtArtist;
    private CTComponentText mTxtAlbum;
    private CTComponentText mTxtCurrentProgress;
    private CTComponentText mTxtDuration;
    private CTComponentProgress mProgressBar;
    private CTComponentIcon mBtnPlay;
    private CTComponentIcon mBtnSkip;

    /**
     * Static, so one player is shared by every instance of this fragment and outlives each of
     * them; only the first instance to reach onCreate creates it with its own credentials and
     * listener.
     */
    private static Player mPlayer;
    /**
     * Token and secret are read in onCreate and are null when the setting is absent; both go
     * straight to Player.getInstance.
     */
    private String AUTH_TOKEN;
    private String AUTH_SECRET;
    /**
     * Parsed from a string setting that defaults to "0"; a non-numeric value makes
     * Integer.parseInt throw in onCreate.
     */
    private int mPlacements;

    public static RadioFeedFragment newFragment() {
        RadioFeedFragment fragment = new RadioFeedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        AUTH_TOKEN = SeedPreferences.getSettings(mContext).getString("FeedFmToken", null);
        AUTH_SECRET = SeedPreferences.getSettings(mContext).getString("FeedFmSecret", null);
        mPlacements = Integer.parseInt(SeedPreferences.getSettings(mContext).getString("FeedFmPlacementId", "0"));
        Log.i("stuff", mPlacements + "");

        // Later fragments reuse the existing player, so changed credentials or placement settings
        // do not reach it until the static field is cleared.
        if(mPlayer == null){
            mPlayer = Player.getInstance(mContext, mPlayerListener, AUTH_TOKEN, AUTH_SECRET);
            mPlayer.setPlacementId(mPlacements);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.radio_feed_fragment, container, false);

        /*
         * Root - RelativeLayout
         */
        RelativeLayout root = (RelativeLayout)rootView.findViewById(R.id.radio_feed_fragment_layout_root);

        /*
         * Logo Container
         */
        CTContainerBase logoContainer = new CTContainerBase(mContext);
        // The id is needed because the control container positions itself with a BELOW rule that
        // refers to this container.
        logoContainer.setId(R.id.radio_logo_container);
        RelativeLayout.LayoutParams logoContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        logoContainer.setLayoutParams(logoContainerParams);
        root.addView(logoContainer);

        mLogo = new CTComponentImage(mContext,
            logoContainer,
            "radio_logo.png",
            true,
            XLayoutAttribute.Edge);
        logoContainer.addView(mLogo);


        /*
         * Recent Container
         */
        CTContainerBase recentContainer = new CTContainerBase(mContext);
        recentContainer.setId(R.id.radio_recent_container);
        RelativeLayout.LayoutParams recentContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the "Recently Played" bar to the bottom; its id is used by the ABOVE rule so the
        // controls fill only the space between the logo and this bar.
        recentContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        recentContainer.setLayoutParams(recentContainerParams);
        root.addView(recentContainer);

        mRecent = new CTComponentButton(mContext, recentContainer);
        mRecent.setText("Recently Played");
        mRecent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        recentContainer.addView(mRecent);


        /*
         * Player Controls Container
         */
        CTContainerBase controlContainer = new CTContainerBase(mContext);
        // MATCH_PARENT height is limited by the BELOW and ABOVE rules, and CENTER_VERTICAL then
        // centres the track block inside that gap.
        RelativeLayout.LayoutParams controlContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controlContainerParams.addRule(RelativeLayout.BELOW, logoContainer.getId());
        controlContainerParams.addRule(RelativeLayout.ABOVE, recentContainer.getId());
        controlContainer.setLayoutParams(controlContainerParams);
        controlContainer.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(controlContainer);

        CTContainerClear clearContainer = new CTContainerClear(mContext, controlContainer);
        controlContainer.addView(clearContainer);

        // Title
        mTxtTitle = new CTComponentText(mContext, clearContainer);
        mTxtTitle.setText("");
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mTxtTitle.setTypeface(null, Typeface.BOLD);
        // Each text view reads the same TextColor setting, falling back to the default hex string
        // when it is unset.
        mTxtTitle.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        mTxtTitle.setSingleLine();
        // A marquee scrolls only when the TextView is single-line and selected or focused, hence
        // the single-line, horizontal scrolling and focusable-in-touch-mode calls.
        mTxtTitle.setEllipsize(TruncateAt.MARQUEE);
        mTxtTitle.setHorizontallyScrolling(true);
        mTxtTitle.setFocusableInTouchMode(true);
        clearContainer.addView(mTxtTitle);

        // Artist
        mTxtArtist = new CTComponentText(mContext, clearContainer);
        mTxtArtist.setText("");
        mTxtArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mTxtArtist.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        mTxtArtist.setSingleLine();
        mTxtArtist.setEllipsize(TruncateAt.MARQUEE);
        mTxtArtist.setHorizontallyScrolling(true);
        mTxtArtist.setFocusableInTouchMode(true);
        clearContainer.addView(mTxtArtist);

        // Album
        mTxtAlbum = new CTComponentText(mContext, clearContainer);
        mTxtAlbum.setText("");
        mTxtAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTxtAlbum.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        mTxtAlbum.setSingleLine();
        mTxtAlbum.setEllipsize(TruncateAt.MARQUEE);
        mTxtAlbum.setHorizontallyScrolling(true);
        mTxtAlbum.setFocusableInTouchMode(true);
        ((MarginLayoutParams) mTxtAlbum.getLayoutParams()).topMargin = SeedUtils.getScaledPixels(10, mContext);
        clearContainer.addView(mTxtAlbum);

        // Times Container
        CTContainerHorizontal TimesContainer = new CTContainerHorizontal(mContext, clearContainer);
        clearContainer.addView(TimesContainer);

        // Current Progress
        mTxtCurrentProgress = new CTComponentText(mContext, clearContainer, 1);
        mTxtCurrentProgress.setText("0:00");
        mTxtCurrentProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTxtCurrentProgress.setGravity(Gravity.LEFT);
        mTxtCurrentProgress.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        TimesContainer.addView(mTxtCurrentProgress);

        // Duration
        mTxtDuration = new CTComponentText(mContext, clearContainer, 1);
        mTxtDuration.setText("0:00");
        mTxtDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTxtDuration.setGravity(Gravity.RIGHT);
        mTxtDuration.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TextColor", "FFFF49E6")));
        TimesContainer.addView(mTxtDuration);

        // Progress Bar
        mProgressBar = new CTComponentProgress(mContext);
        // Starts at 0 of 100, but resetTrackInfo then sets the max to 0, and updateTrackInfo sets
        // it to the track length in seconds.
        mProgressBar.setProgressAndMax(0,100);
        clearContainer.addView(mProgressBar);

        CTContainerHorizontal horizontalContainer = new CTContainerHorizontal(mContext, clearContainer);
        clearContainer.addView(horizontalContainer);

        // Play
        mBtnPlay = new CTComponentIcon(
            mContext,
            horizontalContainer,
            "button_play.png",
            1);
        horizontalContainer.addView(mBtnPlay);

        // Skip
        mBtnSkip = new CTComponentIcon(
            mContext,
            horizontalContainer,
            "button_skip_on.png",
            1);
        horizontalContainer.addView(mBtnSkip);

        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached here rather than in onCreateView, once every view field has been
        // assigned.
        mBtnPlay.setOnClickListener(play);
        mBtnSkip.setOnClickListener(skip);
        mRecent.setOnClickListener(Recent);

        // Clears the UI first, then fills it only if the shared player already holds a play, for
        // example when this screen is reopened while a track continues.
        resetTrackInfo();

        if(mPlayer.hasPlay()) {
            updateTrackInfo(mPlayer.getPlay());
        }
    }

    public void onStart() {
        super.onStart();


        // Registration repeats on every onStart, while the matching removals happen in onDestroy.
        mPlayer.registerNavListener(mNavigationListener);
        mPlayer.registerPlayerListener(mPlayerListener);
        mPlayer.registerSocialListener(mSocialListener);
    }

    public void onDestroy() {
        super.onDestroy();

        mPlayer.unregisterNavListener(mNavigationListener);
        mPlayer.unregisterPlayerListener(mPlayerListener);
        mPlayer.unregisterSocialListener(mSocialListener);
    }

    /**
     * Handles player state; the same instance is also passed to Player.getInstance when the player
     * is first created.
     */
    private PlayerListener mPlayerListener = new PlayerListener() {
        @Override
        public void onPlayerInitialized(PlayInfo playInfo) {
            // Sends an existing play through onTrackChanged so that initial display and later
            // track changes share one reset-and-fill path.
            if(playInfo.getPlay() != null) {
                mNavigationListener.onTrackChanged(playInfo.getPlay());
            }
        }

        @Override
        public NotificationBuilder getNotificationBuilder() {
            return null;
        }

        @Override
        public void onPlaybackStateChanged(State state) {
            // The play button is disabled in the transient states TUNING, STALLED and
            // REQUESTING_SKIP and enabled in READY, TUNED, PAUSED and PLAYING; WAITING and
            // COMPLETE only log.
            switch (state)
            {
                case WAITING:
                {
                    Log.i("stuff", "WAITING");
                    break;
                }
                case READY:
                {
                    Log.i("stuff", "READY");
                    mBtnPlay.setDisabledState(false);
                    // Tuning starts automatically as soon as the player reports READY, with no tap
                    // needed.
                    mPlayer.tune();
                    break;
                }
                case TUNING:
                {
                    Log.i("stuff", "TUNING");
                    mBtnPlay.setDisabledState(true);
                    break;
                }

                case PAUSED:
                {
                    Log.i("stuff", "PAUSED");
                    // The icon shows the action a tap will perform: play while paused and pause
                    // while playing, which matches the PLAYING test in the click handler.
                    mBtnPlay.setImageName("button_play.png");
                    mBtnPlay.setDisabledState(false);
                    break;
                }
                case PLAYING:
                {
                    Log.i("stuff", "PLAYING");
                    mBtnPlay.setImageName("button_pause.png");
                    mBtnPlay.setDisabledState(false);
                    break;
                }
                case STALLED:
                {
                    Log.i("stuff", "STALLED");
                    mBtnPlay.setDisabledState(true);
                    break;
                }
                case TUNED:
                    Log.i("stuff", "TUNED");
                    mBtnPlay.setDisabledState(false);
                    break;

                case COMPLETE:
                {
                    Log.i("stuff", "COMPLETE");
                    break;
                }
                case REQUESTING_SKIP:
                {
                    Log.i("stuff", "REQUESTING_SKIP");
                    mBtnPlay.setDisabledState(true);
                    break;
                }
            }
        }

        @Override
        public void onSkipStatusChange(boolean skippable)
        {
            // The two checks are complementary, so every call sets exactly one of the two skip
            // images.
            if(skippable)
            {
                mBtnSkip.setImageName("button_skip_on.png");
            }
            if(!skippable)
            {
                mBtnSkip.setImageName("button_skip_off.png");
            }
        }

        @Override
        public void onError(PlayerError playerError)
        {
            Log.i("stuff", playerError.getCode()+"");
            // Error code 1000 also opens the no-internet dialog; the toast below still appears for
            // every error, including 1000.
            if(playerError.getCode()==1000){
                showNoSkip(getResources().getString(R.string.no_internet_title),getResources().getString(R.string.no_internet));
            }

            Toast.makeText(mContext, playerError.toString(), Toast.LENGTH_LONG).show();
        }
    };

    private NavListener mNavigationListener = new NavListener() {

        @Override
        public void onPlacementChanged(Placement placement, List<Station> stationList) {
            // A new placement or station invalidates the displayed track, so only a reset is done
            // until onTrackChanged supplies a play.
            resetTrackInfo();
        }

        @Override
        public void onStationChanged(Station station) {
            resetTrackInfo();
        }

        @Override
        public void onTrackChanged(Play play) {
            // Resetting first zeroes the elapsed label and progress; updateTrackInfo then sets the
            // max and duration, and the elapsed values stay at zero until the next progress
            // update.
            resetTrackInfo();
            updateTrackInfo(play);
        }

        @Override
        public void onSkipFailed(){

            // Failed skips return here asynchronously after the skip button calls mPlayer.skip().
            showNoSkip(getResources().getString(R.string.no_skip_title),getResources().getString(R.string.no_skip));
        }

        @Override
        public void onEndOfPlaylist() {
            // Reaching the end clears the track display and shows both a toast and the
            // end-of-playlist dialog.
            Toast.makeText(mContext, "Reached end of Playlist" , Toast.LENGTH_LONG).show();
            resetTrackInfo();
            showNoSkip(getResources().getString(R.string.reached_end_title),getResources().getString(R.string.reached_end));
        }

        @Override
        public void onBufferUpdate(Play play, int percentage)
        {}

        @Override
        public void onProgressUpdate(Play play, int elapsedTime, int totalTime)
        {

            // elapsedTime is used directly as the bar position against the max set in
            // updateTrackInfo, and the duration label is refreshed from totalTime on every update.
            mProgressBar.setProgress(elapsedTime);
            mTxtCurrentProgress.setText(TimeUtils.toProgressFormat(elapsedTime));
            mTxtDuration.setText(TimeUtils.toProgressFormat(totalTime));
        }
    };

    private SocialListener mSocialListener = new SocialListener() {

        @Override
        public void onLiked() {
        }

        @Override
        public void onUnliked() {

        }

        @Override
        public void onDisliked() {

        }
    };

    private OnClickListener play = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Resources res = mContext.getResources();
            // Only the PLAYING state pauses; any other state, including PAUSED, READY and TUNED,
            // calls play().
            if(mPlayer.getState() == State.PLAYING)
            {
                mPlayer.pause();
                Log.i("stuff", "the button was pause");

            }
            else
            {
                mPlayer.play();
                Log.i("stuff", "the button was play");
            }
        }
    };
    private OnClickListener skip = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The result comes back through callbacks: onSkipFailed for a refused skip and
            // onSkipStatusChange for the skip icon.
            mPlayer.skip();
        }
    };
    private OnClickListener Recent = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Copies the player's history into serializable SongListPlay entries (track, album,
            // artist) and opens the song list activity with them under "sendsonglist"; an empty
            // history sends an empty list.
            Intent resentListIntent = new Intent(mContext, RadioSongListCT.class);
            ArrayList<Play> getlist = new ArrayList<Play>(mPlayer.getPlayHistory());
            ArrayList<SongListPlay> sendlist = new ArrayList<SongListPlay>();
            // Entries are added at index x, so the list keeps the history's order.
            for(int x=0;x<getlist.size();x++){
                sendlist.add(x , new SongListPlay());
                sendlist.get(x).track=getlist.get(x).getAudioFile().getTrack().getTitle();
                sendlist.get(x).album=getlist.get(x).getAudioFile().getRelease().getTitle();
                sendlist.get(x).artist=getlist.get(x).getAudioFile().getArtist().getName();

            }
            Bundle songBundle = new Bundle();
            // The page title is read from the host activity's launch intent and passed on under
            // the same key, so the list screen shows the same heading.
            String title = getActivity().getIntent().getExtras().getString("com.seedlabs.pagetitle");
            songBundle.putSerializable("sendsonglist", sendlist);
            resentListIntent.putExtras(songBundle);
            resentListIntent.putExtra("com.seedlabs.pagetitle", title);
            mContext.startActivity(resentListIntent);

        }
    };



    private void resetTrackInfo(){

        // Leaves the progress bar at position 0 with a max of 0, both time labels at formatted
        // zero and all three text lines empty.
        int min = 0;
        int max = 0;
        mTxtCurrentProgress.setText(TimeUtils.toProgressFormat(min));
        mTxtDuration.setText(TimeUtils.toProgressFormat(max));
        mProgressBar.setProgress(min);
        mProgressBar.setMax(min);
        mTxtTitle.setText("");
        mTxtArtist.setText("");
        mTxtAlbum.setText("");
    }

    /**
     * Expects a play whose audio file has a track, artist and release; for a 215-second file the
     * bar max becomes 215 and the duration label shows 215 formatted by TimeUtils.
     */
    private void updateTrackInfo(Play input){

        mProgressBar.setMax(input.getAudioFile().getDurationInSeconds());
        mTxtDuration.setText(TimeUtils.toProgressFormat(input.getAudioFile().getDurationInSeconds()));
        mTxtTitle.setText(input.getAudioFile().getTrack().getTitle());
        mTxtArtist.setText(input.getAudioFile().getArtist().getName());
        mTxtAlbum.setText(input.getAudioFile().getRelease().getTitle());

    }

    /**
     * Shared by the no-skip, no-internet and end-of-playlist cases: the first argument is the
     * dialog title, the second the message, with this fragment's settings and skin passed in.
     */
    public void showNoSkip(String input, String inputtwo){
        NoSkipDialog noSkip = new NoSkipDialog(mContext, DataType.Event, getSettings(), getSkin(), input, inputtwo);
        noSkip.show();
    }

}
