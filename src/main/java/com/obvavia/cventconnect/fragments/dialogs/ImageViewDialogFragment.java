/*
 * Displays one image in a borderless, full-width dialog with a transparent background that closes
 * on an outside tap. The image name and skin flag go to a CTComponentImage inside a
 * CTContainerClear, and a supplied Drawable is applied only when no name is given. On recreation,
 * only the name and the skin flag come back from the saved state. onCreate then takes the context
 * from the hosting activity.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.SeedPreferences;

public class ImageViewDialogFragment extends DialogFragment
{
	/**
	 * Builds the views; it comes from the constructor, or from the activity after recreation.
	 */
	private Context mContext;
	private String mImageName;
	private Drawable mDrawable;
	private boolean mIsSkinImage;

	/** Instantiates the dialog as the system recreates it: onCreate restores the saved image name */
	public ImageViewDialogFragment()
	{
	}

	/**
	 * Passes a null drawable, so the image is chosen by name alone.
	 */
	public ImageViewDialogFragment(Context context, SeedPreferences settings, String imageName, boolean isSkinImage)
	{
		this(context, settings, imageName, null, isSkinImage);
	}

	public ImageViewDialogFragment(Context context, SeedPreferences settings, String imageName, Drawable image,
			boolean isSkinImage)
	{
		mContext = context;
		mImageName = imageName;
		mDrawable = image;
		mIsSkinImage = isSkinImage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs only on recreation; a fresh instance keeps the values its constructor set.
		if (savedInstanceState != null)
		{
			mContext = getActivity();
			mImageName = savedInstanceState.getString("ImageName");
			mIsSkinImage = savedInstanceState.getBoolean("IsSkinImage");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putString("ImageName", mImageName);
		outState.putBoolean("IsSkinImage", mIsSkinImage);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		CTContainerClear baseView = new CTContainerClear(mContext);
		CTComponentImage topImage = new CTComponentImage(mContext, baseView, mImageName, mIsSkinImage, XLayoutAttribute.Edge);

		// The name wins. With no name and a drawable, the drawable is shown. With a name and a
		// drawable, the drawable is ignored.
		if (mDrawable != null && mImageName == null)
		{
			topImage.setImageDrawable(mDrawable);
		}
		baseView.addView(topImage);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(baseView);
		// Takes the full width and the height of the content, applied after the content view is
		// set.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// onCreateView runs after onCreateDialog, so getDialog is already available here.
		// Returning null leaves the content view set in onCreateDialog in place.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(true);

		return null;
	}
}
