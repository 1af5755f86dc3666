package com.selvivo.guitarcn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.tuner.Complex;
import app.tuner.TunerEngine;
import app.tuner.TunerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TunerProcess's string bands and the FFT both tuners run. */
@RunWith(RobolectricTestRunner.class)
public class TunerMathTest {
    @Test
    public void noteBandsPickTheNearestString() {
        TunerProcess tuner = new TunerProcess();
        tuner.centsRange = 100;
        float[] hz = {30, 82.4f, 100, 128.5f, 171.4f, 221.5f, 300, 370, 400};
        String[] note = {"", "E", "A", "D", "D", "B", "E", "E", "E"};
        int[] string = {0, 6, 5, 4, 4, 2, 1, 1, 1};
        for (int i = 0; i < hz.length; i++) {
            String[] f = tuner.toNoteInfo(hz[i]).split(",");
            assertEquals("" + hz[i], note[i], f[0]);
            assertEquals("" + hz[i], string[i], Integer.parseInt(f[4]));
        }
        // A band edge maps to the end of the scale; above the top band the offset is pinned there.
        assertEquals(-100, Float.parseFloat(tuner.toNoteInfo(128.5f).split(",")[3]), 0.01);
        assertEquals(100, Float.parseFloat(tuner.toNoteInfo(171.4f).split(",")[3]), 0.5);
        assertEquals(100, Float.parseFloat(tuner.toNoteInfo(400).split(",")[3]), 0);
        assertEquals("A,4.0,110.0", tuner.toNoteInfo(114).substring(0, 11));
    }

    @Test
    public void fftFindsTheTonesOfAKnownSignal() {
        // 3 cos at bin 2 plus sin at bin 5 over 16 points: magnitudes 24 and 8 (the sine's bins
        // are purely imaginary, so they need re*re + im*im).
        int[] expected = {0, 0, 24, 0, 0, 8, 0, 0, 0, 0, 0, 8, 0, 0, 24, 0};
        Complex[] a = new Complex[16];
        Complex[] b = new Complex[16];
        for (int n = 0; n < 16; n++) {
            a[n] = new Complex(3 * Math.cos(2 * Math.PI * 2 * n / 16) + Math.sin(2 * Math.PI * 5 * n / 16));
            b[n] = new Complex(a[n].real);
        }
        new TunerProcess().fft(a, 16);
        new TunerEngine().fft(b, 16);
        int[] ma = new int[16];
        int[] mb = new int[16];
        for (int k = 0; k < 16; k++) {
            ma[k] = a[k].getRoundedMagnitude();
            mb[k] = b[k].getRoundedMagnitude();
        }
        assertArrayEquals(expected, ma);
        assertArrayEquals(expected, mb);
    }
}
