/*
 * Runs as a bound and started service that posts an ongoing status-bar notification when created
 * and, after a delay set by the binding activity, draws a draggable error image over other apps
 * and plays an error sound. The activity must call setParam before setWriteLayout, because the
 * delay and the scaled bitmap size are read from the fields setParam fills. The delayed runnable
 * calls writeLayout, which adds the overlay through the window manager. Touch events then move the
 * overlay, and each finger lift replays the sound. onDestroy cancels a pending runnable, removes
 * the overlay and clears the notification.
 */
package com.drasarex.xperrorandroid;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

@SuppressLint("NewApi")
public class FloatingBubbleService extends Service{
    private WindowManager windowManager;
    private ImageView floatingFaceBubble;
    private Bitmap bmp;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout rl;
    private SoundPoolPlayer mp;
    private View mFloatingWidgetView;
    private int width;
    private int height;
    private int timeSeconds;
    /**
     * Returned to every client from onBind so the client can reach this instance through
     * getService.
     */
    private final IBinder mBinder = new ServiceBinder();
    private Notification status;
    private NotificationManager notificationManager;
    private RemoteViews views;
    private boolean statusIntent=true;
    /**
     * The system creates services on the main thread, so this handler posts there and the delayed
     * runnable may safely add views.
     */
    private Handler handler = new Handler();
    public class ServiceBinder extends Binder {
        FloatingBubbleService getService() {
            return FloatingBubbleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
    }

    public void setWriteLayout(){
        // The delay is in seconds. A value of 0 runs the runnable as soon as the queue allows, and
        // 60 waits 60000 ms.
        handler.postDelayed(runnable, timeSeconds * 1000);
    }
    //shows the bubble once the chosen delay has passed
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            writeLayout();
        }

    };
    public void writeLayout(){
        mp = new SoundPoolPlayer(this);
        floatingFaceBubble = new ImageView(this);
        bmp = BitmapFactory.decodeResource(getResources(),R.drawable.error);
        // Scales the image to the width and height passed through setParam. Both must be positive,
        // or createScaledBitmap throws.
        bmp = Bitmap.createScaledBitmap(bmp,width,height,true);
        floatingFaceBubble.setImageBitmap(bmp);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The phone window type lets the image draw over other apps. Because the window is not
        // focusable, key input still goes to the window below it.
        final WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner, so
        // the bubble starts 300 px right and 300 px down.
        myParams.gravity = Gravity.TOP | Gravity.LEFT;
        myParams.x = 300;
        myParams.y = 300;

        windowManager.addView(floatingFaceBubble, myParams);
        mp.playShortResource(R.raw.error_sound);

        //Move the icon around the screen
        try {
            floatingFaceBubble.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                WindowManager.LayoutParams paramsT = myParams;
                private long touchStartTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On down, the listener records the window's start position and the raw screen
                    // touch point. On each move, the finger's offset from that point is added to
                    // the start position. Example: start x 300, touch down at raw x 500, move to
                    // raw x 560 gives x = 300 + 60 = 360.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartTime = System.currentTimeMillis();
                            initialX = myParams.x;
                            initialY = myParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            mp.playShortResource(R.raw.error_sound);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            myParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            myParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                            windowManager.updateViewLayout(v, myParams);
                            break;
                    }
                    return false;
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.drasarex.xperrorandroid.action.startforeground")) {
        }

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent then, which the null check above tolerates.
        return START_STICKY;
    }

    /**
     * Stores the overlay size in pixels and the delay in seconds. writeLayout and setWriteLayout
     * read these values, so this call must come first.
     */
    public void setParam(final int width,final int height,final int timeSeconds) {
        this.width = width;
        this.height = height;
        this.timeSeconds = timeSeconds;
    }
    //custom notification
    private void showNotification() {
        views = new RemoteViews(getPackageName(),R.layout.status_bar_expanded2);
        Constants.getDefaultIconApp(this);

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setAction("com.drasarex.xperrorandroid.action.main");
        // SINGLE_TOP with CLEAR_TOP makes a tap on the notification reuse an existing MainActivity
        // at the top of its task rather than stack a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        status = new Notification.Builder(this).build();
        status.contentView = views;
        // An ongoing notification stays in the ongoing section and cannot be swiped away by the
        // user.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.ic_launcher;
        status.contentIntent = pendingIntent;
        notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id 102 is used in onDestroy to cancel this notification.
        notificationManager.notify(102,status);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(statusIntent) {
            // Removing the pending runnable stops a bubble from appearing after the service is
            // destroyed, if the service ends before the delay runs out.
            handler.removeCallbacks(runnable);
            // windowManager is only assigned in writeLayout, so null means no overlay was ever
            // added and there is nothing to remove.
            if (windowManager != null) {
                windowManager.removeView(floatingFaceBubble);
            }
            stopSelf();
            notificationManager.cancel(102);
        }
    }

}
