/*
 * Checks that pressing the player's play and resize buttons sends Firebase Analytics events, by
 * reading what the measurement library writes under the "FA" log tag. The test connects the
 * measurement service binding to a locally built service, starts the player on a short silent WAV
 * and clicks two buttons. It then idles until the later event shows up before asserting on the
 * collected log text. faLog rebuilds that text on every call, so each check sees every message
 * logged so far.
 */
package com.bravato.apt;

import static com.bravato.apt.PlayerTesting.idleUntil;
import static com.bravato.apt.PlayerTesting.play;
import static com.bravato.apt.PlayerTesting.wav;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Player button presses reach Firebase Analytics. Firebase keeps one measurement
 * instance per process, made for the first application that asks; the extra instrumented package
 * gives this class a sandbox of its own, so that instance is made for this test's application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravato.apt.analytics")
public class PlayerAnalyticsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buttonClicksAreLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the "FA" tag loggable at verbose level, so the library's event lines are kept by
        // ShadowLog and can be matched below.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        // A bind to AppMeasurementService is answered with the binder of a service instance built
        // here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                Robolectric.buildService(AppMeasurementService.class).create().get()
                        .onBind(new Intent("com.google.android.gms.measurement.START")));
        // Three seconds of silence is enough for the player to load.
        PlayerActivity a = play(wav(tmp.newFile("clip.wav"), 3)).get();
        a.imgPlay.performClick();
        a.imgFullScreen.performClick();
        // Events reach the log asynchronously, so this waits for the resize event, which comes
        // from the later click, before checking all three strings.
        idleUntil(() -> faLog().contains("event_name=Resize"));
        assertTrue(faLog().contains("name=Player_button_click"));
        assertTrue(faLog().contains("event_name=Play and pause"));
        assertTrue(faLog().contains("event_name=Resize"));
    }

    /**
     * Returns every "FA" message so far, one per line, or an empty string when nothing was logged.
     */
    private static String faLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
