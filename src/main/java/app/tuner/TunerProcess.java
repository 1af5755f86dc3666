/*
 * Turns microphone audio into a guitar-tuning display. RecordThread reads frames from an
 * AudioRecord and clips each sample with a noise gate. It computes an autocorrelation peak over
 * the first analysisWindow samples and queues a bufferSize-point FFT magnitude spectrum.
 * PitchThread drains that queue, takes the strongest spectrum index, and checks it (or its half or
 * double) against a frequency window derived from the correlation lag. toNoteInfo encodes the
 * result as a five-field string that travels through handler to showResult, which moves the tuning
 * views. The threads share spectrumQueue and sampleBuffers under locks on those lists, and share
 * peakBin, peakValue and frequencyText as plain fields; running stops both loops.
 */
package app.tuner;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.guitarcn.R;
import com.selvivo.guitarcn.paopao.HeartLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TunerProcess {
    public String tag = "TbProcess";
    // Section 1: Signal acquisition (wave) related code
    public class RecordThread extends Thread {
        public AudioRecord recorder;
        /**
         * Samples per read and the length of the reused buffer. It must be at least
         * analysisWindow, since the autocorrelation indexes buffer up to analysisWindow-1 and an
         * out-of-range index lands in the empty catch, ending the thread.
         */
        public int readSize;
        public RecordThread(AudioRecord recorder, int readSize){
            this.recorder= recorder;
            this.readSize = readSize;
        }
        @Override
        public void run() {
            // Any exception, from startRecording, a read or indexing, ends the thread with no
            // report and skips recorder.stop.
            try{
                Complex[] fftarray;
                int[] fftResultArray;
                long[] perfectArray;
                // One buffer serves the whole thread and is refilled by every read, so each frame
                // is fully processed before the next read.
                short[] buffer = new short[readSize];
                // Start recording
                recorder.startRecording();
                while (running) {

                    // Read data
                    int bufferRead = recorder.read(buffer, 0, readSize);
                    // An error code ends the loop, so the recorder is stopped below.
                    if (bufferRead < 0) break;
                    // sampleBuffers is locked on itself; every entry added here refers to this
                    // same buffer array.
                    synchronized (sampleBuffers) {
                        short mBuffer[] = buffer;
                        sampleBuffers.add(mBuffer);
                    }
                    fftSize=floorPowerOfTwo(bufferRead);
                    // Peak amplitude of the frame
                    short maxAmpl = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        if (Math.abs(buffer[i]) > maxAmpl)
                            maxAmpl = (short) Math.abs(buffer[i]);
                    }

                    // 定义噪音阈值
                    short noiseGate = (short) Math.round(maxAmpl * noiseGateFactor);

                    // 补零到 bufferSize 长度
                    short bufferAddingZero[] = new short[bufferSize];

                    // 将读取的数据拷贝到 bufferAddingZero 前部，其余为0
                    System.arraycopy(buffer, 0, bufferAddingZero, 0, Math.min(bufferRead, bufferSize));
                    // FFT 长度设为 bufferSize
                    fftSize = bufferSize;
                    // With fftSize set equal to bufferSize, this copy and the zero-padded array
                    // have the same length, so neither arraycopy can overrun.
                    short fftBuffer[] = new short[fftSize];
                    System.arraycopy(bufferAddingZero, 0, fftBuffer, 0, fftSize);

                    // New arrays every frame, because fftResultArray is handed to PitchThread
                    // through the queue and must not be overwritten by the next frame.
                    fftarray = new Complex[fftSize];
                    fftResultArray = new int[fftSize];
                    perfectArray = new long[fftSize];
                    // maxCorr starts at 0 each frame, but peakBin, peakValue and halfBinEnergy
                    // keep the previous frame's values when no lag in range has a nonzero
                    // correlation.
                    long corrSum, maxCorr;
                    maxCorr = 0;

                    // Center clipping: with maxAmpl 1000 the gate is 700, so 900 becomes 200, -800
                    // becomes -100 and 500 becomes 0. In a silent frame the gate is 0 and samples
                    // pass unchanged.
                    for (int index = 0; index < fftSize; index++) {
                        short fftValue = 0;
                        if(fftBuffer[index]>=noiseGate){
                            fftValue = (short)(fftBuffer[index]-noiseGate);//低于噪音门限时为0
                        }else if(fftBuffer[index]<=-noiseGate) {
                            fftValue = (short) (fftBuffer[index] + noiseGate);
                        }
                        fftarray[index] = new Complex(fftValue);

                        // The autocorrelation shares this loop's index as its lag and covers only
                        // lags below analysisWindow. It uses the raw buffer, not the gated values.
                        if (index < analysisWindow) {
                            // Autocorrelation of the raw frame at lag "index"
                            corrSum=0;
                            // Sums buffer[lag]*buffer[lag+index] over pairs that both lie inside
                            // the window, so fewer terms enter as the lag grows. Products are
                            // widened to long first. Example with a window of 4 and lag 1: b0*b1 +
                            // b1*b2 + b2*b3.
                            for (int lag = 0; lag < analysisWindow; lag++) {
                                int p = lag + index;
                                if (p < analysisWindow) corrSum += (long) buffer[lag] * buffer[p];
                            }
                            perfectArray[index] = corrSum;
                            // Only lags minBin..maxBin compete. The comparison uses the magnitude,
                            // but the signed value is stored. With sampleRate 44100, a lag of 200
                            // samples corresponds to 220.5 Hz.
                            if (index >= minBin && index <= maxBin) {
                                if (Math.abs(perfectArray[index]) > maxCorr) {
                                    maxCorr = perfectArray[index];
                                    peakBin = index;
                                    peakValue = perfectArray[peakBin];
                                    // Keeps the correlation at half the peak lag next to the peak.
                                    int halfIndex = index/2;
                                    halfBinEnergy = perfectArray[halfIndex];
                                }
                            }
                        }
                    }

                    // In-place transform of the gated, zero-padded frame; bufferSize must
                    // therefore be a power of two.
                    fft(fftarray, fftSize);
                    for (int bin = 0; bin < fftSize; bin++) {//数据个数为fftSize
                        fftResultArray[bin] = fftarray[bin].getRoundedMagnitude();//频谱的振幅
                    }
                    synchronized (spectrumQueue) {
                        spectrumQueue.add(fftResultArray);
                    }
                }
                // Reached when running turns false or a read returns a negative error code.
                recorder.stop();
            }catch (Exception e ){
            }

        }

    }
    // Section 2: pitch detection
    public class PitchThread extends Thread{
        /**
         * Locale.US fixes '.' as the decimal separator, so Float.parseFloat can read every string
         * this formatter produces.
         */
        public DecimalFormat df = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));// 格式化设置
        @Override
        public void run(){

            while (running) {
                ArrayList<int[]> queueCopy = new ArrayList<>();
                synchronized (spectrumQueue) {
                    // An empty queue leaves the synchronized block through continue, so the loop
                    // polls again at once, releasing the lock on each pass.
                    if (spectrumQueue.size()==0){
                       continue;
                    }
                    // Shallow clone and clear under the lock, so RecordThread can keep adding
                    // while this batch is analysed. The int arrays are shared, but RecordThread
                    // allocates new ones for every frame.
                    queueCopy = (ArrayList<int[]>) spectrumQueue.clone();//浅层次拷贝
                    spectrumQueue.clear();
                }

                // Counts the spectra drained; only the first is analysed and the rest are dropped.
                frameCount=queueCopy.size();
                String showString ="0";
                if (queueCopy.size()>0) {
                    int[] spectrum = queueCopy.get(0);
                    if (spectrum == null) continue;
                    int[] downSampledSpectrum = spectrum;
                    int maxAmpl =0,minAmpl =0,index =0,peakIndex=0;
                    // Finds the largest magnitude among the first analysisWindow indices,
                    // including index 0. peakIndex moves only when a new maximum exceeds
                    // peakThreshold, so a silent spectrum leaves it at 0.
                    for (index = 0; index < analysisWindow; index++) {
                        if (index<analysisWindow) {
                            if (downSampledSpectrum[index]>maxAmpl){
                                maxAmpl = downSampledSpectrum[index];
                                if (maxAmpl>peakThreshold) peakIndex = index;
                            }
                            if (downSampledSpectrum[index]<=minAmpl) minAmpl = downSampledSpectrum[index];//最小值
                        }
                    }
                    // Analyze spectrum
                    float  freq=(float)sampleRate/(bufferSize*2)*peakIndex;
                    // freq above is peakIndex times sampleRate/(2*bufferSize). With 44100 and 2048
                    // that is about 10.77 Hz per index, so index 20 gives about 215.3 Hz.
                    int bin = peakBin;
                    // Skips the window check when bin is 0, 1 or -1, where a divisor below would
                    // be zero. bin stays 0 until RecordThread first finds a correlation peak.
                    if (bin!=0&&bin-1!=0&&(bin+1)!=0){
                        // The window runs from sampleRate/(bin+1) to sampleRate/(bin-1). Example
                        // with 44100 and bin 200: about 219.4 to 221.6 Hz. A freq of 220 passes as
                        // is, 440 passes as its half, and 110 as its double.
                        float freqEnd = (float)sampleRate / (bin+1);
                        float freqStar = (float)sampleRate / (bin-1);
                        df.format(freqEnd);
                        df.format(freqStar);
                        df.format((float)sampleRate / peakBin);
                        // freq, its half and its double are tried in that order, and the first
                        // inside the window wins. Doubling is accepted only up to 350 Hz. ratio
                        // records the branch taken: 1, 0 or 2.
                        if (freq<=freqStar&&freq>=freqEnd){
                            showString=df.format(0+freq);
                            frequencyText=showString;
                            ratio=0+1;
                        }else if(freq/2.0f<=freqStar&&freq/2.0f>=freqEnd){
                            showString=df.format(0+freq/2.0f);
                            frequencyText=showString;
                            ratio=0f+0;
                        }else if(freq*2.0f<=freqStar&&freq*2.0f>=freqEnd&&
                                (freq*2.0f<=350)){
                            showString=df.format(0f+freq*2.0f);
                            frequencyText=showString;
                            ratio=2f;
                        }
                    }
                    // With no match, the last accepted frequencyText is shown again, so the
                    // display holds its value between frames.
                    if (showString.equals("0"))
                        showString=frequencyText;

                    // A correlation peak below signalThreshold forces 0 Hz, which toNoteInfo turns
                    // into an empty note with rangeType 0.
                    if(peakValue<signalThreshold) showString ="0";

                    // showString comes only from df, frequencyText or the literal "0", all with
                    // '.' decimals, so parsing succeeds.
                    freq= Float.parseFloat(showString);
                    String result=toNoteInfo(freq);
                    // Message 100 carries the result string to handler, which calls showResult on
                    // the handler's thread.
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }

    }

    // Result string: note name, frequency difference, nearest string frequency, clamped offset, string number
    public final String toNoteInfo(float freq){
        // Six ranges each bracket a reference frequency, with rangeType running from 1 (329.6) to
        // 6 (82.4); neighbouring ranges share edges. Below the reference, the difference is scaled
        // by centsRange over the distance to the lower edge; above it, by the distance to the
        // upper edge. So each edge maps to ±centsRange and the reference to 0. Example: centsRange
        // 100, 200 Hz falls in the 196 range, and 4 Hz times 100/25.5 gives about 15.7.
        double freqD = freq;
        int rangeType=0;
        String nearestFreq = "0";
        String noteName = "E";
        float deviation = 0;
        float freqDiff;
        // This range is 41.3 Hz wide on both sides, so one scale serves both directions.
        if(freqD >= 288.3 && freqD <= 370.9){
            freqDiff = (float)(freqD - 329.6);
            deviation = (float)(centsRange / 41.3) * freqDiff;
            nearestFreq = String.valueOf(329.6f);
            rangeType=1;
        }else if(freqD >= 221.5 && freqD < 288.3){
            freqDiff = (float)(freqD - 247.0);
            float scale=0;
            // At exactly 247 neither branch runs, scale stays 0 and the offset is 0. The same
            // holds at every reference below.
            if(freq<247.0f){
                scale=(float)(centsRange / 25.5);
            }else if(freq>247.0f){
                scale=(float)(centsRange / 41.3);
            }
            deviation=scale*freqDiff;
            nearestFreq = String.valueOf(247.0f);
            rangeType=2;
            noteName = "B";
        }else if(freqD >= 171.5 && freqD < 221.5){
            freqDiff = (float)(freqD - 196.0);
            float scale=0;
            if(freqD<196.0){
                scale=(float)(centsRange / 24.5);
            }else if(freqD>196.0){
                scale=(float)(centsRange / 25.5);
            }
            deviation=scale*freqDiff;
            nearestFreq = String.valueOf(196.0f);
            rangeType=3;
            noteName = "G";
        }else if(freqD >= 128.5 && freqD < 171.5){
            freqDiff = (float)(freqD - 147.0);
            float scale=0;
            if(freqD<147.0){
                scale=(float)(centsRange / 18.5);
            }else if(freqD>147.0){
                scale=(float)(centsRange / 24.5);
            }
            deviation=scale*freqDiff;
            nearestFreq = String.valueOf(147.0f);
            rangeType=4;
            noteName ="D";
        }else if(freqD >= 96.2 && freqD < 128.5){
            freqDiff = (float)(freqD - 110.0);
            float scale=0;
            if(freqD<110.0){
                scale=(float)(centsRange / 13.8);
            }else if(freqD>110.0){
                scale=(float)(centsRange / 18.5);
            }
            deviation=scale*freqDiff;
            nearestFreq = String.valueOf(110.0f);
            rangeType=5;
            noteName = "A";
        }else if(freq >= 40.0f && freqD < 96.2){
            freqDiff = (float)(freqD - 82.4);
            float scale=0;
            if(freqD<82.4){
                scale=(float)(centsRange / 42.4);
            }else if(freqD>82.4){
                scale=(float)(centsRange / 13.8);
            }
            deviation=scale*freqDiff;
            nearestFreq = String.valueOf(82.4f);
            rangeType=6;
        }else if(freq <= 0.0f || !(freqD > 370.9)){
            noteName = "";
            freqDiff = 0.0f;
        }else{
            // Above 370.9 Hz, the reading is reported against 329.6 as string 1, with the offset
            // pinned to centsRange.
            freqDiff = (float)(freqD - 329.6);
            deviation = centsRange;
            nearestFreq = String.valueOf(329.6f);
            rangeType=1;
        }
        // 限制偏移量范围
        if (deviation > centsRange) {
            deviation = centsRange;
        } else if (deviation < -centsRange) {
            deviation = -centsRange;
        }
        // Five fields in the order showResult reads them: note, raw Hz difference, reference Hz,
        // clamped scaled offset, rangeType. An empty note leaves a leading empty field, which
        // String.split keeps.
        return  noteName+","+freqDiff+","+nearestFreq+","+deviation+","+rangeType;
    }

    //FFT变换的初始化参数
    public int sampleRate=0,//采样率
            fftSize=256,//FFT点数
            bufferSize=2048;//补零后的FFT长度

    /**
     * Filled by RecordThread under a lock on the list itself, and cleared by reset.
     */
    public ArrayList<short[]> sampleBuffers = new ArrayList<>();//原始采样数据
    /**
     * Handoff from RecordThread to PitchThread. Both lock on this list, and each entry is a
     * bufferSize-long magnitude array.
     */
    public ArrayList<int[]> spectrumQueue = new ArrayList<>();//频谱数据队列

    /**
     * volatile, so the write in reset is seen by both thread loops.
     */
    public volatile boolean running = false;//开始状态
    /**
     * Written by RecordThread and read by PitchThread without a lock. peakValue is the signed
     * correlation at peakBin and is compared with signalThreshold.
     */
    public long halfBinEnergy,peakValue;
    /**
     * maxBin must stay below analysisWindow to be searched, because correlations exist only for
     * lags under it.
     */
    public int peakBin,minBin = 17, maxBin = 400;// 自相关峰值的位置、数值及半位置的数值，以及峰值搜索范围

    /**
     * Fraction of each frame's peak amplitude removed from every sample before the FFT.
     */
    public float noiseGateFactor =0.7f;
    /**
     * Both the autocorrelation length and the number of spectrum indices searched. It must not
     * exceed readSize or bufferSize.
     */
    public int analysisWindow = 512;// 分析窗口
    public int peakThreshold=1;//峰值阈值

    /**
     * Offset value reached at a range edge. toNoteInfo scales and clamps offsets to ±centsRange,
     * so a value of 0 makes every offset 0.
     */
    public int centsRange;//音标偏移刻度和中心刻度线的差值

    public DecimalFormat formatter = new DecimalFormat("##0.0");

    public int signalThreshold =850000;//信号强度阈值
    public    int lastLevel =0;

    public    int heartBaseX =0;

    /**
     * tolerance is in Hz and is compared with the raw difference. lastOffset starts at -5000 so
     * that the first message normally differs from it.
     */
    public   float lastOffset = -5000, tolerance = .3f;

    public int cutoff=30;

    //音标动画
    public AnimationHelper animator = new AnimationHelper();
    public ArrayList<Character> charArrayList = new ArrayList<>();

    /**
     * While locked, showResult skips holdFrames messages before handling the next one, so an
     * in-tune reading stays on screen.
     */
    public boolean locked;
    public int holdFrames = 36;
    /**
     * Which candidate PitchThread accepted: 1 for freq, 0 for its half, 2 for its double.
     */
    public float ratio;
    public int frameCount;
    /**
     * Cursor x translations indexed by rangeType-1, one for each string.
     */
    public int[] cursorOffsets = new int[]{ +57, +32, +11, -11, -32, -53};

    public Context context;
    public LinearLayout tuneLayout;
    public RecordThread recordThread;
    public PitchThread pitchThread;

    public String
            shunText="",
            niText="",
            okText="",
    okUnit="",
    sharpUnit="",
   flatUnit="";

    /**
     * Last accepted frequency string, formatted by df, reused when no candidate passes the window.
     */
    public String frequencyText ="0";

    /**
     * Doubles i until it passes value, then halves it. 1000 gives 1024, then 512; 1024 gives 2048,
     * then 1024; values below 1 return 0.
     */
    public final int floorPowerOfTwo(int value) {
        int i = 1;
        while (i <= value) {
            i = i << 1;
        }
        return i>> (1);
    }

    /**
     * The no-argument Handler uses the Looper of the constructing thread. That must be the thread
     * owning tuneLayout, since showResult changes views. Only message 100 is handled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    String freq = msg.obj.toString();
                    showResult(freq,tuneLayout);
                    break;
            }
        }
    };public void reset(){
        // Both thread loops end at their next check of running; RecordThread then stops the
        // recorder.
        running = false;
        sampleBuffers.clear();
    }

    /**
     * Returns all six string indicators to the gray text style. Images 1-3 get gt_right_dark and
     * 4-6 get gt_left_dark. context must be set first.
     */
    public final void resetIndicators(LinearLayout rootView){
        ImageView xuanImg1= (ImageView)rootView.findViewById(R.id.img_tb_xn_1);
        ImageView xuanImg2= (ImageView)rootView.findViewById(R.id.img_tb_xn_2);
        ImageView xuanImg3= (ImageView)rootView.findViewById(R.id.img_tb_xn_3);
        ImageView xuanImg4= (ImageView)rootView.findViewById(R.id.img_tb_xn_4);
        ImageView xuanImg5= (ImageView)rootView.findViewById(R.id.img_tb_xn_5);
        ImageView xuanImg6= (ImageView)rootView.findViewById(R.id.img_tb_xn_6);
        TextView xuanTxt1= (TextView)rootView.findViewById(R.id.tv_tb_xn_1);
        TextView xuanTxt2= (TextView)rootView.findViewById(R.id.tv_tb_xn_2);
        TextView xuanTxt3= (TextView)rootView.findViewById(R.id.tv_tb_xn_3);
        TextView xuanTxt4= (TextView)rootView.findViewById(R.id.tv_tb_xn_4);
        TextView xuanTxt5= (TextView)rootView.findViewById(R.id.tv_tb_xn_5);
        TextView xuanTxt6= (TextView)rootView.findViewById(R.id.tv_tb_xn_6);

        xuanTxt1.setTextAppearance(context, R.style.txt_20_bg_1);
        xuanTxt1.setBackground(context.getResources().getDrawable(R.drawable.xml_o_gray_board_1));
        xuanImg1.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_right_dark));
        xuanTxt2.setTextAppearance(context, R.style.txt_20_bg_1);
        xuanTxt2.setBackground(context.getResources().getDrawable(R.drawable.xml_o_gray_board_1));
        xuanImg2.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_right_dark));
        xuanTxt3.setTextAppearance(context, R.style.txt_20_bg_1);
        xuanTxt3.setBackground(context.getResources().getDrawable(R.drawable.xml_o_gray_board_1));
        xuanImg3.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_right_dark));
        xuanTxt4.setTextAppearance(context, R.style.txt_20_bg_1);
        xuanTxt4.setBackground(context.getResources().getDrawable(R.drawable.xml_o_gray_board_1));
        xuanImg4.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_left_dark));
        xuanTxt5.setTextAppearance(context, R.style.txt_20_bg_1);
        xuanTxt5.setBackground(context.getResources().getDrawable(R.drawable.xml_o_gray_board_1));
        xuanImg5.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_left_dark));
        xuanTxt6.setTextAppearance(context, R.style.txt_20_bg_1);
        xuanTxt6.setBackground(context.getResources().getDrawable(R.drawable.xml_o_gray_board_1));
        xuanImg6.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_left_dark));

    }

    /**
     * Each case resets all six indicators first, so only one stays highlighted, and keeps the same
     * side split with the light drawables. An index outside 1..6 only resets.
     */
    public final void highlightIndicator(LinearLayout rootView,int index){
        ImageView xuanImg1= (ImageView)rootView.findViewById(R.id.img_tb_xn_1);
        ImageView xuanImg2= (ImageView)rootView.findViewById(R.id.img_tb_xn_2);
        ImageView xuanImg3= (ImageView)rootView.findViewById(R.id.img_tb_xn_3);
        ImageView xuanImg4= (ImageView)rootView.findViewById(R.id.img_tb_xn_4);
        ImageView xuanImg5= (ImageView)rootView.findViewById(R.id.img_tb_xn_5);
        ImageView xuanImg6= (ImageView)rootView.findViewById(R.id.img_tb_xn_6);
        TextView xuanTxt1= (TextView)rootView.findViewById(R.id.tv_tb_xn_1);
        TextView xuanTxt2= (TextView)rootView.findViewById(R.id.tv_tb_xn_2);
        TextView xuanTxt3= (TextView)rootView.findViewById(R.id.tv_tb_xn_3);
        TextView xuanTxt4= (TextView)rootView.findViewById(R.id.tv_tb_xn_4);
        TextView xuanTxt5= (TextView)rootView.findViewById(R.id.tv_tb_xn_5);
        TextView xuanTxt6= (TextView)rootView.findViewById(R.id.tv_tb_xn_6);

        switch (index){
            case 1:
                resetIndicators(rootView);
                xuanTxt1.setTextAppearance(context, R.style.txt_20_bg_3_blue);
                xuanTxt1.setBackground(context.getResources().getDrawable(R.drawable.xml_o_blue_1));
                xuanImg1.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_right_light));
                break;
            case 2:
                resetIndicators(rootView);
                xuanTxt2.setTextAppearance(context, R.style.txt_20_bg_3_blue);
                xuanTxt2.setBackground(context.getResources().getDrawable(R.drawable.xml_o_blue_1));
                xuanImg2.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_right_light));
                break;
            case 3:
                resetIndicators(rootView);
                xuanTxt3.setTextAppearance(context, R.style.txt_20_bg_3_blue);
                xuanTxt3.setBackground(context.getResources().getDrawable(R.drawable.xml_o_blue_1));
                xuanImg3.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_right_light));
                break;
            case 4:
                resetIndicators(rootView);
                xuanTxt4.setTextAppearance(context, R.style.txt_20_bg_3_blue);
                xuanTxt4.setBackground(context.getResources().getDrawable(R.drawable.xml_o_blue_1));
                xuanImg4.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_left_light));
                break;
            case 5:
                resetIndicators(rootView);
                xuanTxt5.setTextAppearance(context, R.style.txt_20_bg_3_blue);
                xuanTxt5.setBackground(context.getResources().getDrawable(R.drawable.xml_o_blue_1));
                xuanImg5.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_left_light));
                break;
            case 6:
                resetIndicators(rootView);
                xuanTxt6.setTextAppearance(context, R.style.txt_20_bg_3_blue);
                xuanTxt6.setBackground(context.getResources().getDrawable(R.drawable.xml_o_blue_1));
                xuanImg6.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_left_light));
                break;
            default:
                resetIndicators(rootView);
                break;
        }
    }

    /**
     * Synchronized on this object. msg must be the five-field string built by toNoteInfo.
     */
    public final synchronized void showResult(String msg,LinearLayout rootView) {
        if (rootView == null ||msg.equals(""))
            return;

        // Once locked, the next 36 messages only count holdFrames down to 0. The 37th refills it
        // to 36 and is handled, so while in tune one message in 37 reaches the views.
        if ( locked && holdFrames > 0) {
            --holdFrames;
        } else {
            if (holdFrames <= 0) {
                holdFrames = 36;
            }

            // Fields are read by position: msgSet[1] is the raw Hz difference and msgSet[3] the
            // clamped scaled offset, whatever the local names say.
            String[] msgSet = msg.split("\\,");
            String note = msgSet[0];
            float deviation = Float.parseFloat(msgSet[1]);
            String nearestFreq = msgSet[2];
            float offset = Float.parseFloat(msgSet[3]);
            int rangeType = Integer.parseInt(msgSet[4]);

            // Views change only when the offset moved. A clamped offset can equal the initial
            // -5000 only if centsRange is at least 5000.
            if (lastOffset != offset) {
                LinearLayout bopian= (LinearLayout)rootView.findViewById(R.id.line_tb_bopian);
                TextView showTxt = (TextView)rootView.findViewById(R.id.tv_tb_tune_code);
                TextView tuneMsgText = (TextView)rootView.findViewById(R.id.tv_tb_tune_msg);
                ImageView tuneAlertImage = (ImageView)rootView.findViewById(R.id.img_tb_tune_alert);
                HeartLayout heartView = (HeartLayout)rootView.findViewById(R.id.heart_layout);

                LinearLayout midLine= (LinearLayout)rootView.findViewById(R.id.line_tb_mid_line);
                LinearLayout midLine_blue= (LinearLayout)rootView.findViewById(R.id.line_tb_mid_line_blue);

                TextView  stringCursor= (TextView)rootView.findViewById(R.id.tv_tb_bot_cursor);

                // rangeType 0 (no usable note) leaves every view as it was and only clears the
                // lock.
                if(rangeType!=0) {
                    highlightIndicator(rootView, rangeType);
                    stringCursor.setVisibility(View.VISIBLE);
                    stringCursor.setText(""+rangeType);
                    // toNoteInfo yields rangeType 1..6, so this index stays within the six
                    // entries.
                    stringCursor.setTranslationX(cursorOffsets[rangeType-1]);
                    String info="";
                    // In tune when the raw difference lies strictly within ±tolerance. Against 110
                    // Hz, a reading of 110.2 gives 0.2 and locks; 110.4 gives 0.4 and shows "+0.4"
                    // as sharp.
                    if (deviation < tolerance && deviation > -tolerance) {
                        locked = true;bopian.setTranslationX(0.0f);heartView.setInitx(heartBaseX);
                        info = okUnit;tuneMsgText.setText(okText);
                        tuneAlertImage.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_tune_alert_ok));
                        animator.fadeIn(midLine, 1000L, 0L);
                        animator.blink(3, midLine_blue, 700L, 1000L);
                    }else{
                        bopian.setTranslationX(offset);
                        heartView.setInitx((int)(heartBaseX+offset));
                        // Outside the tolerance band, exactly one of these two tests holds. The
                        // flat text gets its minus sign from the formatter.
                        if (deviation>=tolerance) {
                            info = "+" + formatter.format(deviation)+" "+sharpUnit; tuneMsgText.setText(shunText);
                            tuneAlertImage.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_tune_alert_shun));
                        }
                        if (deviation<=-tolerance) {
                            info = formatter.format(deviation)+" "+flatUnit; tuneMsgText.setText(niText);
                            tuneAlertImage.setImageDrawable(context.getResources().getDrawable(R.drawable.gt_tune_alert_ni));
                        }
                        locked = false;midLine.setVisibility(View.GONE);midLine_blue.setVisibility(View.GONE);
                    }
                    showTxt.setText(info);

                }else{
                    locked=false;
                }


            }
            // Updated after every parsed message, even when the views were left untouched.
            lastOffset = offset;
        }
    }

    // Compute the FFT of x[], assuming its length is a power of 2
    public void fft(Complex[] x,int mSize) {
        // mSize must be a power of two of at least 2. One twiddle object is reused and overwritten
        // for each m.
        Complex twiddle = new Complex();
        int half = mSize/2;
        // number of stages, log2(mSize)
        int size = mSize;
        // Halves a copy of mSize down to 1 to count the stages, e.g. 2048 gives 11.
        int stages=1;
        while ((size = size/2) != 1) {
            ++stages;
        }

        // bit reversal permutation
        int j = mSize / 2;
        int span;
        // j tracks the bit-reversed partner of index by adding one from the top bit: it clears
        // leading set bits, then sets the first clear one. Swapping only when index < j exchanges
        // each pair once. The first and last positions reverse to themselves, so they are skipped.
        // For size 8 this swaps 1 with 4 and 3 with 6.
        for (int index = 1; index <= (mSize - 2); index++) {
            // swap bit reversal pairs
            if (index < j) {
                Complex temp = x[j];
                x[j] = x[index];
                x[index] = temp;
            }
            span = half;
            while (j >=span) {
                j = j - span;
                span = span / 2;
            }
            j = j + span;
        }
        // Stage s joins elements half = 2^(s-1) apart inside blocks of span = 2^s.
        for (int stage = 1; stage <=stages; stage++) {
            span = (int) Math.pow(2, stage);// 2 4 8 16 32 64 128 256
            half = span/2;//1,2,4,8

            for (int m = 0; m <half; m++) {

                // The twiddle is e^(-i·2πm/span), with 2π held as a float constant.
                double angle = 6.283185f / span * m;
                twiddle.real = Math.cos(angle);
                twiddle.imag = - Math.sin(angle);

                // butterflies sharing this twiddle factor
                for (int k = m; k < mSize; k += span) {

                    int kPlusHalf = k + half;
                    // u1 is taken before either slot is overwritten, because both outputs of the
                    // butterfly need the old x[kPlusHalf].
                    Complex u1 = x[kPlusHalf].multiply(twiddle);

                    x[kPlusHalf] = x[k].subtract(u1);
                    x[k] = x[k].add(u1);
                }
            }
        }
    }

}
