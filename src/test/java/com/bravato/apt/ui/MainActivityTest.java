/*
 * Drives MainActivity, the drawer home, through drawer clicks and D-pad keys. The start method
 * builds it with or without video access. The open method clicks a drawer item, idles the main
 * looper once and returns whatever fragment fills contentContainer. A start without access must
 * leave the section unchanged and request the permission. The settings test ends by rebuilding at
 * sw600dp to check the tablet layout.
 */
package com.bravato.apt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bravato.apt.R;
import com.bravato.apt.fragment.FolderFragment;
import com.bravato.apt.fragment.LibraryFragment;
import com.bravato.apt.fragment.LinkFragment;
import com.bravato.apt.fragment.MainTvFragment;
import com.bravato.apt.fragment.SettingFragment;
import com.bravato.apt.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import prefs.PreferenceHelper;

/** The tablet and TV home: a drawer of sections, storage permission first, D-pad focus. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity home;

    private MainActivity start(boolean permitted) {
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return home;
    }

    private Fragment open(int itemId) {
        home.findViewById(itemId).performClick();
        Screens.waitFor(() -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) home.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void drawerEntriesOpenTheirSections() {
        start(true);
        // The first section is MainTvFragment. Each drawer icon is activated only while its
        // section is shown.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof MainTvFragment);
        assertTrue(open(R.id.item_folder) instanceof FolderFragment);
        assertTrue(home.findViewById(R.id.icon_folder).isActivated());
        assertFalse(home.findViewById(R.id.icon_main_tv).isActivated());
        assertTrue(open(R.id.item_link) instanceof LinkFragment);
        assertTrue(open(R.id.item_library) instanceof LibraryFragment);
        assertTrue(open(R.id.item_main_tv) instanceof MainTvFragment);
        assertTrue(open(R.id.item_settings) instanceof SettingFragment);
    }

    @Test
    public void withoutStorageAccessAClickAsksForItAndChangesNothing() {
        start(false);
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Without access, the folder click keeps the same fragment, requests READ_MEDIA_VIDEO with
        // code 101, leaves Main TV activated and keeps the drawer open.
        assertEquals(before, open(R.id.item_folder));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, request.requestedPermissions[0]);
        assertTrue(home.findViewById(R.id.icon_main_tv).isActivated());
        assertTrue(drawerOpen());
    }

    private boolean press(int keyCode) {
        // Sends only a key-down and returns whether the activity handled it.
        return home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void dpadMovesThroughTheDrawerAndBetweenDrawerAndSection() {
        start(true);
        // Focus starts on Main TV. Two downs pass Folder and reach Link, and one up comes back to
        // Folder.
        assertTrue(home.findViewById(R.id.item_main_tv).isFocused());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.item_link).isFocused());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(home.findViewById(R.id.item_folder).isFocused());

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right closes the drawer. Left reopens it with focus on Main TV, not on Folder, where it
        // was before.
        Screens.waitFor(() -> !drawerOpen());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        Screens.waitFor(this::drawerOpen);
        assertTrue(home.findViewById(R.id.item_main_tv).isFocused());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The center key is sent as a down and up pair. The test then waits for LinkFragment and
        // expects the drawer closed.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Screens.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof LinkFragment);
        assertFalse(drawerOpen());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // From the drawer, right moves focus into the section's manual link, and left from there
        // opens the drawer again.
        assertTrue(home.findViewById(R.id.tvManual).isFocused());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(drawerOpen());
    }

    @Test
    public void settingsSectionKeepsTheDoubleTapChoicesOnPhonesAndHidesThemOnTablets() {
        start(true);
        View settings = open(R.id.item_settings).requireView();
        settings.findViewById(R.id.llSeekViaDoubleTap).performClick();
        // The double-tap seek option starts checked. One click unchecks the box and stores false
        // under double_tap_seek_enable, whose default is true.
        assertFalse(((CheckBox) settings.findViewById(R.id.cbDoubleTapSeek)).isChecked());
        assertEquals(false, PreferenceHelper.Companion.get(home, "double_tap_seek_enable", true));
        settings.findViewById(R.id.llSettingClosedCaption).performClick();
        assertEquals(SubtitleSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RuntimeEnvironment.setQualifiers("sw600dp");
        start(true);
        // Rebuilt at sw600dp, the settings section hides the seek row.
        assertEquals(View.GONE, open(R.id.item_settings).requireView().findViewById(R.id.llSettingSeek).getVisibility());
    }
}
