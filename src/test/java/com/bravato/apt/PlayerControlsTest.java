/*
 * Drives PlayerActivity under Robolectric through its on-screen controls and checks both the
 * player's state and the preferences that keep settings. Each test starts from a 30-second silent
 * WAV made in setUp, after the media router has been reset, and opens it with PlayerTesting.play
 * or pausedAt. Several tests start a second activity on the same file to show that a stored
 * preference is applied at the next start. Popups are reached as the newest window view and
 * dialogs through ShadowDialog.
 */
package com.bravato.apt;

import static com.bravato.apt.PlayerTesting.idleUntil;
import static com.bravato.apt.PlayerTesting.pausedAt;
import static com.bravato.apt.PlayerTesting.play;
import static com.bravato.apt.PlayerTesting.touch;
import static com.bravato.apt.PlayerTesting.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import prefs.PreferenceHelper;

/** The player's buttons, popups, ads, picture-in-picture, and playback errors. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File video;

    @Before
    public void setUp() throws Exception {
        // The router must be fresh before any activity is started in this test.
        PlayerTesting.newMediaRouter();
        video = wav(tmp.newFile("clip.wav"), 30);
    }

    /**
     * Reads a stored preference, or def when the key is absent. Callers pass a default unlike the
     * expected value, so a missing key fails the assertion.
     */
    private Object pref(String key, Object def) {
        return PreferenceHelper.Companion.get(app, key, def);
    }

    /** The newest window: the popup or dialog that opened last. */
    private static View newestWindow() {
        // The last view in the window list is the window added most recently. An empty list would
        // throw here.
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void playPauseTimeBarSpeedRotateAndDecoderButtons() throws Exception {
        // Paused at 20 s of the 30 s clip.
        PlayerActivity a = pausedAt(video, 20_000);
        // Playing hides the banner container, and pausing shows it again.
        a.imgPlay.performClick();
        assertTrue(a.player.getPlayWhenReady());
        assertEquals(View.GONE, a.bannerContainer.getVisibility());
        a.imgPlay.performClick();
        assertFalse(a.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, a.bannerContainer.getVisibility());

        // A single tap brings up the controls, so the time bar gets laid out; the wait below lasts
        // until it has a width.
        a.onSingleTapConfirmed(touch(MotionEvent.ACTION_UP, 160, 200));
        idleUntil(() -> a.timeBar.getWidth() > 0);
        // A press and release at the bar's middle seeks to about half of 30 s, so 15,000 ms within
        // 1,500 ms.
        float x = a.timeBar.getWidth() / 2f, y = a.timeBar.getHeight() / 2f;
        a.timeBar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        a.timeBar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(15_000, a.player.getCurrentPosition(), 1_500);

        a.imgSpeed.performClick();
        // In the speed dialog's list, the item at position 5 is expected to set 1.5x.
        ListView speeds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        speeds.performItemClick(speeds, 5, 5);
        assertEquals(1.5f, a.player.getPlaybackParameters().speed, 0.001f);

        // Rotate alternates between portrait, stored as 1, and sensor landscape, stored as 2. The
        // read defaults to 2, so the first check fails if nothing was stored.
        a.imgRotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(1, pref("rotate_key", 2));
        a.imgRotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(2, pref("rotate_key", 2));

        // Switching the decoder tags the button "SW" and replaces the ExoPlayer. The new player
        // must reach READY within 1 s of the old position.
        ExoPlayer before = a.player;
        long position = before.getCurrentPosition();
        a.imgHw.performClick();
        assertEquals("SW", a.imgHw.getTag());
        assertNotSame(before, a.player);
        idleUntil(() -> a.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(position, a.player.getCurrentPosition(), 1_000);
    }

    /** Resize steps fit → fixed height → fixed width → zoom → fit, each labelled, and the mode is kept. */
    @Test
    public void resizeCyclesInOrderAndIsKept() throws Exception {
        PlayerActivity a = play(video).get();
        // After click i + 1 the label labels[i] shows and the mode becomes modes[i]. Starting from
        // fit, the cycle is fixed height, fixed width, zoom, then fit again.
        String[] labels = {"STRETCH", "CROP", "100%", "FIT TO SCREEN"};
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        for (int i = 0; i < 4; i++) {
            a.imgFullScreen.performClick();
            assertEquals(labels[i], a.tvToast.getText().toString());
            assertEquals(View.VISIBLE, a.tvToast.getVisibility());
            assertEquals(modes[i], a.playerView.getResizeMode());
            // The stored value is the mode's place in the cycle: fit 0, fixed height 1, fixed
            // width 2, zoom 3. So after the fourth click it wraps to (3 + 1) % 4 = 0.
            assertEquals((i + 1) % 4, pref("resize_mode", -1));
        }
        // The label hides on a timer, so this waits for it before the next click.
        idleUntil(() -> a.tvToast.getVisibility() != View.VISIBLE);
        // One more click goes from fit to fixed height. A newly started activity must then open in
        // fixed height, read back from "resize_mode".
        a.imgFullScreen.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, play(video).get().playerView.getResizeMode());
    }

    /** The settings popup opens the loop popup; looping applies at once and at the next start. */
    @Test
    public void loopFromSettingsPopupIsKept() throws Exception {
        PlayerActivity a = play(video).get();
        a.imgSetting.performClick();
        // The settings popup is the newest window; clicking its loop row opens the loop popup,
        // which then becomes the newest.
        newestWindow().findViewById(R.id.vLoop).performClick();
        View loopPopup = newestWindow();
        loopPopup.findViewById(R.id.vOne).performClick();
        assertEquals(Player.REPEAT_MODE_ONE, a.player.getRepeatMode());
        assertEquals(true, pref("config_is_loop", false));
        // A second activity on the same file starts with repeat-one, taken from "config_is_loop".
        assertEquals(Player.REPEAT_MODE_ONE, play(video).get().player.getRepeatMode());

        // The loop popup was captured earlier, so it can still be clicked after the second
        // activity has started.
        loopPopup.findViewById(R.id.vNone).performClick();
        assertEquals(Player.REPEAT_MODE_OFF, a.player.getRepeatMode());
        assertEquals(false, pref("config_is_loop", true));
    }

    /** Lock hides the controls and survives a restart, where a tap only offers the unlock button. */
    @Test
    public void lockIsKeptUntilUnlocked() throws Exception {
        PlayerActivity a = play(video).get();
        // Locking stores "key_lock" and shows the unlock button right away.
        a.imgLock.performClick();
        assertEquals(true, pref("key_lock", false));
        assertEquals(View.VISIBLE, a.imgLocked.getVisibility());

        // The new activity reads the stored lock. After a tap and 500 ms, the bottom bar stays
        // hidden and only the unlock button shows.
        PlayerActivity b = play(video).get();
        b.onSingleTapConfirmed(touch(MotionEvent.ACTION_UP, 160, 200));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, b.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, b.imgLocked.getVisibility());
        // Unlocking clears the preference and hides the button.
        b.imgLocked.performClick();
        assertEquals(false, pref("key_lock", true));
        assertEquals(View.GONE, b.imgLocked.getVisibility());
    }

    /** The banner and the interstitial are asked for; with no fill, Back closes the player. */
    @Test
    public void adsWithNoFillLetBackFinish() throws Exception {
        PlayerActivity a = play(video).get();
        // The banner container's first child must be an AdView, which shows a banner was set up.
        assertTrue(a.bannerContainer.getChildAt(0) instanceof AdView);
        a.imgBack.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pictureInPictureFromButtonAndOnLeaving() throws Exception {
        // Declares picture-in-picture support so the PiP button is shown.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        PlayerActivity a = play(video).get();
        assertEquals(View.VISIBLE, a.imgPip.getVisibility());
        // Without overlay permission the first click opens a dialog instead of entering PiP. Once
        // overlays are allowed, the second click enters it.
        a.imgPip.performClick();
        assertFalse(a.isInPictureInPictureMode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowSettings.setCanDrawOverlays(true);
        a.imgPip.performClick();
        assertTrue(a.isInPictureInPictureMode());

        // In PiP the subtitle text size is 9 px, since getTextSize reports pixels. It returns to
        // the normal size when PiP ends.
        float normal = a.tvSubtitle.getTextSize();
        a.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(9f, a.tvSubtitle.getTextSize(), 0.01f);
        a.onPictureInPictureModeChanged(false, new Configuration());
        assertEquals(normal, a.tvSubtitle.getTextSize(), 0.01f);

        // userLeaving() gives the new activity the user-leave hint, and it must then enter PiP
        // without a click.
        PlayerActivity b = play(video).userLeaving().get();
        assertTrue(b.isInPictureInPictureMode());
    }

    @Test
    public void behindLiveWindowPreparesAgainAndUnsupportedAudioIsTold() throws Exception {
        // A WAV with format tag 6 and 8-bit samples must make the activity toast the
        // unsupported-audio message.
        PlayerActivity a = play(wav(tmp.newFile("alaw.wav"), 2, 6, 8)).get();
        assertEquals(app.getString(R.string.error_unsupported_audio), ShadowToast.getTextOfLatestToast());

        // Stopping the player first means the buffering state checked below can only come from the
        // listener preparing it again.
        a.player.stop();
        // A progressive file cannot fall behind a live window: the activity's player listener hears
        // the error as the player would report it for a live stream.
        Constructor<?> listener = Class.forName("com.bravato.apt.PlayerActivity$PlayerEventListener")
                .getDeclaredConstructor(PlayerActivity.class);
        // PlayerEventListener is an inner class whose constructor takes the activity, so it is
        // made by reflection with the activity as argument.
        listener.setAccessible(true);
        ((Player.Listener) listener.newInstance(a)).onPlayerError(
                new PlaybackException("behind", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW));
        // The spinner showing and the BUFFERING state together show that the error led to a new
        // prepare.
        assertEquals(View.VISIBLE, a.loading.getVisibility());
        assertEquals(Player.STATE_BUFFERING, a.player.getPlaybackState());
    }
}
