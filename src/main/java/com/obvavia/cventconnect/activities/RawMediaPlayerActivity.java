/*
 * Plays the app's raw "intro" video in a VideoView with a MediaController, keeps the screen on and
 * closes the activity when playback ends. onSaveInstanceState stores the playback position under
 * CURRENT_POSITION, and onCreate seeks back to it before starting after recreation, for example
 * after a rotation. Lifecycle callbacks report to MemoryManager.
 */
package com.obvavia.cventconnect.activities;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvavia.cventconnect.R;
import com.obvavia.memory.MemoryManager;

public class RawMediaPlayerActivity extends BaseFragmentActivity implements OnCompletionListener {
	private VideoView mVideoView;
	private MediaController mMediaController;

	static final String CURRENT_POSITION = "current_position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		this.setAnalyticString("Media Player");
		super.onCreate(savedInstanceState);
		
		
		
		setContentView(R.layout.media_player);

		mVideoView = (VideoView) findViewById(R.id.surface);
		Resources res = getResources();
		// The resource id is found by name at runtime and turned into an android.resource URI for
		// this package.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + res.getIdentifier("intro", "raw", getPackageName()));
		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setKeepScreenOn(true);
		mVideoView.setVideoURI(uri);
		// The seek runs only when a saved position exists, so a first launch starts from the
		// beginning.
		if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_POSITION)) {
			mVideoView.seekTo(savedInstanceState.getInt(CURRENT_POSITION));
		}
		mVideoView.start();
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		MemoryManager.activityStop(this);
		
	}
	
	@Override
	public void onResume() {
		
		MemoryManager.activityResume(this);
		super.onResume();
	
	}

	@Override 		
	public void onPause() { 		
		super.onPause();
		MemoryManager.activityPause(this);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_POSITION, mVideoView.getCurrentPosition());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ending the video closes the screen.
		finish();
	}
	

	@Override
	protected boolean containsActionBar() {
		return false;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
}
