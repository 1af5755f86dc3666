package com.selvivo.guitarcn;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.FrequencySelectListener;
import app.base.ScaleDownClickListener;
import app.base.ScaleUpClickListener;
import app.tuner.ScaleConfig;
import app.tuner.TunerEngine;

/**
 * Spectrum tuner screen. TunerEngine records at selectedFrequency and draws on the SurfaceView
 * while the screen is resumed; the spinner picks the rate used from the next resume.
 */
public class GuitarTunerActivity extends BaseActivity {
    /**
     * Static like TbActivity.sampleRate, so a picked rate carries over to later instances.
     */
    public static int selectedFrequency = 8000;
    public ArrayAdapter<String> frequencyAdapter;
    public TextView frequencyText;
    /**
     * Sample rate the engine records at now.
     */
    public int currentValue;
    public ScaleConfig config = new ScaleConfig();
    public TunerEngine engine;
    public SurfaceView surfaceView;
    public AudioRecord audioRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guitar_tuner);
        surfaceView = (SurfaceView) findViewById(R.id.sfv_tuner);
        frequencyText = (TextView) findViewById(R.id.tv_tuner_frequency);

        Spinner spinner = (Spinner) findViewById(R.id.spn_tuner_frequency);
        frequencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.frequencies));
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(frequencyAdapter);
        spinner.setSelection(frequencyAdapter.getPosition(String.valueOf(selectedFrequency)));
        spinner.setOnItemSelectedListener(new FrequencySelectListener(this));

        ((Button) findViewById(R.id.btn_tuner_scale_up)).setOnClickListener(new ScaleUpClickListener(this));
        ((Button) findViewById(R.id.btn_tuner_scale_down)).setOnClickListener(new ScaleDownClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        startRecording();
    }

    @Override
    public void onPause() {
        // Clearing running ends both threads; the record thread stops the recorder itself.
        engine.reset();
        super.onPause();
    }

    public void startRecording() {
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(selectedFrequency, AudioFormat.CHANNEL_IN_MONO, audioFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, selectedFrequency, AudioFormat.CHANNEL_IN_MONO, audioFormat, minBufferSize);
        currentValue = selectedFrequency;
        // A new engine each time, so threads of an earlier start keep their stopped flag.
        engine = new TunerEngine();
        engine.sampleRate = selectedFrequency;
        engine.running = true;
        engine.new RecordThread(audioRecord, minBufferSize).start();
        engine.new DrawThread(surfaceView).start();
    }
}
