package com.obvavia.cventconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares a status, the text message in the extra com.seedlabs.message (a caption, a detail page's message or its
 * notes), through the apps that send text; PhotoShareActivity shares a photo with its caption.
 */
public class SocialShareActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("com.seedlabs.message"));
		startActivity(Intent.createChooser(shareIntent, "Share via"));
		finish();
	}
}
