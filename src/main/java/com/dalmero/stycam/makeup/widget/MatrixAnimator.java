/*
 * Animates a Matrix from its current values to an end matrix on a background thread. It writes
 * interpolated values into that same Matrix object and calls the listener after each step.
 * animateTo first stops any running animation. Listeners are called on the animation thread, not
 * the UI thread.
 */
package com.dalmero.stycam.makeup.widget;

import android.graphics.Matrix;

import com.melnetor.util.AppUtil;

public class MatrixAnimator implements Runnable {
	public interface OnMatrixChangeListener {
		public void onMatrixChanged(Matrix current);
	};

	private Thread thread = null;
	private boolean running = false;

	private Matrix target = null;
	private OnMatrixChangeListener listener = null;

	private float[] deltaValues = new float[9];
	private float[] startValues = new float[9];
	private float[] endValues = new float[9];
	private float[] frameValues = new float[9]; // temp variable

	public boolean isRunning() {
		return running;
	}
	
	public void animateTo(Matrix current, Matrix end, OnMatrixChangeListener l) {
		if (running)
			stop();

		listener = l;
		running = true;
		target = current;
		current.getValues(startValues);
		end.getValues(endValues);

		// The per-element difference is stored so each frame only scales this delta by the eased
		// progress.
		for (int i = 0; i < 9; i++) {
			deltaValues[i] = endValues[i] - startValues[i];
		}

		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		running = false;
		// The interrupt wakes the thread from its sleep, so the join returns promptly.
		thread.interrupt();
		AppUtil.joinThread(thread);
		thread = null;
	}

	@Override
	public void run() {
		final int frames = 20;
		for (int i = 0; i < frames; i++) {
			if (!running) {
				return;
			}
			// cubic ease-out
			double t = 1 - Math.pow(0.05 * (frames - (i + 1)), 3);
			// With 20 frames, i=0 gives t = 1 - 0.95^3 ≈ 0.14 and i=19 gives t = 1, so steps start
			// large and shrink toward the end.
			for (int j = 0; j < 9; j++) {
				frameValues[j] = startValues[j] + (float) (deltaValues[j] * t);
			}
			target.setValues(frameValues);
			if (listener != null) {
				listener.onMatrixChanged(target);
			}
			
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}

		// After all frames the exact end values are set, so rounding in the eased steps leaves no
		// residue; an early stop skips this.
		target.setValues(endValues);
		if (listener != null) {
			listener.onMatrixChanged(target);
		}
		
		running = false;
	}
}
