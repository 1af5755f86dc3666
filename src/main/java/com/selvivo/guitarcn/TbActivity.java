package com.selvivo.guitarcn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.base.TbImageHideListener;
import app.base.TbImageDismissListener;
import app.base.RefreshTask;
import app.tuner.TunerProcess;
import app.tuner.UpdateChecker;
import app.util.AppHelper;

import com.selvivo.guitarcn.paopao.HeartLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Tuner screen. It records microphone audio at sampleRate and feeds it to TunerProcess. If
 * recording cannot start, the user can pick another rate.
 */
public class TbActivity extends BaseActivity {
    public String tag = "TbActivity";
    public TunerProcess tuner = new TunerProcess();
    public ArrayList<String> frequencyNames = new ArrayList<>();
    /**
     * Label of the button's next action: "Start" means idle, "Stop" means recording.
     */
    public String state = "Start";
    /**
     * Static, so a rate picked in the popup carries over to later instances in the same process;
     * defaults to 8000 Hz.
     */
    static public int sampleRate = 8000;

    public PowerManager.WakeLock wakeLock;
    public Button startButton;

    // Popup Window : audio sampling rate
    public PopupWindow popupWindow;

    /**
     * selections has one mark per sampleRates slot. Both arrays must keep the same length and
     * order as the six popup rows.
     */
    public int selectedValue  =  0;
    public int unselectedValue =  1;
    public int[] selections = new int[]{ unselectedValue,unselectedValue,unselectedValue,unselectedValue,unselectedValue,unselectedValue};
    public int[] sampleRates = new int[]{ 8000, 11025, 16000,22050, 44100, 48000};
    public List<ImageView> freqIcons;
    public TextView currentHzText;

    /**
     * Set to 1 at the end of onCreate. Since onResume follows onCreate, recording starts on its
     * own once the screen opens.
     */
    public int started = 0;

    public LinearLayout containLayout;

    public int screenWidth= 0, centerX = 0;
    public int minBufferSize;
    public AudioRecord audioRecord;
    public TimerTask timerTask;
    public Timer timer;

    {
        new Random();
    }

    //取得参数设置对象
    public SharedPreferences prefs;

    public JSONObject remoteConfig;
    public Resources resources;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tb);
        state = "Start";

        DisplayMetrics currentMetrics = getResources().getDisplayMetrics();
        screenWidth =currentMetrics.widthPixels;
        centerX = screenWidth/2;

        resources = this.getResources();

        ImageView imageView = (ImageView) findViewById(R.id.img_gt_body);
        // If no bitmap comes back, the image from the layout stays.
        Bitmap bitmap = AppHelper.loadAssetBitmap(this, "gt_body.dat");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        try {
            // Runs the version check off the main thread; a failure to start it is ignored.
            new ConfigLoadTask().execute();
        } catch (Exception ignore) { }

        int[] sizes = new int[2];
        sizes.toString();
        String str ="" +sizes[1];
        String [] rateNames =getResources().getStringArray(R.array.frequencies);
        for(int i=0;i<rateNames.length;i++){
            frequencyNames.add(rateNames[i]);
        }


        Context context = this.getApplicationContext();

        startButton = (Button)findViewById(R.id.btn_tuner_start);

        startButton.setBackgroundResource(R.drawable.btn_gt_start);
        startButton.setOnClickListener(new StartButtonListener());

        LinearLayout layout = (LinearLayout)findViewById(R.id.line_tb_bopian);
        containLayout = (LinearLayout)findViewById(R.id.line_tb_contain) ;

        // Set up the tuner with the screen size, its container and its display texts
        tuner.context = context;
        tuner.sampleRate = sampleRate;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // heartBaseX is half the screen width, e.g. 1080 px gives 540; centsRange subtracts the
        // margin term from it.
        tuner.heartBaseX = screenWidth / 2;
        tuner.centsRange = tuner.heartBaseX - AppHelper.dpToPx(context, tuner.cutoff);
        String widthKey = tuner.tag + "measure_width";
        String widthStr = "" + tuner.centsRange;
        tuner.tuneLayout = containLayout;
        context.getResources().getString(R.string.tune_num_name);
        context.getResources().getString(R.string.tune_qingbodong);
        tuner.shunText = context.getResources().getString(R.string.tune_shunshizhen);
        tuner.niText = context.getResources().getString(R.string.tune_nishizhen);
        tuner.okUnit = context.getResources().getString(R.string.tune_perfect);
        tuner.sharpUnit = context.getResources().getString(R.string.tune_high);
        tuner.flatUnit = context.getResources().getString(R.string.tune_low);
        tuner.okText = context.getResources().getString(R.string.tune_ok);

        prefs  =getSharedPreferences("AngelGuitarTuner",MODE_PRIVATE);

        ImageView ivPre = (ImageView)findViewById(R.id.iv_tuner_pre);
        // The flag is written at once, so the guide image appears only on the first launch;
        // tapping either view hides it.
        int isPre = prefs.getInt("pre_gt", 0);
        if(isPre==0){
            prefs.edit().putInt("pre_gt", 1).commit();
            LinearLayout sfvLine=(LinearLayout)findViewById(R.id.line_tuner_sfv);
            ivPre.setVisibility(View.VISIBLE);

            sfvLine.setOnClickListener(new TbImageHideListener(this,ivPre));
            ivPre.setOnClickListener(new TbImageDismissListener(this,ivPre) );
        }else{
            ivPre.setVisibility(View.GONE);
        }

        started = 1;
        startHeartAnimation();
    }

    /**
     * Overwrites timer and timerTask, so callers stop any previous timer first as onResume does.
     * Refreshes after 500 ms, then every 160 ms, about six times a second.
     */
    public final void startHeartAnimation(){
        heartLayout =(HeartLayout)findViewById(R.id.heart_layout);
        heartLayout.setInitx(centerX);
        timerTask	= new RefreshTask(this);
        timer		= new Timer();

        int delay	= 500;
        int period	= 160;
        timer.scheduleAtFixedRate(timerTask, delay, period);
    }

    public HeartLayout heartLayout;

    // Listener for the Start button
    public class StartButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v == startButton){
                if(state.equals("Start")){
                    state = "Stop";
                    try
                    {
                        // Ok, started.
                        startRecording();
                        startButton.setBackgroundResource(R.drawable.btn_gt_pause);

                        PowerManager powerManager = (PowerManager)  getSystemService(Context.POWER_SERVICE);
                        // Keeps the screen on while tuning; the lock is released on Stop, in
                        // onPause and in exitApp.
                        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, tag);
                        wakeLock.acquire();
                    }
                    catch(Exception e)
                    {
                        state = "Start";
                        String msg ="start";
                        String txt = tag +"_"+msg ;
                        txt= e.toString();

                        // On failure the user sees the rate that failed and gets the rate popup to
                        // choose another.
                        String msgStr = resources.getString(R.string.warning_sampling) + " "
                                + sampleRate + "."
                                +resources.getString(R.string.warning_sampling_please);
                        Toast.makeText(TbActivity.this, msgStr, Toast.LENGTH_LONG).show();
                        showFrequencyPopup();
                    }
                }else if(state.equals("Stop")){
                    state = "Start";
                    startButton.setBackgroundResource(R.drawable.btn_gt_start);
                    tuner.reset();
                    if(wakeLock!=null){
                        wakeLock.release();
                        wakeLock=null;
                    }
                }
            }
        }
    }

    /**
     * Full-screen popup with six rate rows, the current rate checked. A picked rate is applied
     * only when the close button is pressed, and used from the next startRecording.
     */
    public final void showFrequencyPopup() {
        // Initialize a new instance of LayoutInflater service
        freqIcons = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) TbActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.popup_frequency,null);

        /*
            public PopupWindow (View contentView, int width, int height, boolean focusable)
                Create a new popup window which can display the contentView. The dimension of the window must be passed to this constructor.

                The popup does not provide any background. This should be handled by the content view.

            Parameters
                contentView : the popup's content
                width : the popup's width
                height : the popup's height
                focusable : if true, the popup will be focusable
        */
        // Initialize a new instance of popup window
        popupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT,
                true
        );

        // Get a reference for the custom view close button
        ImageView closeButton = (ImageView) customView.findViewById(R.id.iv_popup_close);

        ImageView ivFrequency1 =(ImageView) customView.findViewById(R.id.iv_popup_f1);
        ImageView ivFrequency2 =(ImageView) customView.findViewById(R.id.iv_popup_f2);
        ImageView ivFrequency3 =(ImageView) customView.findViewById(R.id.iv_popup_f3);
        ImageView ivFrequency4 =(ImageView) customView.findViewById(R.id.iv_popup_f4);
        ImageView ivFrequency5 =(ImageView) customView.findViewById(R.id.iv_popup_f5);
        ImageView ivFrequency6 =(ImageView) customView.findViewById(R.id.iv_popup_f6);
        // Icon positions must match sampleRates order, because updateFrequencyIcons looks them up
        // by index.
        freqIcons.add(0,ivFrequency1);
        freqIcons.add(1,ivFrequency2);
        freqIcons.add(2, ivFrequency3);
        freqIcons.add(3,ivFrequency4);
        freqIcons.add(4,ivFrequency5);
        freqIcons.add(5,ivFrequency6);

        RelativeLayout frequency1 = (RelativeLayout) customView.findViewById(R.id.rel_popup_f1);
        RelativeLayout frequency2 = (RelativeLayout) customView.findViewById(R.id.rel_popup_f2);
        RelativeLayout frequency3 = (RelativeLayout) customView.findViewById(R.id.rel_popup_f3);
        RelativeLayout frequency4 = (RelativeLayout) customView.findViewById(R.id.rel_popup_f4);
        RelativeLayout frequency5 = (RelativeLayout) customView.findViewById(R.id.rel_popup_f5);
        RelativeLayout frequency6 = (RelativeLayout) customView.findViewById(R.id.rel_popup_f6);
        frequency1.setOnClickListener(new FrequencyClickListener(0));
        frequency2.setOnClickListener(new FrequencyClickListener(1));
        frequency3.setOnClickListener(new FrequencyClickListener(2));
        frequency4.setOnClickListener(new FrequencyClickListener(3));
        frequency5.setOnClickListener(new FrequencyClickListener(4));
        frequency6.setOnClickListener(new FrequencyClickListener(5));

        currentHzText = (TextView)customView.findViewById(R.id.tv_popup_current_hz);
        currentHzText.setText(""+sampleRate);

        // set current select; a row picked before the popup was dismissed without closing is cleared.
        Arrays.fill(selections, unselectedValue);
        if(sampleRate==sampleRates[0]){ selections[0] = selectedValue; ivFrequency1.setVisibility(View.VISIBLE); }
        else if(sampleRate==sampleRates[1]){ selections[1] = selectedValue; ivFrequency2.setVisibility(View.VISIBLE); }
        else if(sampleRate==sampleRates[2]){ selections[2] = selectedValue; ivFrequency3.setVisibility(View.VISIBLE); }
        else if(sampleRate==sampleRates[3]){ selections[3] = selectedValue; ivFrequency4.setVisibility(View.VISIBLE); }
        else if(sampleRate==sampleRates[4]) { selections[4] = selectedValue; ivFrequency5.setVisibility(View.VISIBLE); }
        else if(sampleRate==sampleRates[5]) { selections[5] = selectedValue;ivFrequency6.setVisibility(View.VISIBLE); }



        // Set a click listener for the popup window close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to 8000 when no row is marked; if several are marked, the last one
                // wins.
                int selectedSampleRate = 8000;
                for(int i=0;i<selections.length;i++){
                    if(selections[i]==selectedValue){
                        selectedSampleRate =sampleRates[i];
                    }
                }
                // A recording already running keeps its old rate; startRecording reads this value
                // next time.
                sampleRate = selectedSampleRate;
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });

        /*
            public void showAtLocation (View parent, int gravity, int x, int y)
                Display the content view in a popup window at the specified location. If the popup window cannot fit on screen, it will be
                clipped. See PopupWindow.setClippingEnabled(boolean) for more information on clipping.
            Parameters
                parent : a parent view to get the View.getWindowToken() token from
                gravity : the gravity which controls the placement of the popup window
                x : the popup's x location offset
                y : the popup's y location offset
        */
        // Finally, show the popup window at the center location of root relative layout
        popupWindow.showAtLocation((View) findViewById(R.id.line_tuner_main), Gravity.CENTER, 20, 20);
        popupWindow.update();
    }

    /**
     * Maps a popup row to its slot; an index outside 0..5 does nothing.
     */
    public class FrequencyClickListener implements View.OnClickListener {

        public int index = 0;

        public FrequencyClickListener(int index){
            this.index=index;
        }

        @Override
        public void onClick(View v){
            if(index==0){
                selectFrequency(selections, 0);
            }else if(index==1){
                selectFrequency(selections, 1);
            }else if(index==2){
                selectFrequency(selections, 2);
            }else if(index==3){
                selectFrequency(selections, 3);
            }else if(index==4){
                selectFrequency(selections, 4);
            }else if(index==5){
                selectFrequency(selections, 5);
            }else{
                return;
            }
            updateFrequencyIcons();
        }
    }

    // Show the check icon of the selected rate and hide the others
    public void updateFrequencyIcons(){
        for(int i=0; i<selections.length; i++){
            if(selections[i] == selectedValue){
                freqIcons.get(i).setVisibility(View.VISIBLE);
            }else if(selections[i] == unselectedValue){
                freqIcons.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirming resets the tuner, kills the process through exitApp and then exits; Cancel only
     * closes the dialog.
     */
    public void showExitDialog(Context context,String strMessage,String strTitle) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context)
                .setMessage(strMessage);
        mBuilder.setTitle(strTitle);
        mBuilder.setPositiveButton(resources.getString(R.string.public_sure),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,	int which) {
                exitApp();
                System.exit(0);
            }
        });
        mBuilder.setNegativeButton(resources.getString(R.string.public_cancle), null);
        mBuilder.create().show();
    }

    // select from button.
    public void selectFrequency(int[] selection,int index){
        for(int i = 0; i < selection.length; i++){
            selection[i] = unselectedValue;
        }
        selection[index] = selectedValue;
        currentHzText.setText(""+sampleRates[index]);
    }

    /**
     * Called by the Android system when the device configuration changes while your component is running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The final call you receive before your activity is destroyed. This can
     * happen either because the activity is finishing (someone called finish()
     * on it, or because the system is temporarily destroying this instance of
     * the activity to save space.
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        logMessage("onDestroy", "onDestroy");

        try{
            stopTimer();

            // Ends the whole process, so every static value, sampleRate included, is lost.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch(Exception e) { String msg = tag + "_onDestroy"; msg = e.toString(); }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String fVar = "";
        fVar = fVar + keyCode;

        // Back opens the exit confirmation instead of leaving; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                showExitDialog(this, resources.getString(R.string.exit_app_info),resources.getString(R.string.exit_app_title));
            } catch (Exception localException) { String msg = localException.toString(); }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called when the system is about to start resuming another activity.
     * This method is called before starting the next activity or the next
     * activity to be brought to the foreground. This method is called before
     * starting the next activity.
     */
    @Override
    public void onPause() {
        logMessage("onPause","onPause");

        // Pausing fully stops tuning: the button shows Start, the tuner resets, the timer stops
        // and the wake lock is released.
        state = "Start";
        startButton.setBackgroundResource(R.drawable.btn_gt_start);
        tuner.reset();
        if(timer!=null){
            stopTimer();
        }
        if(wakeLock!=null){
            wakeLock.release();
            wakeLock=null;
        }
        super.onPause();
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause()
     * Application finish initialization phase and starts interacting with the activity life-cycle
     * It will always be called after the application is loaded from onCreate(Bundle)
     * The first method called in the interactive phase of an activity (when the user is interacting with the activity)
     */
    @Override
    public void onResume() {
        logMessage("onresume","onResume");
        // Resuming restarts recording and the heart animation. The wake lock is taken even when
        // startRecording threw.
        if (started == 1) {
            state = "Stop";
            try {
                startRecording();
                // Cancels the old Timer before startHeartAnimation replaces the fields.
                stopTimer();
                startHeartAnimation();
                startButton.setBackgroundResource(R.drawable.btn_gt_pause);
            }catch  (Exception e) { String msg = "onResume", msgE=e.toString(); logTimedMessage(msg,msgE);  }
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, tag);
            wakeLock.acquire();
        }
        super.onResume();
    }

    /**
     * Cancels and nulls both Timer and task; repeated calls do nothing.
     */
    public void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask=null;
        }
    }

    public final void startRecording(){
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // On an unsupported rate the constructor throws, and the Start listener turns that into the
        // rate popup.
        this.minBufferSize = AudioRecord.getMinBufferSize(sampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,audioFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioFormat, minBufferSize);
        // Start the recording and processing threads of the tuner
        tuner.sampleRate = sampleRate;
        tuner.running = true;
        tuner.recordThread = tuner.new RecordThread(audioRecord, minBufferSize);
        tuner.recordThread.start();
        tuner.pitchThread = tuner.new PitchThread();
        tuner.pitchThread.start();
    }

    /**
     * Resets the button, tuner and wake lock, then broadcasts "ExitApp" and kills the process.
     */
    public void exitApp(){
        state = "Start";
        startButton.setBackgroundResource(R.drawable.btn_gt_start);
        tuner.reset();
        if(wakeLock!=null){
            wakeLock.release();
            wakeLock=null;
        }

        Intent intent = new Intent();
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        TbActivity.super.finish();
    }

    /**
     * Reads the local version and requests server info in the background. On the main thread, a
     * response is exposed as remoteConfig while checkForUpdate runs.
     */
    public class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
        public UpdateChecker loader;

        @Override
        public void onPreExecute() { super.onPreExecute(); }

        @Override
        public Void doInBackground(Void... params) {

            loader = new UpdateChecker(TbActivity.this);
            loader.readLocalVersion();
            loader.requestVersionInfo();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loader.serverResponse!=null) {
                remoteConfig = loader.serverResponse;
                loader.checkForUpdate();
                // remoteConfig is non-null only for the duration of checkForUpdate.
                remoteConfig = null;
            }
        }
    }
}
