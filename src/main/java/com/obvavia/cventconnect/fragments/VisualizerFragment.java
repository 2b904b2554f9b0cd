/*
 * Shows a live microphone visualizer in a view built entirely in code, then configures its
 * renderer from saved state or from the host activity. The host must implement
 * IVisualizerCallbacks; onAttach checks this, and the host supplies type, speed, sensitivity, four
 * colors, skin file names and a skin path pattern. onActivityCreated picks the settings source,
 * builds the MicRenderer and hands it to the MicRenderView made in onCreateView, so the view must
 * exist before that step. For particle visualizers it also writes a bundled drawable to disk when
 * the default skin file is missing. Pause, resume and destroy events are forwarded to the view and
 * renderer.
 */
package com.obvavia.cventconnect.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IVisualizerCallbacks;
import com.obvavia.cventconnect.enums.VisualizerSensitivity;
import com.obvavia.cventconnect.enums.VisualizerSpeed;
import com.obvavia.cventconnect.enums.VisualizerType;
import com.obvavia.cventconnect.visualizer.MicRenderView;
import com.obvavia.cventconnect.visualizer.MicRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VisualizerFragment extends BaseFragment
{
	/**
	 * Set in onAttach; onActivityCreated and buildRenderer call it for settings and the skin path.
	 */
	private IVisualizerCallbacks mCallBack;
	private MicRenderView mRenderView;

	private MicRenderer mRenderer;
	private VisualizerType mType;
	private VisualizerSpeed mSpeed;
	private VisualizerSensitivity mSensitivity;
	private int mPrimaryColor;
	private int mSecondaryColor;
	private int mHighlightColor;
	private int mShadowColor;
	private String mSkinPath;
	private String[] mSkinFilenames;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host that lacks the interface is rethrown with a message naming it, so the failure
			// shows up at attach time rather than on first use.
			mCallBack = (IVisualizerCallbacks) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement IVisualizerCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRenderView = new MicRenderView(getActivity(), null);
		setRootView(mRenderView);
		return mRenderView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A saved bundle wins over the host's current values, so settings survive rotation. The
		// skin path is not saved and always comes from the host.
		if (savedInstanceState != null)
		{
			// The keys and ordinal encoding must match onSaveInstanceState exactly. The round trip
			// relies on fromInt accepting the ordinal that was stored.
			mType = VisualizerType.fromInt(savedInstanceState.getInt("VisualizerActivity VisualizerType"));
			mSpeed = VisualizerSpeed.fromInt(savedInstanceState.getInt("VisualizerActivity VisualizerSpeed"));
			mSensitivity = VisualizerSensitivity.fromInt(savedInstanceState
					.getInt("VisualizerActivity VisualizerSensitivity"));
			mPrimaryColor = savedInstanceState.getInt("VisualizerActivity PrimaryColor");
			mSecondaryColor = savedInstanceState.getInt("VisualizerActivity SecondaryColor");
			mHighlightColor = savedInstanceState.getInt("VisualizerActivity HighlightColor");
			mShadowColor = savedInstanceState.getInt("VisualizerActivity ShadowColor");
			mSkinFilenames = savedInstanceState.getStringArray("VisualizerActivity Skins Filenames");
		}
		else
		{
			mType = mCallBack.getVisualizerType();
			mSpeed = mCallBack.getVisualizerSpeed();
			mSensitivity = mCallBack.getVisualizerSensitivity();
			mPrimaryColor = mCallBack.getPrimaryColor();
			mSecondaryColor = mCallBack.getSecondaryColor();
			mHighlightColor = mCallBack.getHighlightColor();
			mShadowColor = mCallBack.getShadowColor();
			mSkinFilenames = mCallBack.getSkinFilenames();
		}

		mSkinPath = mCallBack.getSkinPath();
		// Renderer construction must follow field loading, since buildRenderer reads every field
		// set above.
		buildRenderer();
		mRenderView.setMicRenderer(mRenderer);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Enums are stored by ordinal, so reordering constants in VisualizerType, VisualizerSpeed
		// or VisualizerSensitivity changes what a saved state restores to.
		outState.putInt("VisualizerActivity VisualizerType", mType.ordinal());
		outState.putInt("VisualizerActivity VisualizerSpeed", mSpeed.ordinal());
		outState.putInt("VisualizerActivity VisualizerSensitivity", mSensitivity.ordinal());
		outState.putInt("VisualizerActivity PrimaryColor", mPrimaryColor);
		outState.putInt("VisualizerActivity SecondaryColor", mSecondaryColor);
		outState.putInt("VisualizerActivity HighlightColor", mHighlightColor);
		outState.putInt("VisualizerActivity ShadowColor",mShadowColor);
		outState.putStringArray("VisualizerActivity Skins Filenames", mSkinFilenames);
	}

	private void buildRenderer()
	{
		mRenderer = new MicRenderer(mType, mSpeed, mSensitivity);
		mRenderer.setPrimaryColor(mPrimaryColor);
		mRenderer.setSecondaryColor(mSecondaryColor);
		mRenderer.setHighlightColor(mHighlightColor);
		mRenderer.setShadowColor(mShadowColor);
		mRenderer.setSkinPath(mCallBack.getSkinPath());

		// Every skin name is registered under the "Main" group; a zero-length array adds none.
		for (int i = 0; i < mSkinFilenames.length; i++)
		{
			mRenderer.addSkinFilename("Main", mSkinFilenames[i]);
		}

		if (mType == VisualizerType.Particles)
		{
			String defaultSkinFilename = getString(R.string.default_particle_image_filename);
			mRenderer.setDefaultSkinFilename(defaultSkinFilename);

			// The skin path is a format pattern that takes the file name
			String fullPath = String.format(mCallBack.getSkinPath(), defaultSkinFilename);
			// Copy only when the target file is missing and a drawable with the matching base name
			// exists, so an existing file is never overwritten.
			if (!fileExists(fullPath) && resourcesHasDrawable(defaultSkinFilename))
			{
				copyDrawableToSkinPath(fullPath);
			}
		}
	}

	private void copyDrawableToSkinPath(String skinPath)
	{
		// Always decodes particle_solid, whatever name was checked, and writes it as PNG. The 90
		// quality value does not affect PNG, which is lossless.
		Bitmap particleimage = BitmapFactory.decodeResource(getResources(), R.drawable.particle_solid);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(skinPath);
			particleimage.compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the stream even when compress throws.
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private boolean resourcesHasDrawable(String defaultSkinFilename)
	{
		// Drops everything from the first dot, so "glow.png" is looked up as drawable "glow";
		// getIdentifier returns 0 when no such resource exists.
		int id = this.getResources().getIdentifier(defaultSkinFilename.split("[.]")[0], "drawable", getActivity().getPackageName());
		return id != 0;
	}

	private boolean fileExists(String fullPath)
	{
		File file = new File(fullPath);
		return file.exists();
	}

	public void onRestart()
	{
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The view is null until onCreateView runs, so lifecycle calls before that are skipped.
		if (mRenderView != null)
		{
			mRenderView.onPause();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mRenderView != null)
		{
			mRenderView.onResume();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The renderer exists only once onActivityCreated has completed.
		if (mRenderer != null)
		{
			mRenderer.onDestroy();
		}
	}
}
