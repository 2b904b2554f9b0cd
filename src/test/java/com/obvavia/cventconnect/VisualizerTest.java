/*
 * Checks that the app's Visualizer menu entry opens VisualizerActivity and that its renderer
 * reports a beat only once a microphone tone follows silence. A ShadowAudioRecord source writes
 * zeros or a sine, switched by sTone while the activity runs. A counting BeatListener on the
 * fragment's renderer feeds two atomic counters, and runRenderTasksUntil drives the main looper
 * until one reaches its target.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvavia.cventconnect.activities.VisualizerActivity;
import com.obvavia.cventconnect.visualizer.MicRenderer;
import com.obvavia.cventconnect.visualizer.fftutil.Complex;
import com.obvavia.cventconnect.visualizer.microphone.BeatListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

public class VisualizerTest extends AppTestCase {

	/** FFT bin 8 of 128 samples at 44.1 kHz: a 2756 Hz tone */
	private static final int TONE_BIN = 8;

	/**
	 * Written by the test and read inside the audio source, which may run off the test's thread;
	 * volatile makes each switch visible there.
	 */
	private static volatile boolean sTone;

	/**
	 * Atomic because analyze increments them while the waiting loop reads them.
	 */
	private final AtomicInteger mAnalyzed = new AtomicInteger();
	private final AtomicInteger mBeats = new AtomicInteger();

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void theMicrophonesToneAfterSilenceIsABeatForTheRenderer() throws Exception {
		// the menu's visualizer has no images in its dispatch json
		Intent intent = tap(startApp(), "Visualizer");
		assertEquals(VisualizerActivity.class.getName(), intent.getComponent().getClassName());

		sTone = false;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// i restarts at 0 on each read, so every buffer starts at phase zero; 128 / 8
					// gives a period of 16 samples, and the peak of 8000 fits a short.
					data[offset + i] = sTone ? (short) (8000 * Math.sin(2 * Math.PI * TONE_BIN * i / 128)) : 0;
				}
				return size;
			}
		});
		ActivityController<VisualizerActivity> controller = Robolectric.buildActivity(VisualizerActivity.class, intent).setup();
		try {
			// the renderer of the fragment that the activity opened, listening as its own beat listener does
			MicRenderer renderer = ReflectionHelpers.getField(
					controller.get().getSupportFragmentManager().findFragmentById(R.id.visualizer_layout_root), "mRenderer");
			// Delegating to super keeps the real detection while counting each analysis and each
			// beat.
			renderer.addBeatListener(new BeatListener(32, 0, 8, 30f) {
				@Override
				public boolean analyze(Complex[] data) {
					mAnalyzed.incrementAndGet();
					boolean beat = super.analyze(data);
					if (beat) {
						mBeats.incrementAndGet();
					}
					return beat;
				}
			});

			// Runs until 50 silent spectra have been analysed, then requires that none of them was
			// a beat.
			runRenderTasksUntil(mAnalyzed, 50);
			assertEquals("beats in silence", 0, mBeats.get());

			sTone = true;
			runRenderTasksUntil(mBeats, 1);
			Complex[] spectrum = renderer.getFFTData();
			for (int i = 1; i < spectrum.length / 2; i++) {
				// For a 128-entry spectrum this covers bins 1 to 63: bin 0, the constant part, and
				// the mirrored upper half are skipped.
				assertTrue("bin " + i, i == TONE_BIN || spectrum[i].abs() < spectrum[TONE_BIN].abs());
			}
		} finally {
			// stops the microphone's task
			controller.pause().stop().destroy();
		}
	}

	/** The microphone task floods the main thread with render calls: runs them one at a time */
	private static void runRenderTasksUntil(AtomicInteger count, int least) throws Exception {
		// Deadline of 20 s, after which fail reports how far the count got.
		long end = System.currentTimeMillis() + 20000;
		while (count.get() < least) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out after " + count.get() + " of " + least);
			}
			// Runs a single queued task so the counter is checked after each one.
			shadowOf(Looper.getMainLooper()).runOneTask();
			// Pauses briefly between tasks so the microphone task can post more work.
			Thread.sleep(1);
		}
	}
}
