/*
 * Detects beats by splitting a spectrum into equal sub-bands, averaging the squared magnitude
 * within each band, and comparing that energy with a running mean of the same band's recent
 * energies. The constructor fixes the band count, a start-inclusive and end-exclusive range of
 * bands to scan, and the multiplier. Each analyze call pushes one energy into the history of each
 * band it scans, so a band's mean covers at most its last 43 pushes. Scanning stops at the first
 * band that beats its mean.
 */
package com.obvavia.cventconnect.visualizer.microphone;

import com.obvavia.cventconnect.visualizer.fftutil.Complex;

import java.util.LinkedList;

public class BeatListener {
	private static final int SUB_BAND_HISTORY_LENGTH = 43; 

	private float threshold;
	private int subBandCount, startIndex, endIndex;
	private SubBandHistory[] subBandHistories;
	
	public BeatListener(int sbCount, int sIndex, int eIndex, float thresh){
		// (-n & n) keeps only the lowest set bit of n, so it equals n only when a single bit is
		// set. For example, 8 passes, but 12 gives 4 and is rejected.
		if( (-sbCount & sbCount) != sbCount )
			throw new IllegalArgumentException("BeatListener sub band count must be a power of two.");
		// Both indices may equal sbCount because analyze treats endIndex as exclusive. For
		// example, 0 and 8 with 8 bands scans all of them.
		if(sIndex < 0 || sIndex > sbCount || eIndex < 0 || eIndex > sbCount || sIndex > eIndex)
			throw new IllegalArgumentException("BeatListener sub band was passed invalid start and end indices.");
		
		subBandCount = sbCount;
		startIndex = sIndex;
		endIndex = eIndex;
		threshold = thresh;
		
		subBandHistories = new SubBandHistory[subBandCount];
		
		for(int i = 0; i < subBandCount; i++)
			subBandHistories[i] = new SubBandHistory();
	}
	
	public boolean analyze(Complex[] data) {
		boolean fBeat = false;

		if(data != null){
			float energy = 0;
			// Integer division, so 128 bins over 8 bands gives 16 bins per band, and any remainder
			// bins at the top are never read.
			int subBandLength = data.length / subBandCount;

			int i, j, index;
			for (i = startIndex; i < endIndex; i++) {
				energy = 0;

				for (j = 0; j < subBandLength; j++) {
					index = (i * subBandLength) + j;

					energy += Math.pow((data[index].abs()), 2);
				}

				energy /= subBandLength;

				SubBandHistory subBandHistory = subBandHistories[i];
				subBandHistory.push(energy);

				float mean = subBandHistory.mean();

				// The new energy is already inside the mean. For example, with threshold 1.5 and
				// 42 stored values of 1.0, an energy of 2.0 gives a mean of 44/43 ≈ 1.023, and 2.0
				// > 1.535 reports a beat.
				if (energy > threshold * mean) {
					fBeat = true;
					// Later bands in the range get no push on this call, so their histories fall
					// behind the earlier bands.
					break;
				}
			}
		}
		
		return fBeat;
	}
	
	private class SubBandHistory{
		private static final int historyLength = SUB_BAND_HISTORY_LENGTH;
		private float sum;
		private LinkedList<Float> history;
		
		public SubBandHistory() {
			history = new LinkedList<Float>();
		}
		
		/**
		 * Newest values go to the front. Once more than 43 are held, the oldest is dropped and
		 * subtracted, so sum always matches the values in the list.
		 */
		public void push(float val){
			float removed = 0;
			history.addFirst(Float.valueOf(val));
			
			if(history.size() > historyLength){
				removed = history.removeLast().floatValue();
				sum -= removed;
			}
			
			sum += val;
		}

		/**
		 * Before 43 pushes this averages only the values held so far, and an empty history gives
		 * 0.
		 */
		public float mean(){
			if(history.size() == 0)
				return 0;
			else
				return sum / history.size();
		}
	}
}
