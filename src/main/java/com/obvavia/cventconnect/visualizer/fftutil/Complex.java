package com.obvavia.cventconnect.visualizer.fftutil;

/**
 * A complex number: one bin of the microphone's spectrum
 */
public class Complex {
	public final double re;
	public final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	/** The modulus, the bin's magnitude */
	public double abs() {
		return Math.hypot(re, im);
	}
}
