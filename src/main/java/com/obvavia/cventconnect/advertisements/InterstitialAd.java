/*
 * Builds a full-screen interstitial ad from the interstitial_ad layout, with the stored ad bitmap
 * in its image view. Its close button calls onClose, which runs the base close handling and then
 * calls removeFromLayout(true). A click on the ad opens its URL after removeFromLayout(false),
 * starting the browser with FLAG_ACTIVITY_NEW_TASK. No in or out animation is supplied. Settings
 * are read under "InterstitialDuration" and "InterstitialFrequency".
 */
package com.obvavia.cventconnect.advertisements;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedUtils;

public class InterstitialAd extends Advertisement
{
	@Override
	public AdType getAdType()
	{
		return AdType.INTERSTITIAL;
	}

	@Override
	public View createView(Context context)
	{
		// Inflate the interstitial layout with the ad image from our store
		// (null if no image is available)
		ViewGroup interstitial = null;
		// With no bitmap the layout is never inflated and null is returned.
		Bitmap image = getImageBitmap(context);
		if (image != null)
		{
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so attributes set on the XML root do not take effect until
			// the view is added somewhere.
			interstitial = (ViewGroup)li.inflate(R.layout.interstitial_ad, null);
			ImageView interstitialImage = (ImageView)interstitial.findViewById(R.id.interstitial_image);
			interstitialImage.setImageBitmap(image);
			View button = interstitial.findViewById(R.id.interstitial_close_button);
			button.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Closing goes through onClose so that this class's override runs, which calls
					// super.onClose before removing the view.
					onClose();
				}
			});
		}
		return interstitial;
	}

	@Override
	public Animation getInAnimation(Context context, ViewGroup layout)
	{
		// Returning null means the interstitial shows and hides without an animation.
		return null;
	}

	@Override
	public Animation getOutAnimation(Context context, ViewGroup layout)
	{
		return null;
	}

	@Override
	public String getDurationSetting()
	{
		return "InterstitialDuration";
	}

	@Override
	public String getFrequencySetting()
	{
		return "InterstitialFrequency";
	}
	
	@Override
	protected void onClose()
	{
		super.onClose();
		// The close path passes true to removeFromLayout, while the click path below passes false.
		removeFromLayout(true);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		String url = getUrl();
		if (!TextUtils.isEmpty(url))
		{
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			// The ad is removed before the browser starts, so it is no longer in the layout when
			// the user comes back.
			removeFromLayout(false);
			// FLAG_ACTIVITY_NEW_TASK lets the browser activity start in its own task.
			SeedUtils.launchUrl(v.getContext(), url, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}
}
