/*
 * Robolectric tests that drive MainActivity through its views and check the audio effects, music
 * volume and notification it controls. setUp gives each test a freshly created, started and
 * resumed activity. The helpers read its private fields by reflection, drag a bar's knob, pick
 * spinner entries and press refresh. Knob positions are compared with bottom, the knob's full
 * travel, so 0 is the top and bottom(bar) is the lowest point.
 */
package com.zalteto.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AudioManager audioManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = controller.get();
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads a private field of the activity by name; the generic return type lets callers assign
     * it without a cast.
     */
    private <T> T field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    /**
     * Sets the level range that the activity's Equalizer reports, then calls prepare on the field
     * that holds it. The band-level assertions rely on this range.
     */
    private Equalizer equalizerWithRange(short low, short high) {
        EQ eq = field("equalizer");
        eq.getEqualizer().setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{low, high});
        eq.prepare();
        return eq.getEqualizer();
    }

    private View part(int bar, int part) {
        return activity.findViewById(bar).findViewById(part);
    }

    /**
     * A DOWN and then a MOVE at the same y, with x fixed at 10, is the gesture the tests use to
     * drag a bar's knob to y.
     */
    private void touch(int bar, float y) {
        View line = part(bar, R.id.line);
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
    }

    /**
     * Spinner selection callbacks arrive through the main looper, so idling it lets the selection
     * take effect before the test asserts.
     */
    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void refresh() {
        activity.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float knob(int bar) {
        return part(bar, R.id.button).getY();
    }

    /**
     * This is the largest y the knob can reach: the line's height minus the knob's height, which
     * keeps the knob inside the line.
     */
    private float bottom(int bar) {
        return part(bar, R.id.line).getHeight() - part(bar, R.id.button).getHeight();
    }

    /**
     * Each spinner offers 11 entries, positions 0 to 10, and each of the six bars must have
     * positive knob travel after layout.
     */
    @Test
    public void startShowsScreenAndPostsNotification() {
        assertNotNull(activity.findViewById(R.id.exit));
        assertNotNull(activity.findViewById(R.id.refresh));
        assertEquals(11, ((Spinner) activity.findViewById(R.id.bassSpinner)).getCount());
        assertEquals(11, ((Spinner) activity.findViewById(R.id.virtualizerSpinner)).getCount());
        for (int bar : new int[]{R.id.include, R.id.include4, R.id.include5, R.id.include6, R.id.include7, R.id.include2}) {
            assertTrue(bottom(bar) > 0);
        }
        assertEquals(1, shadowOf(notificationManager).size());
        assertTrue((shadowOf(notificationManager).getAllNotifications().get(0).flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void equalizerBarSetsItsBandWithinRange() {
        // With a range of -1500 to 900, a touch below the bar gives -900 and a touch above it
        // gives 900. Band 1 therefore spans plus and minus the upper bound, and out-of-range
        // touches pin the knob at bottom or 0.
        Equalizer equalizer = equalizerWithRange((short) -1500, (short) 900);
        touch(R.id.include6, 1000);
        assertEquals(-900, equalizer.getBandLevel((short) 1));
        assertEquals(bottom(R.id.include6), knob(R.id.include6), 0);
        assertTrue(equalizer.getEnabled());
        touch(R.id.include6, -50);
        assertEquals(900, equalizer.getBandLevel((short) 1));
        assertEquals(0, knob(R.id.include6), 0);
    }

    @Test
    public void volumeBarSetsMusicVolumeAndFollowsIt() {
        // Half the travel plus 10 pixels maps to 7 of the 15 music volume steps, and the top maps
        // to 15.
        touch(R.id.include2, bottom(R.id.include2) / 2 + 10);
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(R.id.include2, 0);
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The knob must follow volume changes made outside the bar, both when the window regains
        // focus and after a volume key.
        controller.windowFocusChanged(true);
        assertEquals(bottom(R.id.include2), knob(R.id.include2), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, knob(R.id.include2), 0);
    }

    @Test
    public void bassSpinnerSetsBassBoost() {
        BassBoost bassBoost = field("bassBoost");
        select(R.id.bassSpinner, 3);
        // Position 3 gives strength 300 and position 0 disables the effect, so each entry adds 100
        // and the first one means off.
        assertEquals(300, bassBoost.getRoundedStrength());
        assertTrue(bassBoost.getEnabled());
        select(R.id.bassSpinner, 0);
        assertFalse(bassBoost.getEnabled());
    }

    @Test
    public void virtualizerSpinnerSetsVirtualizer() {
        Virtualizer virtualizer = field("virtualizer");
        select(R.id.virtualizerSpinner, 10);
        // Position 10, the last entry, gives the full strength of 1000.
        assertEquals(1000, virtualizer.getRoundedStrength());
        assertTrue(virtualizer.getEnabled());
        select(R.id.virtualizerSpinner, 0);
        assertFalse(virtualizer.getEnabled());
    }

    @Test
    public void refreshResetsBandsKnobsAndEffects() {
        Equalizer equalizer = equalizerWithRange((short) -1500, (short) 1500);
        select(R.id.bassSpinner, 5);
        select(R.id.virtualizerSpinner, 5);
        touch(R.id.include, 0);
        // After bass, virtualizer and the top band have changed, refresh must set all five bands
        // to 0, put the knobs at mid travel and turn both effects off.
        refresh();
        for (short band = 0; band < 5; band++) {
            assertEquals(0, equalizer.getBandLevel(band));
        }
        assertEquals(bottom(R.id.include) / 2, knob(R.id.include), 0);
        assertEquals(bottom(R.id.include7) / 2, knob(R.id.include7), 0);
        assertFalse(this.<BassBoost>field("bassBoost").getEnabled());
        assertFalse(this.<Virtualizer>field("virtualizer").getEnabled());
    }

    @Test
    public void exitRemovesNotification() {
        SecurityManager old = System.getSecurityManager();
        // System.exit would end the test JVM, so checkExit throws to stop it. checkPermission
        // allows everything else, including restoring the old manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            activity.findViewById(R.id.exit).performClick();
            // Reached only if clicking exit never called System.exit.
            fail();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // Since exit was aborted by the throw, the notification must have been cancelled before
        // System.exit was called.
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void refusedEffectShowsMessageUntilTapped() {
        // An error code on all three effects makes the activity's calls on them fail.
        for (AudioEffect effect : new AudioEffect[]{field("bassBoost"), field("virtualizer"), this.<EQ>field("equalizer").getEqualizer()}) {
            ((ShadowAudioEffect) Shadow.extract(effect)).setErrorCode(AudioEffect.ERROR_INVALID_OPERATION);
        }
        RelativeLayout base = activity.findViewById(R.id.base);
        select(R.id.bassSpinner, 3);
        // The message is expected to be the newest child of the base layout.
        TextView message = (TextView) base.getChildAt(base.getChildCount() - 1);
        assertEquals(activity.getString(R.string.effect_error), message.getText().toString());
        message.performClick();
        assertEquals(-1, base.indexOfChild(message));
        // The first message is already gone, so each of these failing actions must add a view of
        // its own.
        for (Runnable refused : new Runnable[]{() -> select(R.id.virtualizerSpinner, 3), () -> touch(R.id.include5, 0), this::refresh}) {
            int views = base.getChildCount();
            refused.run();
            assertTrue(base.getChildCount() > views);
        }
    }
}
