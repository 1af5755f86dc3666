/*
 * Turns microphone PCM into a guitar-tuner display. RecordThread reads samples from an
 * AudioRecord, estimates the pitch period by autocorrelation and computes an FFT spectrum.
 * DrawThread turns those results into a note name, a frequency readout and a rotated needle on a
 * SurfaceView. The inner threads share the outer instance: the recorder queues magnitude frames in
 * fftFrames under its lock and writes peakLag, peakValue and halfLagValue, while the drawer drains
 * fftFrames and reads those fields. Both loops run only while running is true, and every frequency
 * scales by sampleRate, which starts at 0.
 */
package app.tuner;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.view.SurfaceView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DrawAllocation")
public class TunerEngine{
	public String					logTag="AudioProcess";
	/**
	 * Each buffer read by the recorder is appended here; only reset() clears it.
	 */
	public	ArrayList<short[]>		pcmBuffers		=new ArrayList<short[]>();
	/**
	 * Queue of FFT magnitude frames of fftSize ints each, filled by RecordThread and drained by
	 * DrawThread, both synchronizing on this list.
	 */
	public	ArrayList<int[]>		fftFrames		=new ArrayList<int[]>();
	/**
	 * Loop flag for both threads; volatile so a write from another thread is seen by their while
	 * checks.
	 */
	public volatile boolean			running			=false;
	public	int						sampleRate		=0;
	public int						bufferSize		=256;
	public int						windowCount		=10;
	public int						lastFrameIndex	=0;
	/**
	 * Fraction of each buffer's peak amplitude treated as noise: a peak of 10000 with 0.7 zeroes
	 * samples within ±7000 and pulls larger ones 7000 toward zero before the FFT.
	 */
	public float					noiseGate		=0.7f;
	public float					smoothFactor	=0.3f;
	/**
	 * Number of samples and lags used by the autocorrelation, and of FFT bins searched for the
	 * spectral peak; the recorder's buffer must hold at least this many samples.
	 */
	public int						analysisLength	=512;
	/**
	 * FFT length; must be a power of two, as fft() needs, and at least analysisLength.
	 */
	public int						fftSize			=2048;
	/**
	 * A bin becomes the spectral peak only if its magnitude exceeds this level.
	 */
	public int						minPeakLevel	=1;
	
	//internal process
	public  void reset(){
		running			=false;
		pcmBuffers.clear();
	}
	public final int highestPowerOfTwo(int n) { 
        // Doubles scale until it passes n, then halves it: n=1000 gives 1024/2=512, n=1024 gives
        // 2048/2=1024.
        int scale = 1;
        while(scale<=n) { 
            scale *=2; 
        }
        //largest power of 2 not greater than n (0 when n < 1)
        return scale/2;
    }
	//Fast Fourier Transform
	public void fft(Complex[] x, int N) { 
        // bit-reversal permutation
		Complex tmp;
		// Works in place on the first N entries of x, which end up holding the transform; N must
		// be a power of two of at least 2, since the stage count and the bit reversal both assume
		// it.
		Complex twiddle=new Complex();
        int M = N/2; 
        int span=1;
        
        int j = M; 
        // Counts halvings of N to get the number of butterfly stages: 2048 reaches 1 after 11
        // halvings, so log2n=11.
        int log2n=1;
        int cnt=N;
        while(true){
        	cnt=cnt/2;
        	if(cnt==1){
        		break;
        	}
        	log2n++;
        }
        // j always holds the bit-reversed index of i; swapping only when i<j exchanges each pair
        // once, and 0 and N-1 are their own reversals so they are skipped.
        for(int i = 1; i <= N-2; i++) { 
            if (i < j) { 
                tmp    = x[j]; 
                x[j] = x[i]; 
                x[i] = tmp; 
            } 
            // Adds 1 to the reversed index: clears leading one bits from the top downward, then
            // sets the first zero bit.
            int k = M; 
            while (k <= j) { 
                j = j - k; 
                k = k / 2; 
            } 
            j = j + k; 
        } 
        String TAG=logTag+"_fft";
        // butterfly computation 
        for (j = 1; j <= log2n; j++) { 
        	// Stage j merges pairs of span/2-point transforms into span-point ones, span = 2, 4,
        	// ..., N.
        	span=(int)Math.pow(2, j);
        	int half=span/2;
            for(int i = 0; i < half; i++) { 
                // Twiddle factor e^(-2πi·i/span); 6.283185 is 2π.
                double angle = 6.283185f / span * i; 
                twiddle.real = Math.cos(angle); 
                twiddle.imag = Math.sin(angle)*-1;
                for(int k = i; k < N; k=k+span) { 
                	Complex product = x[k+half].multiply(twiddle); 
                    // The bottom output is written first because it needs the old x[k]; swapping
                    // these two lines would use the updated top value.
                    x[k+half] = x[k].subtract(product); 
                    x[k] = x[k].add(product); 
                } 
            } 
        } 
        TAG=logTag+"_fft"; 
	}
	
	/**
	 * Maps a frequency to the nearest open string of standard tuning and returns
	 * "note,offset,target", e.g. 249 Hz gives "B,3.137...,247.0". Offsets are scaled so each band
	 * edge lands near ±40, then clamped to [-40,40]; DrawThread uses the offset as the needle's
	 * rotation in degrees.
	 */
	public final String noteInfo(float freq) {
        String note="E",targetFreq="0";
        float offset;
        if(freq>=288.3&&freq<384.8){
        	// 288.3 lies 41.3 below 329.6, so the factor 40/41.3 puts that band edge at -40.
        	offset=(float)(freq-329.6)*(float)(40f/41.3);
        	targetFreq=329.6f+"";
        }else
        if(freq >= 221.5d && freq < 288.3d) {
        	 offset=(float)(freq-247)*(float)(40f/25.5);
        	 targetFreq=247f+"";
        	note="B";
        } else
        if(freq == 0.0f) {
        	note="";
            offset=-40;
        } else
        if(freq >= 171.5d && freq < 221.5d) {
        	offset=(float)(freq-196d)*(float)(40f/24.5);
             note="G";
            targetFreq=196f+"";
        	
        } else
        if(freq >= 128.5d && freq < 171.5d) {
        	 offset=(float)(freq-147d)*(float)(40f/18.5);
             note="D";
             targetFreq=147f+"";
        } else
        if(freq >= 96.2d && freq < 128.5d) {
        	 offset=(float)(freq-110d)*(float)(40f/13.8);
             note="A";
             targetFreq=110f+"";
            } else
        if(freq >= 40f && freq<96.2d){//82.4
       		 // Below 68.6 Hz the scaled offset falls under -40 and is clamped there.
       		 offset=(float)(freq-82.4)*(float)(40f/13.8);
             note="E";
             targetFreq=82.4f+"";

        } else
        if(freq >= 384.8d) {
            // Above the E4 band the note stays E with the offset pinned at +40.
            offset=40;
            targetFreq=329.6f+"";
        } else {
            // Positive values under 40 Hz and negative values land here: no note, offset 0, target
            // "0".
            note="";
            offset=0;
        }
        if(offset > 40f){
        	offset=40f;
        }else if(offset < -40f){
        	offset=-40f;
        }
        return note+","+offset+","+targetFreq;
    }

	//Recording Thread
	public class RecordThread extends Thread{
		/**
		 * Each pass of run() fills one buffer, updates the autocorrelation pitch fields and queues
		 * one FFT magnitude frame.
		 */
		public AudioRecord recorder;
		/**
		 * Samples per read; if this is below analysisLength the autocorrelation indexes past the
		 * buffer and the caught exception ends the thread.
		 */
		public int			bufferLength;
		public RecordThread(AudioRecord _recorder,int minbuffer){
			recorder=_recorder;
			this.bufferLength=minbuffer;
		}
		@Override
		public void run() {
			try{
				short buffer[] = new short[bufferLength];
				recorder.startRecording();
				while (running) {
					int res=recorder.read(buffer, 0, buffer.length);
					// Negative read results are error codes; leaving the loop still stops the
					// recorder.
					if(res<0) break;//error code: stop the recorder below
					synchronized(pcmBuffers){
						pcmBuffers.add(buffer);
					}
					bufferSize=highestPowerOfTwo(res);
					String TAG=logTag+"_run";
					String Msg="minbuffer:"+bufferLength+",res:"+res+",buffer.len:"+buffer.length;
					
					// The peak absolute amplitude sets this buffer's noise threshold.
					short maxValue=0;
					for (int i = 0; i <  buffer.length; i++) {
						if (Math.abs(buffer[i]) > maxValue)
							maxValue =  (short)Math.abs(buffer[i]);
					}
					short noise=(short)Math.round(maxValue*noiseGate);
					// Zero-padded or truncated copy of fftSize samples: a 1024-sample read with
					// fftSize 2048 leaves the upper 1024 entries 0.
					short [] bl_buf=new short[fftSize];
					System.arraycopy(buffer,0,bl_buf,0,Math.min(res,fftSize));
					bufferSize=fftSize;
					TAG=logTag+"_run0";
					Msg="length:"+bufferSize+",bl_buf:"+bl_buf+",bl_buf.len:"+bl_buf.length;
					short [] outShort=new short[bufferSize];
					System.arraycopy(bl_buf,0,outShort,0,bufferSize);
					TAG=logTag+"_run0.5";
					Msg="length:"+bufferSize+",bl_buf:"+bl_buf+",bl_buf.len:"+bl_buf.length;
					
					//FFT
					Complex[] complexs=new Complex[bufferSize];
					int [] outInt=new int[bufferSize];
					long MAXVOLUME=0,MAX=0;
					long max_Array[]=new long[bufferSize];
					double num ;
					// One pass builds the gated FFT input and, for i below analysisLength, the
					// autocorrelation at lag i from the ungated buffer.
					for(int i=0;i<bufferSize;i++){
						num=0;
						// Dead zone: magnitudes up to noise become 0 and larger ones shift toward
						// zero by noise, so the output is continuous at the threshold.
						if(outShort[i]>=noise){
							num=(outShort[i]-noise)*1;
						}else
							if(outShort[i]<=-noise){
								num=(outShort[i]+noise)*1;
							}
						complexs[i]=new Complex(num);
						if(i<analysisLength){
							MAX=0;
							// Sums buffer[j]*buffer[j+i] over the analysisLength-i overlapping
							// samples; long arithmetic is needed because 512 such products exceed
							// int range.
							for(int j=0; j<analysisLength;j++){
								if(j+i<analysisLength){
									MAX+=((long)buffer[j])*((long)buffer[j+i]);
								}
							}
							max_Array[i]=MAX;
							// Only lags from minLag to maxLag compete; the winner is kept as the
							// period in samples, with halfLagValue holding the correlation at half
							// that lag.
							if(i>=minLag && i<=maxLag){
								if(Math.abs(max_Array[i])>MAXVOLUME){
									MAXVOLUME=max_Array[i];
									peakLag=i;
									peakValue=max_Array[i];
									halfLagValue=max_Array[i/2];
								}
								
							}
						}
					}
					TAG=logTag+"_run1";
					 Msg="length:"+bufferSize+",complexs:"+complexs+",outInt:"+outInt;
					fft(complexs, bufferSize);
					TAG=logTag+"_run2_fft";
					 Msg="length:"+bufferSize+",complexs:"+complexs+",outInt:"+outInt;
					for(int i=0;i<bufferSize;i++){
						// Rounded magnitude per bin forms the frame handed to DrawThread.
						outInt[i]=complexs[i].getRoundedMagnitude();
					} 
					TAG=logTag+"_run3";
					 Msg="length:"+bufferSize+",complexs:"+complexs+",outInt:"+outInt;
					//end FFT
					synchronized(fftFrames){
						fftFrames.add(outInt);
					}
				}
				recorder.stop();
			}catch (Exception e) {
				e.toString();
			}
		}
	}
	//Draw Thread
	public float	noteScale=1;
	public	String	noteText="0";
	public	String	displayFreq="0";
	/**
	 * Lag window for the period: at a 44100 Hz sample rate, lags 17 to 400 span about 2594 Hz down
	 * to 110 Hz.
	 */
	public	int		minLag=17;
	public	int		maxLag=400;
	public	int		peakLag=0;
	public	long	peakValue=0;
	public	long	halfLagValue;
	/**
	 * Autocorrelation peaks below this value count as silence and force the readout to 0.
	 */
	public	int		minSignal=850000;
	/**
	 * Takes all queued frames, draws from the first one only, and repaints with note name, target
	 * frequency, string labels, frequency readout and needle.
	 */
	public class DrawThread extends Thread{
		public SurfaceView holder;
		public Paint p,p2,pdash,sp,sp2,sp3,sp4;
		public DrawThread(SurfaceView _holder){
			holder=_holder;
			p=new Paint();
			p.setColor(Color.BLUE);
			p.setStrokeWidth(2);
			p.setAntiAlias(true);
			p2=new Paint();
			p2.setColor(Color.YELLOW);
			p2.setStrokeWidth(1);
			p2.setAntiAlias(true);
			pdash=new Paint();
			pdash.setStyle(Paint.Style.STROKE);
			pdash.setColor(Color.GRAY);
			Path path=new Path();
			path.moveTo(0,10);
			path.lineTo(480,10);
			PathEffect effects = new DashPathEffect(new float[]{5,5,5,5}, 1);
			pdash.setPathEffect(effects);
			// needlePaint and backgroundPaint are outer-class fields, so this constructor sets
			// state on the engine itself.
			needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			needlePaint.setColor(Color.WHITE);
			needlePaint.setStrokeWidth(2);
			needlePaint.setAntiAlias(true);

			backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			backgroundPaint.setAntiAlias(true);
			backgroundPaint.setColor(Color.argb(255, 240, 240, 240));
			needleAngle=0;

			sp=new Paint();
			sp.setColor(Color.WHITE);
			sp.setAlpha(220);
			sp.setTextSize(106);
			sp.setStrokeWidth(40);
			sp.setAntiAlias(true);

			sp2=new Paint();
			sp2.setColor(Color.WHITE);
			sp2.setTextSize(26);
			sp2.setStrokeWidth(5);
			sp2.setAntiAlias(true);

			sp3=new Paint();
			sp3.setColor(Color.WHITE);
			sp3.setAlpha(220);
			sp3.setTextSize(18);
			sp3.setStrokeWidth(10);
			sp3.setAntiAlias(true);
			sp3.setTextScaleX(1.2f);//宽
			sp4=new Paint();
			sp4.setColor(Color.WHITE);
			sp4.setTextSize(19);
			sp4.setStrokeWidth(10);
			sp4.setAntiAlias(true);
		}
		@SuppressLint("DefaultLocale")
		public void run(){
			while(running){
				ArrayList<int[]> tempBuffer = new ArrayList<int[]>();
				// When no frame is queued the loop retries at once.
				synchronized(fftFrames){
					if(fftFrames.size()==0)
						continue;
					// Copying and clearing under the lock keeps the recorder's wait short; frames
					// after the first are dropped.
					tempBuffer=(ArrayList<int[]>) fftFrames.clone();
					fftFrames.clear();
				}//end sync
				String TAG=logTag+"_drawThread1";
				tempBuffer.toString();
				TAG=logTag+"_drawThread2";
				String msg="size:"+tempBuffer.size();
				queueSize=tempBuffer.size();
				if(tempBuffer.size()>0){
					int [] buff=tempBuffer.get(0);
					if(buff==null)
						continue;
					if(holder!=null){
						int W=windowCount;
						int H=lastFrameIndex;
						// The locked region's width is the frame length (fftSize), not the view
						// width.
						Canvas canvas = holder.getHolder().lockCanvas(
								new Rect(0, 0, buff.length, holder.getHeight()));//关键:获取画布
						if(canvas != null){
							canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
							// fixed symbols so the formatted values can be parsed back with Float.parseFloat
							DecimalFormat df=new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
							float [] points1=new float[buff.length+1];
							float [] points2=new float[buff.length+1];
							int xIdx=0;
							int peak=0;
							int mMax=0;
							int min=0;
							// Finds the strongest of the first analysisLength bins; peak moves
							// only when the new maximum exceeds minPeakLevel.
							for(xIdx=0;xIdx< analysisLength;xIdx++){
								if(xIdx<analysisLength){
									if(buff[xIdx]>mMax){
										mMax=buff[xIdx];
										if(mMax>minPeakLevel)
											peak=xIdx;//get the bins of the buffer
									}
									if(buff[xIdx]<=min)
										min=buff[xIdx];
								}
							}
							float heightScale=noiseGate;
							float finalChange=smoothFactor;
							// Bin to Hz as sampleRate/(2·fftSize)·peak: 44100 Hz, fftSize 2048 and
							// bin 20 give about 215.3 Hz.
							float peakFreq=((float)sampleRate/(fftSize*2)*peak);
							String freq=df.format(peakFreq);
							String maxText=""+mMax;
							// Inserts a comma before the last four digits: 123456 becomes
							// "12,3456".
							if(maxText.length()>=4){
								maxText=maxText.substring(0, maxText.length()-4)+","+maxText.substring(maxText.length()-4,maxText.length());
							}
							String info="hz:"+freq+",Max:"+maxText+"Min:"+min;
							String freqText="";
							// Accepts the FFT peak, its half, or its double (up to 350 Hz) only if
							// it lies in the range of lags peakLag±1; 44100 Hz and lag 200 give
							// 219.4 to 221.6 Hz. noteScale records which factor matched.
							if(peakLag!=0 && (peakLag-1)!=0 && (peakLag+1)!=0){
								float lowerBoundHz=sampleRate/(float)(peakLag+1);
								float upperBoundHz=sampleRate/(float)(peakLag-1);
								freqText="peakHz:"+df.format(lowerBoundHz)+","+df.format(upperBoundHz)+","+df.format(sampleRate/(float)peakLag);
								if(peakFreq<=upperBoundHz && peakFreq>=lowerBoundHz){//原音(1)
									freqText=df.format(peakFreq);
									noteText=freqText;
									noteScale=1;
								}else
								if((peakFreq*0.5f)<=upperBoundHz && (peakFreq*0.5f)>=lowerBoundHz){//1/2
									freqText=df.format(peakFreq*0.5f);
									noteText=freqText;
									noteScale=0.5f;
								}else
								if(peakFreq*2<=upperBoundHz && peakFreq*2>=lowerBoundHz && peakFreq*2<=350){//音階2
									freqText=df.format(peakFreq*2);
									noteText=freqText;
									noteScale=2;
								}else{
									freqText="0";
								}
							}else
								freqText="0";
							// With no match the last accepted frequency in noteText is reused, so
							// the display holds between frames.
							if(freqText.equals("0")){
								freqText=noteText;
							}
							if(peakValue<minSignal){
								freqText="0";
							}
							String volumn= "" +peakValue;
							if(volumn.length() >3){
								volumn=volumn.substring(0, volumn.length()-4)+","+volumn.substring(volumn.length()-4,volumn.length());
							}
							// Maps 0 to 400 Hz onto π/4 to 3π/4 radians; the angle rises at once,
							// falls at most 0.18 per frame, and is capped at 3π/4.
							float needle = Float.parseFloat(freqText) * 1.5707963f / 400 + 0.7853982f;
							if(needle > needleAngle) {
								needleAngle = needle;
							} else {
								needleAngle = Math.max(needle, needleAngle - (float) 0.18);
							}
							needleAngle = Math.min(2.3561945f, needleAngle);
							float frameWidth = holder.getWidth();
							float frameHeigth = holder.getHeight();
							float halfWidth = frameWidth / 2;
							float offset=10;
							float cy = (frameHeigth - 8)-offset;
							// noteInfo's offset becomes the canvas rotation in degrees below, so
							// the needle swings at most ±40°.
							String  [] res = noteInfo(Float.parseFloat(freqText)).split("\\,");
							String note =res[0];
							String cents = res[1];
							String freqHz =res[2];
							float centsFloat=Float.parseFloat(cents);
							if(freqHz.equals("0")){
								freqHz="";
							}else{
								freqHz=freqHz+" Hz";
							}
							
							// The readout is the accepted frequency nudged 0.1 Hz toward the
							// scaled FFT peak: 110.0 accepted with a peak of 110.7 shows 110.1.
							float freqVal=Float.parseFloat(freqText);
							peakFreq=peakFreq*noteScale;
							if(peakFreq>freqVal){
								displayFreq=df.format(freqVal+0.1);
								if(Float.parseFloat(displayFreq) >freqVal+1){
									displayFreq=df.format(freqVal);
								}
							}else if(peakFreq < freqVal){
								displayFreq=df.format(freqVal-0.1);
								if(Float.parseFloat(displayFreq) < freqVal-1){
									displayFreq=df.format(freqVal);
								}
							}else if(peakFreq == freqVal){
								displayFreq=df.format(freqVal);
							}
							if(freqVal==0){
								displayFreq="0";
							}
							canvas.drawText(note, 0, note.length(), halfWidth-30, cy-4, sp);
							canvas.drawText(freqHz, 0, freqHz.length(),halfWidth-34,  cy+18, sp3);
							// String numbers 6 to 1 above their open-string names.
							canvas.drawText("654321", 0, 6,2,  cy-8, sp3);
							canvas.drawText("EADGBE",  0, 6,2,  cy+16, sp4);
							canvas.drawText(displayFreq+" Hz", 0, (displayFreq+" Hz").length(),4,  25, sp2);
							// restore() undoes the rotation so the next frame starts unrotated;
							// the needle is skipped when the readout is 0.
							canvas.save();
							canvas.rotate(centsFloat, halfWidth, cy);//旋轉畫布
							if(!displayFreq.equals("0")){
								canvas.drawLine(halfWidth, cy-115, halfWidth, 57, needlePaint);

							}
							canvas.restore();
							// Each successful lockCanvas must be paired with this post.
							holder.getHolder().unlockCanvasAndPost(canvas);
						}// end lock canvas
					}// end surface 
				}// end size>0
			}// end while
		} //end run
	} //end Draw thread
	public	Paint	backgroundPaint;
	public	float	needleAngle;
	public	Paint	needlePaint;
	public	int		queueSize;
}
