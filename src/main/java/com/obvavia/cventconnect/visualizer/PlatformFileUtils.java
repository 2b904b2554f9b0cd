/*
 * Loads the native "renderer" library and exposes one native call that hands the app's
 * AssetManager to it.
 */
package com.obvavia.cventconnect.visualizer;

import android.content.res.AssetManager;
import android.util.Log;

public class PlatformFileUtils {
	static {
		try {
			System.loadLibrary("renderer");
		} catch (Exception e) {
			Log.e("EXCEPTION!!","");
			e.printStackTrace();
		}
	}
	
    public static native void initAssetManager(AssetManager assetManager);
}
