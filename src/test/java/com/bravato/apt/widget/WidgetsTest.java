/*
 * Exercises two custom views on a plain AppCompatActivity: YoutubeOverlay's double-tap seek
 * display and EdittextSearch's back-key callback. The overlay test logs every listener call into
 * one list, so the order of the show, seek and hide events is checked along with the seconds text
 * in the SecondView. The search test counts how often its back listener runs for one down-and-up
 * pair.
 */
package com.bravato.apt.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.DoubleTapSeekListener;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void youtubeOverlayShowsAndReportsSeekSeconds() {
        YoutubeOverlay overlay = new YoutubeOverlay(activity);
        activity.setContentView(overlay);
        List<String> events = new ArrayList<>();
        overlay.setSeekSeconds(10);
        overlay.setPerformListener(new YoutubeOverlay.PerformListener() {
            @Override public void onAnimationStart() { events.add("show"); }
            @Override public void onAnimationEnd() { events.add("hide"); }
        });
        DoubleTapSeekListener seek = new DoubleTapSeekListener() {
            @Override public void onRewind(long seconds) { events.add("rewind " + seconds); }
            @Override public void onForward(long seconds) { events.add("forward " + seconds); }
        };
        // The test relies on child 0 of the overlay being its SecondView.
        SecondView secondView = (SecondView) overlay.getChildAt(0);

        // The two true calls each report forward 10 and add up to "20 seconds"; the false call
        // reports rewind 10 and restarts the text at "10 seconds". Show fires only on the first
        // call, and one second of main-looper time brings hide and resets getSeconds() to 0.
        overlay.showSeek(900f, 100f, true, seek);
        overlay.showSeek(900f, 100f, true, seek);
        assertEquals("20 seconds", secondView.getTextView().getText().toString());
        overlay.showSeek(50f, 100f, false, seek);
        assertEquals("10 seconds", secondView.getTextView().getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("show", "forward 10", "forward 10", "rewind 10", "hide"), events);
        assertEquals(0, overlay.getSeconds());
    }

    @Test
    public void edittextSearchReportsBackPress() {
        EdittextSearch search = new EdittextSearch(activity);
        activity.setContentView(search, new FrameLayout.LayoutParams(200, 60));
        int[] backPresses = {0};
        search.setOnBackPressedListener(() -> {
            backPresses[0]++;
            return Unit.INSTANCE;
        });
        // The down and up events of one back press give a single listener call.
        search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backPresses[0]);
    }
}
