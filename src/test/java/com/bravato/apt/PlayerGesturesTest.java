/*
 * Feeds made-up gestures and key events straight into PlayerActivity's gesture callbacks and
 * dispatchKeyEvent. It then checks the seek labels, player position, music stream volume, window
 * brightness and stored preferences. setUp stores brightness 50 and seek time 2 before the
 * activity starts, so both are in effect from the start, and pauses at 20 s. A swipe calls
 * onScroll only, and lift sends ACTION_UP through touchView to end the gesture; the seek tests
 * check the position only after it.
 */
package com.bravato.apt;

import static com.bravato.apt.PlayerTesting.idleUntil;
import static com.bravato.apt.PlayerTesting.pausedAt;
import static com.bravato.apt.PlayerTesting.touch;
import static com.bravato.apt.PlayerTesting.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import prefs.PreferenceHelper;

/**
 * Swipes, double taps and keys on the player on the 320 x 470 px screen
 * Robolectric gives. Each test starts paused at 20 s, so the position holds between moves.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerGesturesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The system volume the swipes change, read back by the assertions.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private PlayerActivity a;

    @Before
    public void setUp() throws Exception {
        PlayerTesting.newMediaRouter();
        // These must be stored before pausedAt creates the activity.
        PreferenceHelper.Companion.put(app, "brightness_data", 50f);
        PreferenceHelper.Companion.put(app, "seek_time", 2);
        a = pausedAt(wav(tmp.newFile("clip.wav"), 30), 20_000);
    }

    /** One finger movement from (x1, y1) to (x2, y2), then the lift. */
    private void swipe(float x1, float y1, float x2, float y2) {
        // The distances follow GestureDetector's sign: start minus end. So a leftward swipe has a
        // positive distanceX and an upward swipe a positive distanceY.
        a.onScroll(touch(MotionEvent.ACTION_DOWN, x1, y1), touch(MotionEvent.ACTION_MOVE, x2, y2), x1 - x2, y1 - y2);
    }

    private void lift() {
        // Only the UP action matters here, so the coordinates are zero.
        a.touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
    }

    /**
     * onDoubleTap gets the press and onDoubleTapEvent the release, both at the same x, with y =
     * 200.
     */
    private void doubleTap(float x) {
        a.onDoubleTap(touch(MotionEvent.ACTION_DOWN, x, 200));
        a.onDoubleTapEvent(touch(MotionEvent.ACTION_UP, x, 200));
    }

    private void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private void keyUp(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void swipesSeekAndSetVolumeAndBrightness() {
        // 200 px left and 10 px down is flat, so it seeks 200 / 20 = 10 s back from 20 s. The
        // target shows 00:10 and the change -00:10.
        swipe(300, 200, 100, 210);
        assertEquals("00:10", a.tvTimeSeekTo.getText().toString());
        assertEquals("[-00:10]", a.tvTimeSeek.getText().toString());
        // The seek is applied at the lift, not during the move.
        lift();
        assertEquals(10_000, a.player.getCurrentPosition());
        // One second after the lift the change label is hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, a.tvTimeSeek.getVisibility());

        // On the right part of the screen, a swipe 90 px up changes the volume: stream volume 3 is
        // shown as 20%.
        swipe(240, 235, 240, 145);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("20%", a.mLabelActionSwipe.getText().toString());
        lift();

        // On the left part, a swipe 120 px up raises brightness from the stored 50% to 70%. It
        // sets the window to 0.7 and stores 70.
        swipe(80, 235, 80, 115);
        assertEquals("70%", a.mLabelActionSwipe.getText().toString());
        assertEquals(0.7f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(70f, PreferenceHelper.Companion.get(app, "brightness_data", 0f));
        // The second swipe's bar fills from the bottom up to 70 % of its height.
        ShadowLooper.idleMainLooper();
        int w = a.prAction.getWidth(), h = a.prAction.getHeight();
        assertTrue(h > w);
        // With integer math, the fill runs from h - h * 70 / 100 down to the bar's bottom.
        assertEquals(new RectF(0, h - h * 70 / 100, w, h), filledPart(a.prAction));
    }

    /** Where the bar's progress layer clips to, mapped through the canvas moves made while drawing. */
    private static RectF filledPart(View bar) {
        // Canvas moves are composed with pre-ops, so the matrix maps the clip Rect from the
        // drawing's local coordinates into the bar's. Only clipRect(Rect) is captured, and the
        // last such call wins. The result is null if none is made.
        Matrix matrix = new Matrix();
        RectF[] clip = {null};
        bar.draw(new Canvas() {
            @Override public void translate(float dx, float dy) { matrix.preTranslate(dx, dy); }
            @Override public void rotate(float degrees) { matrix.preRotate(degrees); }
            @Override public boolean clipRect(Rect r) {
                clip[0] = new RectF(r);
                matrix.mapRect(clip[0]);
                return true;
            }
        });
        return clip[0];
    }

    /**
     * Within 60° of vertical is a volume or brightness swipe, flatter is a seek of 1 s per whole
     * 20 px; vertical swipes count only from the middle three fifths of the height; lock ignores all.
     */
    @Test
    public void swipeDirectionAndThresholds() {
        // dx 100, dy 60 is about 59° from vertical, inside 60°, so it counts as a volume swipe and
        // no seek label shows. Start y 300 lies within the middle three fifths of 470 (94 to 376).
        swipe(200, 300, 300, 240);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(a.tvTimeSeek.getVisibility() == View.VISIBLE);
        lift();

        // dx 100, dy 50 is about 63° from vertical, so it seeks 100 / 20 = 5 s. After the lift the
        // position is 25 s.
        swipe(200, 301, 300, 251);
        assertEquals("[+00:05]", a.tvTimeSeek.getText().toString());
        lift();
        // 39 px holds one whole 20 px, so the seek is 1 s: from 25 s to 00:26.
        swipe(200, 302, 239, 302);
        assertEquals("[+00:01]", a.tvTimeSeek.getText().toString());
        assertEquals("00:26", a.tvTimeSeekTo.getText().toString());
        lift();

        // y = 50 is in the top fifth (below 94), so this vertical swipe leaves the volume at 2.
        swipe(240, 50, 240, 0);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The lock is stored after start and still blocks this swipe, so volume stays 2 and
        // position stays 26 s.
        PreferenceHelper.Companion.put(app, "key_lock", true);
        swipe(240, 240, 240, 100);
        lift();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(26_000, a.player.getCurrentPosition());
    }

    /** With seek_time 2 (15 s): the left two fifths rewind, the right two fifths go forward, the middle plays or pauses. */
    @Test
    public void doubleTapSeeksOrToggles() {
        // x = 20 is in the left two fifths (0 to 128 of 320), so it rewinds seek time 2's 15 s,
        // from 20 s to 5 s.
        doubleTap(20);
        assertEquals(5_000, a.player.getCurrentPosition());
        assertEquals(View.VISIBLE, a.youtubeOverlay.getVisibility());
        // x = 300 is in the right two fifths, so 5 s + 15 s gives 20 s, and the overlay reports 15
        // seconds.
        doubleTap(300);
        assertEquals(20_000, a.player.getCurrentPosition());
        assertEquals(15, a.youtubeOverlay.getSeconds());
        // x = 160 is the middle fifth, so it starts playback; the click pauses again before the
        // next part.
        doubleTap(160);
        assertTrue(a.player.getPlayWhenReady());
        a.imgPlay.performClick();

        // With both double-tap options off, neither the side tap nor the middle tap changes
        // anything.
        PreferenceHelper.Companion.put(app, "double_tap_seek_enable", false);
        PreferenceHelper.Companion.put(app, "double_tap_pause_enable", false);
        doubleTap(20);
        doubleTap(160);
        assertEquals(20_000, a.player.getCurrentPosition());
        assertFalse(a.player.getPlayWhenReady());
    }

    @Test
    public void keysSeekToggleAndUnlock() throws Exception {
        // Fast forward alone later shows +00:10. Here the two backward presses add up to -00:20,
        // taking 20 s to 00:00, and the seek is applied at key-up.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals("00:00", a.tvTimeSeekTo.getText().toString());
        assertEquals("[-00:20]", a.tvTimeSeek.getText().toString());
        keyUp(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(0, a.player.getCurrentPosition());
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals("[+00:10]", a.tvTimeSeek.getText().toString());
        keyUp(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(10_000, a.player.getCurrentPosition());
        // Centre and play/pause each toggle playback.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.player.getPlayWhenReady());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(a.player.getPlayWhenReady());

        // With the lock on, DPAD_RIGHT leaves the unlock button hidden, DPAD_LEFT shows it, and
        // the left key-up does not seek, so the position stays 10 s.
        a.imgLock.performClick();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, a.imgLocked.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, a.imgLocked.getVisibility());
        keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(10_000, a.player.getCurrentPosition());
        // Centre then clears "key_lock", and the bottom bar comes back.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(false, PreferenceHelper.Companion.get(app, "key_lock", true));
        idleUntil(() -> a.bottomBar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
    }
}
