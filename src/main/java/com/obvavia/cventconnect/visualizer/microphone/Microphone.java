/*
 * Runs as an AsyncTask that records 16-bit mono audio from the device microphone and feeds it to a
 * renderer. onPreExecute opens and starts the AudioRecord. doInBackground then starts a helper
 * thread that reads 128 samples at a time into its array and stores that array in inputBuffer.
 * Meanwhile the task loop hands the current buffer to the renderer as PCM, as an FFT, and/or as a
 * decibel level, depending on the renderer's flags. It then publishes progress so that render runs
 * on the UI thread. Completion or cancellation interrupts the helper thread and stops and releases
 * the recorder.
 */
package com.obvavia.cventconnect.visualizer.microphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;

import com.obvavia.cventconnect.visualizer.MicRenderer;
import com.obvavia.cventconnect.visualizer.fftutil.Complex;
import com.obvavia.cventconnect.visualizer.fftutil.FFT;

public class Microphone extends AsyncTask<MicRenderer, MicRenderer, Void> {
	/**
	 * Bit flags that the renderer ORs together in getDataType. For example, 0x03 asks for both PCM
	 * and FFT data.
	 */
	public static final int DATA_TYPE_PCM = 0x01;
	public static final int DATA_TYPE_FFT = 0x02;
	public static final int DATA_TYPE_DECIBELS = 0x04;

	private static final float DECIBEL_OFFSET = 0;
	
	/**
	 * Passed to AudioRecord as the sample rate in Hz, alongside the minimum buffer size the
	 * platform reports for this format.
	 */
	private static final int SAMPLE_SIZE = 44100;
	private static final int BUFFER_SIZE = 128;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * volatile because it is written on the background thread and cleared by stopRecording from
	 * the lifecycle callbacks.
	 */
	private volatile AudioThread audioThread;

	private short[] inputBuffer = new short[BUFFER_SIZE];
	private AudioRecord audioInput;

	@Override
	protected Void doInBackground(MicRenderer... params) {
		try {
			MicRenderer renderer = params[0];
	
			audioThread = new AudioThread();
			audioThread.start();
		
			while (!isCancelled()) 
				processAndUpdate(inputBuffer, renderer);
		} catch(Exception e){
			/*
			 * Any exception is swallowed so a failing microphone doesn't
			 * crash the app; the visualizer simply gets no microphone data.
			 */
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(MicRenderer... params) {
		super.onProgressUpdate(params);
		
		if(params.length > 0)
			params[0].render();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		audioInput = new AudioRecord(AudioSource.MIC, SAMPLE_SIZE, CHANNEL_CONFIG, FORMAT, 
				AudioRecord.getMinBufferSize(SAMPLE_SIZE, CHANNEL_CONFIG, FORMAT));
		audioInput.startRecording();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		stopRecording();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		stopRecording();
	}
	
	/**
	 * read returns a count of shorts stored, so the loop advances the offset until length samples
	 * are filled. A negative result is an error code and ends the read, leaving the rest of the
	 * buffer unchanged. A null recorder reads nothing.
	 */
	private void readIntoBuffer(AudioRecord audioInput, short[] buffer, int off, int length) {
		int bytesRead, remainingSamples = length;

		while (remainingSamples > 0 && audioInput != null) {
			bytesRead = audioInput.read(buffer, off, remainingSamples);

			if (bytesRead < 0)
				return;

			remainingSamples -= bytesRead;
			off += bytesRead;
		}
	}
	
	private void processAndUpdate(short[] buffer, MicRenderer renderer) {
		final int type = renderer.getDataType();
		
		if((type & DATA_TYPE_PCM) != 0)
			renderer.setPCMData(buffer);
		
		// The spectrum is also computed when the renderer reports beat listeners, even if the FFT
		// flag is not set.
		if((type & DATA_TYPE_FFT) != 0 || renderer.hasBeatListeners()){
			Complex[] FFTResult = FFT.fft(buffer);
			
			renderer.setFFTData(FFTResult);
		}
		
		if((type & DATA_TYPE_DECIBELS) != 0){
			float max = 0;
			
			final float DB_ATTACK_CONSTANT = .001f;
			// The filter restarts from 0 on every call. For example, a steady magnitude of 10000
			// over 128 samples smooths to only about 10000·(1−0.999^128) ≈ 1200, which is about
			// 61.6 dB.
			float lastDBReading = 0;
			for(int i = 0; i < buffer.length; i++){
				// Sample magnitude, 0 - ~32k
				float temp = Math.abs(buffer[i]);
				
				// Low-pass filter the magnitude to smooth the decibel movement
				float smoothTemp = DB_ATTACK_CONSTANT * temp + (1-DB_ATTACK_CONSTANT) * lastDBReading;
				temp = smoothTemp;
				lastDBReading = smoothTemp;
				
				// Convert to decibels (20 dB increase -> 10x the amplitude).
				// This is only a rough estimate, not dB SPL.
				temp = 20 * (float) Math.log10(temp) + DECIBEL_OFFSET;
				
				// Don't want huge negative numbers messing up our numbers
				if(temp != -Float.MAX_VALUE && temp > max)
					max = temp;
			}
			
			renderer.setDecibelLevel(max);
		}
		
		// Schedules onProgressUpdate on the UI thread, where render is called.
		publishProgress(renderer);
	}

	/**
	 * Called from both onPostExecute and onCancelled. The interrupt makes AudioThread's loop exit
	 * at its next Thread.interrupted check.
	 */
	private void stopRecording() {
		if (audioThread != null) {
			audioThread.interrupt();

			audioThread = null;
		}

		if (audioInput != null) {
			audioInput.stop();
			audioInput.release();
			audioInput = null;
		}
	}

	/**
	 * Uses the shared thread pool rather than the default serial executor, so this task can run
	 * alongside other AsyncTasks.
	 */
	public AsyncTask<MicRenderer, MicRenderer, Void> parellelExecute(MicRenderer... params){
		return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
	
	private class AudioThread extends Thread {
		private short[] temp = new short[BUFFER_SIZE];

		@Override
		public void run() {
			// Thread.interrupted also clears the flag, so the loop checks it once per full buffer
			// read.
			while (!Thread.interrupted()) {
				readIntoBuffer(audioInput, temp, 0, temp.length);

				inputBuffer = temp;
			}
		}
	}
}
