/*
 * Read-only values a visualizer host supplies: type, speed, sensitivity, four int colors, a skin
 * path and skin file names.
 */
package com.obvavia.cventconnect.activities.interfaces;

import com.obvavia.cventconnect.enums.VisualizerSensitivity;
import com.obvavia.cventconnect.enums.VisualizerSpeed;
import com.obvavia.cventconnect.enums.VisualizerType;

public interface IVisualizerCallbacks {

	public VisualizerType getVisualizerType();
	
	public VisualizerSpeed getVisualizerSpeed();
	
	
	public VisualizerSensitivity getVisualizerSensitivity();
	
	/**
	 * VisualizerActivity passes this to String.format as a pattern with a file name substituted
	 * in.
	 */
	public String getSkinPath();
	
	public int getPrimaryColor();
	
	public int getSecondaryColor();
	
	public int getHighlightColor();	
	
	public int getShadowColor();	
	
	public String[] getSkinFilenames();
	
	
}
