/*
 * Lets the user pick a delay from two radio groups that act as one set of six choices. It then
 * binds to and starts FloatingBubbleService, hands it the computed bubble size and delay once
 * connected, and moves its task to the background. The bubble size comes from the display
 * dimensions read in onCreate. A non-cancelable progress dialog is shown for six seconds at launch
 * and again on the first resume after a bubble request; after that, an interstitial ad is shown if
 * it has loaded, and another is requested. onResume and onDestroy unbind and stop a bound service.
 */
package com.drasarex.xperrorandroid;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends ActionBarActivity {
    private RadioGroup radioGroup1,radioGroup2;
    private Button btnGenerateBubble;
    private Display display;
    private Intent serviceIntent;
    private int height;
    private int width;
    private FloatingBubbleService mServ;
    private int timeSeconds;
    private RadioButton oneOption;
    private RadioButton twoOption;
    private RadioButton threeOption;
    private RadioButton fourOption;
    private RadioButton fiveOption;
    private RadioButton sixOption;
    /**
     * Set true as soon as bindService is called, before the connection callback arrives.
     */
    private boolean mIsBound = false;
    /**
     * Records which group was tapped last. The generate button reads only that group's checked id.
     */
    private boolean isRadioGroup1Click = true;
    private Handler handler = new Handler();
    private ProgressDialog mProgDialog;
    private InterstitialAd interstitial;
    /**
     * Set when a bubble is requested, so that the next onResume shows the wait dialog and the ad
     * once and then clears it.
     */
    private boolean checkResume=false;

    /**
     * The current width, height and timeSeconds are copied into the service when the connection
     * arrives, so they must be set before bindService. The bubble timer starts here, not on
     * startService.
     */
    private ServiceConnection Scon = new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((FloatingBubbleService.ServiceBinder) binder).getService();
            mServ.setParam(width,height,timeSeconds);
            mServ.setWriteLayout();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }

    };

    void doBindService(){
        // BIND_AUTO_CREATE creates the service if it is not running, and that creation posts its
        // notification.
        bindService(serviceIntent,Scon,Context.BIND_AUTO_CREATE);
        mIsBound = true;
        System.out.println("showNotification");

    }

    /**
     * Leaves mIsBound unchanged; the generate button clears it after calling this.
     */
    void doUnbindService()
    {
        if(mIsBound)
        {
            unbindService(Scon);
            // The service was also started with startService, so unbinding alone would leave it
            // running. Stopping it also runs its onDestroy, which removes its overlay.
            stopService(serviceIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Create an ad.
        interstitial = new InterstitialAd(this);
        //setup id intersital ads
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        //load ad
        loadAd();
        display= getWindowManager().getDefaultDisplay(); // because you are in activity

        // Multiplies before dividing so that integer division does not truncate the ratio to 0.
        // Example: a 1080 x 1920 display gives width 474120/1000 = 474 and height 420480/1000 =
        // 420 pixels.
        width = display.getWidth()*439/1000;
        height = display.getHeight()*219/1000;

        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);

        oneOption = (RadioButton) findViewById(R.id.radio0);
        twoOption = (RadioButton) findViewById(R.id.radio1);
        threeOption = (RadioButton) findViewById(R.id.radio2);
        fourOption = (RadioButton) findViewById(R.id.radio3);
        fiveOption = (RadioButton) findViewById(R.id.radio4);
        sixOption = (RadioButton) findViewById(R.id.radio5);

        // The two groups are separate RadioGroups, so each listener clears the buttons of the
        // other group by hand to keep a single selection across all six. It also records which
        // group is active.
        oneOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // uncheck the other radio buttons of group2
                fourOption.setChecked(false);
                fiveOption.setChecked(false);
                sixOption.setChecked(false);
                isRadioGroup1Click= true;
            }
        });
        twoOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // uncheck the other radio buttons of group2
                fourOption.setChecked(false);
                fiveOption.setChecked(false);
                sixOption.setChecked(false);
                isRadioGroup1Click= true;
            }
        });
        threeOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // uncheck the other radio buttons of group2
                fourOption.setChecked(false);
                fiveOption.setChecked(false);
                sixOption.setChecked(false);
                isRadioGroup1Click= true;
            }
        });
        fourOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // uncheck the other radio buttons of group1
                oneOption.setChecked(false);
                twoOption.setChecked(false);
                threeOption.setChecked(false);
                isRadioGroup1Click=false;
            }
        });
        fiveOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // uncheck the other radio buttons of group1
                oneOption.setChecked(false);
                twoOption.setChecked(false);
                threeOption.setChecked(false);
                isRadioGroup1Click=false;
            }
        });
        sixOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // uncheck the other radio buttons of group1
                oneOption.setChecked(false);
                twoOption.setChecked(false);
                threeOption.setChecked(false);
                isRadioGroup1Click=false;
            }
        });

        btnGenerateBubble = (Button)findViewById(R.id.btnPutFloatingBubble);
        btnGenerateBubble.setOnClickListener(new OnClickListener() {

            @Override public void onClick(View v) {
                // get selected radio button from radioGroup
                int radioSelected = 0;
                int answerSelected=0;
                // A checked id of -1 means nothing in the group is checked. getSelectedAnswer maps
                // -1 to 0, but the toast and return stop before that value is used.
                if(isRadioGroup1Click){
                    radioSelected=radioGroup1.getCheckedRadioButtonId();
                    answerSelected= getSelectedAnswer(radioSelected);
                    if(radioGroup1.getCheckedRadioButtonId()==-1){
                        Toast.makeText(MainActivity.this, "You must select a time", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else{
                    radioSelected=radioGroup2.getCheckedRadioButtonId();
                    answerSelected= getSelectedAnswer(radioSelected);
                    if(radioGroup2.getCheckedRadioButtonId()==-1){
                        Toast.makeText(MainActivity.this, "You must select a time", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Set before binding so that onServiceConnected passes the newly chosen delay.
                timeSeconds=answerSelected;

                // Drops the previous binding and stops the old service before starting a new one.
                if(mIsBound){
                    doUnbindService();
                    mIsBound = false;
                }
                serviceIntent = new Intent();
                serviceIntent.setClass(MainActivity.this, FloatingBubbleService.class);
                serviceIntent.setAction("com.drasarex.xperrorandroid.action.startforeground");
                doBindService();
                // Returning to this activity later runs onResume, which unbinds and stops this
                // service and so removes its bubble.
                startService(serviceIntent);
                checkResume=true;
                // Sends the whole task to the background so the user is away from the app while
                // the delay runs.
                moveTaskToBack(true);
            }

        });
        mProgDialog = new ProgressDialog(this);
        mProgDialog.setMessage("Please wait, while initializing...   ");
        mProgDialog.setCancelable(false);
        mProgDialog.show();
        // After 6000 ms the runnable closes the dialog and tries to show the ad.
        handler.postDelayed(runnable, 6000);
    }
    /**
     * Maps the checked ids radio0 to radio5 to 0, 5, 10, 20, 40 and 60 seconds. Any other id,
     * including -1, gives 0. The ids are distinct, so at most one branch matches.
     */
    private int getSelectedAnswer(int radioSelected){
        int answerSelected=0;
        if (radioSelected == R.id.radio0) {
            answerSelected = 0;
        }
        if (radioSelected == R.id.radio1) {
            answerSelected = 5;
        }
        if (radioSelected == R.id.radio2) {
            answerSelected = 10;
        }
        if (radioSelected == R.id.radio3) {
            answerSelected = 20;
        }
        if (radioSelected == R.id.radio4) {
            answerSelected = 40;
        }
        if (radioSelected == R.id.radio5) {
            answerSelected = 60;
        }
        return answerSelected;
    }
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // openAd shows the interstitial only if the earlier load has finished, and loadAd then
            // requests the next one.
            mProgDialog.cancel();
            openAd();
            loadAd();

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // True only on the first resume after a bubble request. It is cleared below so later
        // resumes skip the dialog.
        if(checkResume){
            loadAd();
            mProgDialog = new ProgressDialog(this);
            mProgDialog.setMessage("Please wait, while initializing...   ");
            mProgDialog.setCancelable(false);
            mProgDialog.show();
            handler.postDelayed(runnable, 6000);
            checkResume = false;
        }

        // The user has come back after a bubble request. Unbinding and stopping here ends that
        // service and its bubble, and clears mIsBound.
        if(mIsBound) {
            unbindService(Scon);
            stopService(serviceIntent);
            mIsBound = false;
        }//to make running one service in one time

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        // mProgDialog is created in onCreate, so it is non-null here.
        mProgDialog.dismiss();
        if(mIsBound){
            unbindService(Scon);
            stopService(serviceIntent);
        }
    }
    /**
     * runOnUiThread runs the block immediately on the main thread, or posts it there from another
     * thread. Either way the interstitial is touched only on the main thread.
     */
    public void loadAd() {
        // Load ad, preferably in advance, off screen.
        runOnUiThread(new Runnable() {
            public void run() {
                // UI code goes here
                System.out.println("load ads");
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);

            }
        });

    }
    public void openAd(){
        runOnUiThread(new Runnable() {
            public void run() {
                // UI code goes here
                System.out.println("show ads");
                // If the ad has not loaded, nothing is shown and the ad is not retried.
                if(interstitial.isLoaded()) {
                    // Show the ad.
                    interstitial.show();
                }
            }
        });
    }
    /**
     * Only logs the interstitial's load state and changes nothing.
     */
    public void checkAdLoaded(){
        if(interstitial.isLoaded()) {
            System.out.println("ads has loaded");
        }
        else{
            System.out.println("ads has not loaded");
        }
    }

}
