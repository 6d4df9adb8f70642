/* Stand-in for the iflytek identity verifier SDK (not served by any registry): only the members this app calls. */
package com.iflytek.cloud.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.cloud.SpeechError;

import java.util.Arrays;

/**
 * Records 16-bit mono PCM and hands it on in buffers of intervalMs on a background thread. Records
 * from the microphone through AudioRecord when one can be opened, otherwise (no device, no
 * permission, read failure) delivers silence at the same pace until stopRecord.
 */
public class PcmRecorder {

    public interface PcmRecordListener {
        void onRecordBuffer(byte[] data, int offset, int length);

        void onError(SpeechError error);

        void onRecordStarted(boolean success);

        void onRecordReleased();
    }

    private final int mSampleRate;
    private final int mIntervalMs;
    private volatile boolean mRunning;
    private Thread mThread;

    public PcmRecorder(int sampleRate, int intervalMs) {
        mSampleRate = sampleRate;
        mIntervalMs = intervalMs > 0 ? intervalMs : 40;
    }

    public synchronized void startRecording(final PcmRecordListener listener) throws SpeechError {
        if (listener == null || mSampleRate <= 0) {
            throw new SpeechError(SpeechError.ERROR_INVALID_PARAM);
        }
        if (mThread != null) {
            throw new SpeechError(SpeechError.ERROR_INVALID_STATE);
        }
        final int bufferBytes = Math.max(2, mSampleRate * mIntervalMs / 1000 * 2);
        final AudioRecord record = openAudioRecord(bufferBytes);
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(record, bufferBytes, listener);
            }
        }, "PcmRecorder");
        mThread.start();
    }

    /** Ends the recording; the background thread releases the microphone and reports onRecordReleased. */
    public synchronized void stopRecord(boolean release) {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private AudioRecord openAudioRecord(int bufferBytes) {
        try {
            int minSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minSize <= 0) {
                return null;
            }
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, bufferBytes * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return null;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                return null;
            }
            return record;
        } catch (RuntimeException e) {
            // No microphone or no RECORD_AUDIO permission: fall back to silence.
            return null;
        }
    }

    private void loop(AudioRecord record, int bufferBytes, PcmRecordListener listener) {
        byte[] buffer = new byte[bufferBytes];
        long intervalNanos = mIntervalMs * 1000000L;
        long next = System.nanoTime();
        listener.onRecordStarted(true);
        try {
            while (mRunning) {
                int length = 0;
                if (record != null) {
                    try {
                        length = record.read(buffer, 0, bufferBytes);
                    } catch (RuntimeException e) {
                        length = -1;
                    }
                    if (length <= 0) {
                        release(record);
                        record = null;
                    }
                }
                if (record == null) {
                    Arrays.fill(buffer, (byte) 0);
                    length = bufferBytes;
                }
                // Keep to one buffer per interval even when reads return at once.
                next += intervalNanos;
                long waitNanos = next - System.nanoTime();
                if (waitNanos > 0) {
                    Thread.sleep(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
                } else if (-waitNanos > 5 * intervalNanos) {
                    next = System.nanoTime();
                }
                if (!mRunning) {
                    break;
                }
                listener.onRecordBuffer(buffer, 0, length);
            }
        } catch (InterruptedException e) {
            // stopRecord
        } finally {
            release(record);
            listener.onRecordReleased();
        }
    }

    private static void release(AudioRecord record) {
        if (record == null) {
            return;
        }
        try {
            record.stop();
        } catch (RuntimeException ignored) {
            // not recording any more
        }
        record.release();
    }
}
