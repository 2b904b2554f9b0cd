/*
 * Java side of the native "renderer" library: it forwards GLSurfaceView callbacks, audio data,
 * colours, speed and skin images to native methods, and runs beat detection in Java. The
 * constructor picks the data type, speed and beat listener. setView must come next: it initialises
 * the native renderer, sends the skins queued until then, and attaches to the surface view that
 * onPause, onResume and render use. Audio setters store the latest data and pass it on only while
 * not paused, and render() checks for beats then requests one frame.
 */
package com.obvavia.cventconnect.visualizer;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.obvavia.cventconnect.enums.VisualizerSensitivity;
import com.obvavia.cventconnect.enums.VisualizerSpeed;
import com.obvavia.cventconnect.enums.VisualizerType;
import com.obvavia.cventconnect.visualizer.fftutil.Complex;
import com.obvavia.cventconnect.visualizer.microphone.BeatListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MicRenderer implements GLSurfaceView.Renderer {
	/**
	 * Beat thresholds handed to the BeatListener for each sensitivity setting.
	 */
	private static final float SENSITIVITY_LOW = 25f;
	private static final float SENSITIVITY_MEDIUM = 30f;
	private static final float SENSITIVITY_HIGH = 5f;
	
	/**
	 * Speed factors sent to the native renderer.
	 */
	private static final float SPEED_COEFFICIENT_SLOW = 0.5f;
	private static final float SPEED_COEFFICIENT_MEDIUM = 1.0f;
	private static final float SPEED_COEFFICIENT_FAST = 1.5f;
	
	static {
		// Loads the native library when the class is first used, so the native methods below can
		// bind.
		try {
			System.loadLibrary("renderer");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final String DEFAULT_SKIN_KEY = "Main";
	private String mDefaultSkinFilename;
	private VisualizerType mType;
	private boolean paused = false;
	/**
	 * Latest audio data; the getters return these last stored values.
	 */
	protected Complex[] FFTData;
	protected short[] PCMData;
	protected float decibelLevel;
	protected float speed;
	/**
	 * Four RGBA colours of four floats each, in 0..1: primary in slots 0-3, secondary in 4-7,
	 * highlight in 8-11, shadow in 12-15.
	 */
	protected float colorMatrix[] = new float[16];
	private int dataType;
	private GLSurfaceView surfaceView;
	private LinkedList<BeatListener> beatListeners;
	
	private String skinPath;
	private boolean started = false;
	/**
	 * Skins added before setView wait here by key until setView sends them to native code; later
	 * ones go straight through.
	 */
	private HashMap<String,LinkedList<String>> keysToSkinFilenames = new HashMap<String, LinkedList<String>>();
	/**
	 * Counts skins added under DEFAULT_SKIN_KEY, so setView knows whether to add the default file.
	 */
	private int defaultSkinCount = 0;
	
	public MicRenderer(VisualizerType type, VisualizerSpeed speedEnum, VisualizerSensitivity sensitivity) {
		mType = type;
		// Types not listed keep dataType 0.
		switch (mType) {
		case Lighter:
		case Particles:
			dataType = 0;
			break;
		case Wave:
		case SpikeyBall:
			dataType = 1;
			break;
		}
		setSpeed(speedEnum);
		initBeatListeners(sensitivity);
	}
			
	/**
	 * The flag keeps the surface view from being paused or resumed twice in a row. setView must
	 * have run first, since surfaceView is set there.
	 */
	public void onPause() {
		if (!paused)
			surfaceView.onPause();
		paused = true;
	}
	
	public void onResume() {
		if (paused)
			surfaceView.onResume();
		paused = false;		
	}
	
	public void onDestroy() {
		closeRenderer();
	}
	
	public void setView(View surface) {		
		// init runs before any skin is passed. started is set before the built-in skins are added,
		// so those and the default skin go straight to native code, while the loop below sends the
		// queued ones.
		init(mType.toInt());	
		started = true;
		addNonDispatchSkins();
		if(defaultSkinCount == 0 && this.mDefaultSkinFilename != null) {
			addSkinFilename(DEFAULT_SKIN_KEY, this.mDefaultSkinFilename);
		}

		for(String key : keysToSkinFilenames.keySet()) {
			LinkedList<String> filenames = keysToSkinFilenames.get(key);
			for(int i=0; i<filenames.size(); i++) {
				passSkinToNativeRenderer(key, filenames.get(i));
			}
		}	
		
		surfaceView = (GLSurfaceView)surface;
		// The OpenGL ES 2 context is kept across pauses, and WHEN_DIRTY mode draws a frame only
		// when render() requests one.
		surfaceView.setEGLContextClientVersion(2);
		surfaceView.setPreserveEGLContextOnPause(true);
		surfaceView.setRenderer(this);
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void addBeatListener(BeatListener listener) {
		beatListeners.add(listener);
	}
	
	/**
	 * Each listener inspects the current FFT data, and a hit triggers the native onBeat unless
	 * paused.
	 */
	protected void beatListen() {	
		Iterator<BeatListener> it = beatListeners.iterator();
		while(it.hasNext()) {
			BeatListener listener = it.next();
			if(listener.analyze(FFTData) && !paused){
				onBeat();
			}
		}
	}
	
	/**
	 * Splits the complex bins into parallel real and imaginary float arrays for the native call.
	 * That call runs only when not paused and bit 0x2 of dataType is set.
	 */
	public void setFFTData(Complex[] data) {
		FFTData = data;
		
		float [] real = new float[data.length];
		float [] imaginary = new float[data.length];
		
		for(int i=0; i < data.length; i++){
			real[i] = (float)data[i].re;
			imaginary[i] = (float)data[i].im;
		}		
		
		if (!paused && (dataType & 0x2) != 0)
			updateFFTData(real, imaginary, data.length);
	}
	
	public Complex[] getFFTData() {
		return FFTData;
	}
	
	public void setPCMData(short[] data) {
		PCMData = data;
		if (!paused)
			updatePCMData(data, data.length);
	}
	
	public short[] getPCMData() {
		return PCMData;
	}
	public void setDecibelLevel(float data) {
		decibelLevel = data;
		if (!paused)
			updateDecibelLevel(data);
	}
	
	public float getDecibelLevel() {
		return decibelLevel;
	}
	
	public void setSpeed(VisualizerSpeed speedEnum) {
		switch(speedEnum) {
		case Slow:
			speed = SPEED_COEFFICIENT_SLOW;
			break;
		case Medium:
			speed = SPEED_COEFFICIENT_MEDIUM;
			break;
		case Fast:
			speed = SPEED_COEFFICIENT_FAST;
			break;
		}			
		// Sends the stored coefficient to the native setSpeed(float); onSurfaceCreated sends it
		// again.
		setSpeed(speed);
	}
	
	public void initBeatListeners(VisualizerSensitivity sensitivity) {
		// Medium is the fallback threshold. A single BeatListener is built with it, and it
		// replaces any listeners added earlier.
		float beatThreshold = SENSITIVITY_MEDIUM;
		switch(sensitivity) {
		case Low:
			beatThreshold = SENSITIVITY_LOW;
			break;
		case Medium:
			beatThreshold = SENSITIVITY_MEDIUM;
			break;
		case High:
			beatThreshold = SENSITIVITY_HIGH;
			break;
		}
		beatListeners = new LinkedList<BeatListener>();
		addBeatListener(new BeatListener(32, 0, 8, beatThreshold));
	}
	
	public int getDataType() {
		return dataType;
	}
	
	public boolean hasBeatListeners() {
		return beatListeners != null && !beatListeners.isEmpty();
	}
	
	public final void render() {
		beatListen();
		surfaceView.requestRender();
	}
	
	/**
	 * After handing over the asset manager and creating the native surface, the current colours
	 * and speed are sent again.
	 */
	@Override	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Hand the asset manager to the native library before the surface is set up.
		PlatformFileUtils.initAssetManager(surfaceView.getContext().getAssets());
		onSurfaceCreated();
		setColorMatrix(colorMatrix);
		setSpeed(speed);
	}
	
	@Override	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		onSurfaceChanged(width, height);
	}
	
	@Override	
	public void onDrawFrame(GL10 gl) {
		onDrawFrame();
	}
	
	/**
	 * Converts an ARGB colour int to RGBA floats in 0..1: for example, 0xFFFF8000 gives {1, 0.502,
	 * 0, 1}.
	 */
	public static float[] GLColor(int c) {
		float[] color = { Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, Color.alpha(c) / 255f };
		return color;
	}
	
	public void setPrimaryColor(int c) {
		float[] color = GLColor(c);
		colorMatrix[0] = color[0];
		colorMatrix[1] = color[1];
		colorMatrix[2] = color[2];
		colorMatrix[3] = color[3];
		
		setColorMatrix(colorMatrix);
	}
	
	public void setSecondaryColor(int c) {
		float[] color = GLColor(c);
		colorMatrix[4] = color[0];
		colorMatrix[5] = color[1];
		colorMatrix[6] = color[2];
		colorMatrix[7] = color[3];
		
		setColorMatrix(colorMatrix);
	}
	
	public void setHighlightColor(int c) {
		float[] color = GLColor(c);
		colorMatrix[8] = color[0];
		colorMatrix[9] = color[1];
		colorMatrix[10] = color[2];
		colorMatrix[11] = color[3];
		
		setColorMatrix(colorMatrix);
	}
	
	public void setShadowColor(int c) {
		float[] color = GLColor(c);
		colorMatrix[12] = color[0];
		colorMatrix[13] = color[1];
		colorMatrix[14] = color[2];
		colorMatrix[15] = color[3];
		
		setColorMatrix(colorMatrix);
	}
	
	public void setSkinPath(String path) {
		skinPath = path;
	}
	
	public void setDefaultSkinFilename(String s) {
		mDefaultSkinFilename = s;
	}
	
	/**
	 * When skinPath is set, it is a format pattern whose placeholder receives the file name.
	 */
	public void addSkinFilename(String key, String fn) {
		String fullFilename;
		if( this.skinPath != null ) {
			fullFilename= String.format(this.skinPath, fn);
		} else {
			fullFilename = fn;
		}
		
		if(key.equals(DEFAULT_SKIN_KEY))
			defaultSkinCount++;
		
		if(!this.started) {
			if(keysToSkinFilenames.containsKey(key)) {
				keysToSkinFilenames.get(key).add(fullFilename);
			} else {
				LinkedList<String> newKeyList = new LinkedList<String>();
				newKeyList.add(fullFilename);
				keysToSkinFilenames.put(key, newKeyList);
			}
		} else {
			passSkinToNativeRenderer(key, fullFilename);
		}		
	}
	
	private void addNonDispatchSkins() {
		switch(mType) {
		case Lighter:
			this.addSkinFilename("Background", "back_lighter.png");
			break;
		}
	}
	
	private native void closeRenderer();
	private native void init(int type);
	private native void onSurfaceCreated();
	private native void onSurfaceChanged(int width, int height);
	private native void onDrawFrame();
	private native void onBeat();
	
	private native void updateFFTData(float[] real, float[] imaginary, int length);
	private native void updatePCMData(short[] data, int length);
	private native void updateDecibelLevel(float level);
	private native void setSpeed(float s);
	private native void setColorMatrix(float[] m);
	private native void passSkinToNativeRenderer(String key, String filename);	
}
