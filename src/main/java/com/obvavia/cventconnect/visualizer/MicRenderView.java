/*
 * Hosts a GLSurfaceView for a MicRenderer and keeps a Microphone task feeding that renderer. The
 * task is stopped on pause and a fresh one is started on resume.
 */
package com.obvavia.cventconnect.visualizer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvavia.cventconnect.visualizer.microphone.Microphone;

public class MicRenderView extends FrameLayout {
	private MicRenderer renderer;
	private GLSurfaceView surfaceView;
	private Microphone microphone;
	
	public MicRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setMicRenderer(MicRenderer r) {
		renderer = r;
		if (microphone != null)
			microphone.cancel(false);
		
		// GLSurfaceView accepts setRenderer only once, so each new renderer gets a new surface
		// view.
		this.removeAllViewsInLayout();
		surfaceView = new GLSurfaceView(this.getContext(), null);
		this.addView(surfaceView);
		
		renderer.setView(surfaceView);
		microphone = new Microphone();
		microphone.execute(renderer);
	}
	
	public void onPause() {
		if (microphone != null)
			microphone.cancel(false);
		if (renderer != null)
			renderer.onPause();
	}
	
	public void onResume() {
		if (renderer != null) {
			// A cancelled task is replaced by a new instance rather than executed again.
			if (microphone == null || microphone.isCancelled()) {				
				microphone = new Microphone();
				microphone.execute(renderer);				
			}
			renderer.onResume();		
		}
	}
	
	public boolean hasRenderer() {
		return renderer != null;
	}
}
