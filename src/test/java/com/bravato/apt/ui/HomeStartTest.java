/*
 * Checks which home screen SplashActivity starts: the phone home for a 360x640 dp screen, and the
 * drawer home for sw600dp or for a 360x640 dp screen in TV mode.
 */
package com.bravato.apt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    /**
     * Sets the resource qualifiers, runs the splash through setup, requires it to be finishing,
     * and returns the class name of the activity it started.
     */
    private String homeFor(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensThePhoneHomeOnPhonesAndTheDrawerHomeOnTabletsAndTv() {
        assertEquals(MainActivityMobile.class.getName(), homeFor("w360dp-h640dp"));
        assertEquals(MainActivity.class.getName(), homeFor("sw600dp"));
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // TV mode is switched on after the phone and tablet checks, so the last call shows that TV
        // mode overrides the phone-sized screen.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals(MainActivity.class.getName(), homeFor("w360dp-h640dp"));
    }
}
