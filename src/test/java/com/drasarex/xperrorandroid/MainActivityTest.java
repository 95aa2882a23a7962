/*
 * Drives MainActivity and FloatingBubbleService together under Robolectric and checks what a user
 * sees: the delay choices, the launch dialog, the printed ad lines, the ongoing notification and
 * the bubble window. setUp hands the service's binder to the application and sends System.out into
 * printed, so tests can compare the exact printed lines. Time moves only when the main looper is
 * idled, so each delay is checked at the second before it is due and at the second it is due.
 * Tests that need the bubble click a delay radio button first and then call putBubble.
 */
package com.drasarex.xperrorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The app's jobs, through MainActivity and FloatingBubbleService joined as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Collects System.out during each test; tests reset it just before the step they check, so
     * output from launch does not count.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Kept so restoreOut can put the real stream back and later tests print normally.
     */
    private final PrintStream systemOut = System.out;
    private Application app;
    /**
     * Built here but not created; putBubble or a test creates it, and some tests destroy it to
     * check what the service's end removes.
     */
    private ServiceController<FloatingBubbleService> serviceController;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Autoflush is on, so each println reaches printed at once.
        System.setOut(new PrintStream(printed, true));
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates no service for bindService: the test hands on the service's binder.
        serviceController = Robolectric.buildService(FloatingBubbleService.class);
        // The binder comes from the service object before it is created, so the later create()
        // runs on the same object whose binder the activity is given.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatingBubbleService.class), serviceController.get().onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    @Test
    public void launchShowsTheDelaysAndOffersTheAdAfterTheWait() {
        // One label per radio button in id order, so index i pairs each label with its id.
        String[] labels = {"0 seconds", "5 seconds", "10 seconds", "20 seconds", "40 seconds", "60 seconds"};
        int[] ids = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
        assertEquals("Put error", ((TextView) activity.findViewById(R.id.btnPutFloatingBubble)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());

        printed.reset();
        // The dialog still shows at 5 seconds and is gone at 6, so the wait ends after 5 and by 6
        // seconds; the two ad lines are printed at that point.
        idleFor(5);
        assertTrue(dialog.isShowing());
        idleFor(1);
        assertFalse(dialog.isShowing());
        assertEquals("show ads\nload ads\n", printed.toString());
    }

    @Test
    public void leavingDuringTheWaitClosesTheDialogAndOffersNoAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Destroying the activity during the wait closes the dialog at once.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        printed.reset();
        // Six seconds covers the whole wait; empty output shows the wait's end does nothing once
        // the activity is gone.
        idleFor(6);
        assertEquals("", printed.toString());
    }

    @Test
    public void theGroupPickedLastClearsTheOtherAndSetsTheDelay() {
        click(R.id.radio1);
        // Clicking radio3 unchecks radio1, so only the later pick sets the delay, here 20 seconds.
        click(R.id.radio3);
        assertFalse(checked(R.id.radio1));
        putBubble();
        // With 20 seconds chosen there is no bubble at 19 seconds and one at 20.
        idleFor(19);
        assertNull(bubble());
        idleFor(1);
        assertNotNull(bubble());

        // The same clearing works the other way: radio2 unchecks radio3.
        click(R.id.radio2);
        assertFalse(checked(R.id.radio3));
        assertTrue(checked(R.id.radio2));
    }

    @Test
    public void noDelayChosenStartsNoService() {
        // No radio button is checked, so the press only shows a toast.
        click(R.id.btnPutFloatingBubble);
        assertEquals("You must select a time", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void puttingTheBubbleShowsItOverOtherAppsAfterTheDelay() {
        click(R.id.radio1);
        putBubble();
        Intent started = shadowOf(activity).getNextStartedService();
        // The service is both started with this action and bound, and the activity moves itself to
        // the back so the bubble can show over other apps.
        assertEquals("com.drasarex.xperrorandroid.action.startforeground", started.getAction());
        assertEquals(FloatingBubbleService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Notification id 102 is posted and carries the ongoing flag.
        Notification notification = shadowOf(notificationManager()).getNotification(102);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // radio1 is 5 seconds: no bubble at 4 seconds, one at 5.
        idleFor(4);
        assertNull(bubble());
        idleFor(1);
        ImageView bubble = bubble();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        assertEquals(300, params.x);
        assertEquals(300, params.y);
        Display display = activity.getWindowManager().getDefaultDisplay();
        BitmapDrawable picture = (BitmapDrawable) bubble.getDrawable();
        // The picture is sized from the display with integer division: a 1000 by 2000 display
        // gives 439 by 438 pixels.
        assertEquals(display.getWidth() * 439 / 1000, picture.getBitmap().getWidth());
        assertEquals(display.getHeight() * 219 / 1000, picture.getBitmap().getHeight());
        // Showing the bubble plays the error sound once.
        assertEquals(1, soundsPlayed());
    }

    @Test
    public void draggingMovesTheBubbleByTheFingerAndLiftingPlaysTheSound() {
        // radio0 means no delay, so the bubble is present as soon as putBubble's idle runs.
        click(R.id.radio0);
        putBubble();
        ImageView bubble = bubble();
        touch(bubble, MotionEvent.ACTION_DOWN, 500, 500);
        // The finger moves by +60 and -30 from where it went down, so the bubble moves from 300,
        // 300 to 360, 270; moving plays no sound.
        touch(bubble, MotionEvent.ACTION_MOVE, 560, 470);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(360, params.x);
        assertEquals(270, params.y);
        assertEquals(1, soundsPlayed());
        // Lifting the finger plays the sound a second time.
        touch(bubble, MotionEvent.ACTION_UP, 560, 470);
        assertEquals(2, soundsPlayed());
    }

    @Test
    public void comingBackStopsTheServiceWhoseEndRemovesTheBubble() {
        click(R.id.radio0);
        putBubble();
        ImageView bubble = bubble();
        Dialog launchDialog = ShadowDialog.getLatestDialog();
        printed.reset();
        // Coming back to the activity unbinds the one connection, stops the service, shows a new
        // dialog and prints "load ads" first.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNotNull(shadowOf(activity).getNextStoppedService());
        assertNotSame(launchDialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(printed.toString().startsWith("load ads\n"));

        // Ending the service removes the bubble from the window manager and cancels notification
        // 102.
        serviceController.destroy();
        assertFalse(windowViews().contains(bubble));
        assertNull(shadowOf(notificationManager()).getNotification(102));
    }

    @Test
    public void comingBackBeforeTheDelayDropsTheWaitingBubble() {
        click(R.id.radio1);
        putBubble();
        // Returning and ending the service before the 5-second delay is up means no bubble appears
        // once the delay has passed.
        controller.pause().stop().restart().start().resume();
        serviceController.destroy();
        idleFor(5);
        assertNull(bubble());
    }

    @Test
    public void theNotificationOpensMainActivity() {
        // Creating the service alone posts notification 102.
        serviceController.create();
        Notification notification = shadowOf(notificationManager()).getNotification(102);
        // The content intent is an activity PendingIntent, so tapping the notification opens
        // MainActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    private boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Presses the button; Android then creates the bound service and delivers the connection. */
    private void putBubble() {
        click(R.id.btnPutFloatingBubble);
        serviceController.create();
        // Connection callbacks are posted to the main looper, so this idle delivers the connection
        // after create().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(int seconds) {
        // Posted tasks run as the paused main looper's clock passes their due time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<View> windowViews() {
        // The window manager comes from the service's context, where the bubble is added; the
        // shadow lists the views added and not yet removed.
        return ((ShadowWindowManagerImpl) shadowOf(
                (WindowManager) serviceController.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ImageView bubble() {
        // The first ImageView among the window's views is taken as the bubble; null means none is
        // shown.
        for (View view : windowViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    private int soundsPlayed() {
        // Reads the service's private field mp, then its SoundPool field mShortPlayer, by name;
        // renaming either field breaks this lookup.
        SoundPool pool = ReflectionHelpers.getField(
                ReflectionHelpers.getField(serviceController.get(), "mp"), "mShortPlayer");
        // The shadow records each playback by resource id, so this counts error_sound plays.
        return shadowOf(pool).getResourcePlaybacks(R.raw.error_sound).size();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; dispatchTouchEvent hands the
        // event to the view's touch handling as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private NotificationManager notificationManager() {
        // The application's manager, where notifications posted by the service are found.
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
