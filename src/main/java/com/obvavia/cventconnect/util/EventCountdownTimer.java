package com.obvavia.cventconnect.util;

import android.content.Context;
import android.os.CountDownTimer;

import com.obvavia.cventconnect.activities.interfaces.ICountDownTimer;

/**
 * Counts down to the event date, handing the days, hours and minutes left to the listener
 */
public class EventCountdownTimer extends CountDownTimer {

	private static final long TICK_INTERVAL = 1000;

	private final ICountDownTimer mListener;

	private EventCountdownTimer(long millisInFuture, ICountDownTimer listener) {
		super(millisInFuture, TICK_INTERVAL);
		mListener = listener;
	}

	/**
	 * @param countdownDate the event date in seconds since the epoch
	 */
	public static EventCountdownTimer getEventCountdownTimer(Context context, int countdownDate, ICountDownTimer listener) {
		return new EventCountdownTimer(countdownDate * 1000L - System.currentTimeMillis(), listener);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long minutes = millisUntilFinished / 60000;
		String[] timeParts = { String.valueOf(minutes / (24 * 60)), String.valueOf((minutes / 60) % 24),
				String.valueOf(minutes % 60) };
		mListener.onCountdownTick(timeParts, millisUntilFinished);
	}

	@Override
	public void onFinish() {
		mListener.onCountdownFinish();
	}
}
