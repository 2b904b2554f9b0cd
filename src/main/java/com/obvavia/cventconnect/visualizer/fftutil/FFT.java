package com.obvavia.cventconnect.visualizer.fftutil;

/**
 * Radix-2 fast Fourier transform of the microphone's PCM samples
 */
public class FFT {

	/** The discrete Fourier transform of the samples, whose count must be a power of two */
	public static Complex[] fft(short[] samples) {
		int n = samples.length;
		double[] re = new double[n];
		double[] im = new double[n];
		// bit-reversed order
		for (int i = 0, j = 0; i < n; i++) {
			re[j] = samples[i];
			int bit = n >> 1;
			while (bit > 0 && (j & bit) != 0) {
				j ^= bit;
				bit >>= 1;
			}
			j |= bit;
		}
		// butterflies
		for (int size = 2; size <= n; size <<= 1) {
			double angle = -2 * Math.PI / size;
			for (int start = 0; start < n; start += size) {
				for (int k = 0; k < size / 2; k++) {
					double wr = Math.cos(angle * k);
					double wi = Math.sin(angle * k);
					int a = start + k;
					int b = a + size / 2;
					double tr = wr * re[b] - wi * im[b];
					double ti = wr * im[b] + wi * re[b];
					re[b] = re[a] - tr;
					im[b] = im[a] - ti;
					re[a] += tr;
					im[a] += ti;
				}
			}
		}
		Complex[] result = new Complex[n];
		for (int i = 0; i < n; i++) {
			result[i] = new Complex(re[i], im[i]);
		}
		return result;
	}
}
