package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone on its own thread and hands every buffer to the listener. detectPitch finds
 * the fundamental from 40 to 1000 Hz with the YIN difference function and parabolic interpolation.
 */
public class AudioPitchDetector implements Runnable {
    public static final int MIN_FREQ = 40;
    public static final int MAX_FREQ = 1000;
    /**
     * A dip of the normalised difference below this is taken as the period.
     */
    public static final double THRESHOLD = 0.15;
    /**
     * Buffers whose average level is below this are silence and give no pitch.
     */
    public static final double MIN_AMPLITUDE = 20;

    public AudioRecord recorder;
    public PitchListener listener;
    /**
     * Set from the UI thread to end run(); the recorder is stopped and released after it.
     */
    public volatile boolean stopped = false;
    public int sampleRate = 44100;
    /**
     * 4096 samples at 44100 Hz hold more than three periods of 40 Hz.
     */
    public short[] buffer = new short[4096];

    public interface PitchListener {
        void onPitch(short[] buffer, int samplesRead, int sampleRate);
    }

    /**
     * Opens the microphone: mono, 16-bit PCM.
     */
    public void initRecorder() {
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, buffer.length * 2));
    }

    @Override
    public void run() {
        try {
            recorder.startRecording();
            while (!stopped) {
                int read = recorder.read(buffer, 0, buffer.length);
                // A negative count means the recorder was released from the UI thread.
                if (read < 0) {
                    break;
                }
                if (read > 0 && !stopped) {
                    listener.onPitch(buffer, read, sampleRate);
                }
            }
        } catch (IllegalStateException e) {
            // The UI thread released the recorder before or while it started.
            e.printStackTrace();
        }
    }

    /**
     * Returns the fundamental in Hz, or -1 when there is none between 40 and 1000 Hz.
     */
    public float detectPitch(short[] buf, int n, int sampleRate) {
        int minLag = sampleRate / MAX_FREQ;
        int maxLag = sampleRate / MIN_FREQ + 1;
        int window = n - maxLag - 1;
        if (window < maxLag || averageAmplitude(buf, n) < MIN_AMPLITUDE) {
            return -1;
        }
        // Difference function d(tau) and its cumulative mean normalised form.
        double[] diff = new double[maxLag + 2];
        double[] norm = new double[maxLag + 2];
        double running = 0;
        for (int tau = 1; tau <= maxLag + 1; tau++) {
            double sum = 0;
            for (int j = 0; j < window; j++) {
                double d = buf[j] - buf[j + tau];
                sum += d * d;
            }
            diff[tau] = sum;
            running += sum;
            norm[tau] = running == 0 ? 1 : sum * tau / running;
        }
        // The first dip below the threshold is the period; a multiple of it would be an octave low.
        int best = -1;
        for (int tau = minLag; tau <= maxLag; tau++) {
            if (norm[tau] < THRESHOLD) {
                best = tau;
                break;
            }
        }
        if (best < 0) {
            return -1;
        }
        while (best < maxLag && diff[best + 1] < diff[best]) {
            best++;
        }
        while (best > minLag && diff[best - 1] < diff[best]) {
            best--;
        }
        // The parabola through the three points around the minimum gives the fractional period.
        double a = diff[best - 1];
        double b = diff[best];
        double c = diff[best + 1];
        double denom = a - 2 * b + c;
        double period = denom > 0 ? best + (a - c) / (2 * denom) : best;
        return (float) (sampleRate / period);
    }

    /**
     * Average absolute sample value of the first n samples.
     */
    public double averageAmplitude(short[] buf, int n) {
        if (n <= 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += Math.abs(buf[i]);
        }
        return (double) sum / n;
    }
}
