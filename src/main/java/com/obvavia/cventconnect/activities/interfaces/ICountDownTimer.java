/*
 * Pairs an EventCountdownTimer factory with tick and finish hooks. Each tick receives the split
 * time parts and the remaining milliseconds.
 */
package com.obvavia.cventconnect.activities.interfaces;

import com.obvavia.cventconnect.util.EventCountdownTimer;

public interface ICountDownTimer {
	public EventCountdownTimer getCountdownTimer(long millisInFuture);

	public void onCountdownTick(String[] timeParts, long millisUntilFinished);

	public void onCountdownFinish();
}
