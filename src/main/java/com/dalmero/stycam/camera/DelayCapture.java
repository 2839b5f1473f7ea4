/*
 * Runs a timed countdown on a background thread and reports each step to a CaptureListener through
 * a Handler. start() posts a start message. The worker then beeps and posts one countdown message
 * per step of shotsLeft, waiting about a second for each step. At the end it asks shouldCapture()
 * and posts a done message. cancel() sets the shared flags, drops queued messages, waits for the
 * worker to finish, releases the tone generator and notifies the listener. Call setShotCount
 * before start, because the worker reads shotsLeft for its loop length.
 */
package com.dalmero.stycam.camera;

import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DelayCapture {
    public interface CaptureListener {

        boolean isSoundEnabled();

        void onCaptureStart();

        void onCountdown(int countdown);

        boolean shouldCapture();

        void onCaptureDone();

        void onCancelled();

    }

    /**
     * Shared by all instances and used only to tag each worker's log lines.
     */
    private static int captureCount = 0;

    private static final int MSG_CAPTURE_START = 1;
    private static final int MSG_COUNTDOWN = 2;

    private static final int MSG_CAPTURE_DONE = 3;
    private static final int MSG_CAPTURE_END = 4;

    /**
     * Number of countdown steps. Until setShotCount is called it is -1, so the loop runs zero
     * times and goes straight to the capture check.
     */
    private int shotsLeft = -1;
    /**
     * Set by start. Cleared by cancel, by MSG_CAPTURE_END, and by the worker when it is
     * interrupted or has no handler or listener to report to.
     */
    private boolean capturing = false;
    private Thread captureThread = null;
    private boolean cancelled = false;
    private boolean muted = false;
    private ToneGenerator toneGenerator = null;
    private CaptureListener listener = null;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs
     * DelayCapture; listener callbacks run on that thread.
     */
    private DelayHandler handler = new DelayHandler();

    class DelayHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // While no listener is set, messages are dropped without being handled. A
            // MSG_COUNTDOWN with arg1 0 is what clearCountdown sends.
            if (listener != null) {
                switch (message.what) {
                    case MSG_CAPTURE_START:
                        listener.onCaptureStart();
                        break;
                    case MSG_COUNTDOWN:
                        listener.onCountdown(message.arg1);
                        break;
                    case MSG_CAPTURE_DONE:
                        listener.onCaptureDone();
                        break;
                    case MSG_CAPTURE_END:
                        capturing = false;
                        break;
                }
                super.handleMessage(message);
            }

        }
    }

    public DelayCapture(CaptureListener l) {
        listener = l;
    }

    private void initToneGenerator() {
        toneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public void setShotCount(int shotCount) {
        shotsLeft = shotCount;
    }

    public boolean hasShots() {
        return shotsLeft > 0;
    }

    /**
     * Plays only when there is no listener or the listener says sound is on. The ToneGenerator is
     * created on the first call that plays, using the system stream at maximum volume.
     */
    public synchronized void playTone(int tone) {
        if (listener == null || listener.isSoundEnabled()) {
            if (toneGenerator == null) {
                initToneGenerator();
            }
            toneGenerator.startTone(tone);
        }
    }

    /**
     * Does nothing while a capture is already marked as running.
     */
    public void start() {
        if (!isCapturing()) {
            capturing = true;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_CAPTURE_START);
            }
            captureThread = new Thread(new Runnable() {
                // Nothing ever counts this latch down, so each await always runs to its full
                // timeout. It works as a sleep that can be interrupted.
                CountDownLatch latch = new CountDownLatch(1);

                @Override
                public void run() {
                    int captureID = captureCount++;
                    Log.d("devlog", "DelayCaptureThread Start" + captureID);
                    capturing = true;
                    Message message;
                    // count goes down with each step, so the listener sees shotsLeft, shotsLeft -
                    // 1, ... down to 1.
                    int count = shotsLeft;
                    for (int i = 0; i < shotsLeft; i++) {
                        Log.d("devlog", "DelayCaptureThread LOop" + captureID + " i:" + i + " cancel:" + cancelled);
                        if (!cancelled) {
                            if (i <= shotsLeft - 1 && !muted) {
                                playTone(ToneGenerator.TONE_PROP_BEEP);
                            }
                            if (handler != null) {
                                message = handler.obtainMessage(MSG_COUNTDOWN, count, 0);
                                handler.sendMessage(message);
                                --count;
                            }
                            try {
                                // Steps with more than 3 left wait 1000 ms. Each of the last three
                                // waits 500 ms, beeps again, then waits another 500 ms. For
                                // shotsLeft 5, steps i 2, 3 and 4 beep twice.
                                if (shotsLeft - i > 3) {
                                    latch.await(1000,
                                            TimeUnit.MILLISECONDS);
                                } else {
                                    latch.await(500,
                                            TimeUnit.MILLISECONDS);
                                    if (!muted) {
                                        playTone(ToneGenerator.TONE_PROP_BEEP);
                                    }
                                    latch.await(500,
                                            TimeUnit.MILLISECONDS);
                                }
                            } catch (InterruptedException e) {
                                // An interrupt ends the worker after clearing the countdown;
                                // neither the done nor the cancelled callback is called.
                                clearCountdown();
                                capturing = false;
                                return;
                            }
                        } else {
                            // Resets the flag and stops before any capture. cancel has already
                            // cleared capturing by this point.
                            cancelled = false;
                            clearCountdown();
                            return;
                        }
                    }
                    clearCountdown();
                    // The capture goes ahead only if the listener still agrees through
                    // shouldCapture. The final beep plays before the done message is posted.
                    if (!cancelled) {
                        if (listener != null) {
                            if (listener.shouldCapture()) {
                                if (!muted) {
                                    playTone(ToneGenerator.TONE_PROP_BEEP2);
                                }
                                if (handler != null) {
                                    handler.sendEmptyMessage(MSG_CAPTURE_DONE);
                                } else {
                                    capturing = false;
                                }
                            }
                        } else {
                            capturing = false;
                        }
                    }
                    Log.d("devlog", "DelayCaptureThread End" + captureID);
                }

                public void clearCountdown() {
                    if (handler != null) {
                        Message message = handler.obtainMessage(MSG_COUNTDOWN,
                                0, 0);
                        handler.sendMessage(message);
                    }
                }

            });
            captureThread.setName("Delay Capture Thread");
            // Cleared before the thread starts, so a cancel left over from an earlier run does not
            // stop this one.
            cancelled = false;
            captureThread.start();
        }
    }

    /**
     * Acts only once a worker exists. It blocks the caller in join until the worker sees the flag,
     * which can take up to about one second of waiting.
     */
    public void cancel() {
        if (captureThread != null) {
            cancelled = true;
            capturing = false;
            if (handler != null) {
                // Drops queued countdown and done messages. The worker's own clearCountdown, sent
                // as it exits, is posted after this and still arrives.
                handler.removeMessages(MSG_COUNTDOWN);
                handler.removeMessages(MSG_CAPTURE_DONE);
            }
            if (captureThread != null) {
                try {
                    Log.d("devlog", "DelayCaptureThread Cancel");
                    cancelled = true;
                    capturing = false;
                    captureThread.join();
                } catch (InterruptedException e) {
                    Log.e("DelayCaptureProcess",
                            "Thread.join:" + e.getMessage());
                }
            }
            captureThread = null;
            // Released here; the next playTone creates a new one.
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }
}
