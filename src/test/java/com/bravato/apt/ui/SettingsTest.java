/*
 * Checks that SettingActivity and SubtitleSettingsActivity store each choice through
 * PreferenceHelper and show it again when built anew. Each test checks a default, changes rows by
 * clicking them and picking from their dialogs, then reads the stored values under their keys. It
 * then builds a fresh activity to see the values restored. The helpers text, checked and pick read
 * views of, or drive a list dialog on, whichever activity they are given.
 */
package com.bravato.apt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravato.apt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** The settings screens keep what is chosen, under the keys and types PlayerActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application context the activities also use, so get() reads the same storage they write;
     * Robolectric gives each test a fresh application, so each test starts from the defaults.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void phoneSettingsKeepTheDoubleTapTogglesAndTheSeekStep() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Defaults: double-tap seek on, and a 10 second step.
        assertTrue(checked(settings, R.id.cbDoubleTapSeek));
        assertEquals("10 seconds", text(settings, R.id.tvSeekTime));
        // Clicking a row's frame toggles its checkbox, so both double-tap settings become false.
        settings.findViewById(R.id.flDoubleTapSeek).performClick();
        settings.findViewById(R.id.flDoubleTapPause).performClick();
        settings.findViewById(R.id.llSeekTime).performClick();
        // Item 3 is stored as seek_time 3 and shown as "20 seconds", so the key holds the dialog
        // index rather than the seconds.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        // Each default given to get() differs from the expected value, so a missing key fails the
        // assert instead of passing by default.
        assertEquals(false, PreferenceHelper.Companion.get(context, "double_tap_seek_enable", true));
        assertEquals(false, PreferenceHelper.Companion.get(context, "double_tap_pause_enable", true));
        assertEquals(3, PreferenceHelper.Companion.get(context, "seek_time", 1));
        // A new activity has only the stored values to go on, which proves they are read back.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(checked(settings, R.id.cbDoubleTapSeek));
        assertFalse(checked(settings, R.id.cbDoubleTapPause));
        assertEquals("20 seconds", text(settings, R.id.tvSeekTime));

        settings.findViewById(R.id.llSubtitleSettings).performClick();
        assertEquals(SubtitleSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks a row to open its list dialog, then clicks one item; no view is passed, and the
     * position doubles as the item id.
     */
    private static void pick(Activity activity, int rowId, int position) {
        activity.findViewById(rowId).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, position, position);
    }

    @Test
    public void subtitleSettingsKeepSizeColoursOpacityAndStyle() {
        SubtitleSettingsActivity subtitles = Robolectric.buildActivity(SubtitleSettingsActivity.class).setup().get();
        // The default size shows "19"; after item 4 is picked, the size shows "12", while
        // index_subtitle_size stores 4.
        assertEquals("19", text(subtitles, R.id.tvSubtitleSize));
        pick(subtitles, R.id.llSubtitleSize, 4);
        pick(subtitles, R.id.llTextColor, 1);
        pick(subtitles, R.id.llBackgroundColor, 2);
        pick(subtitles, R.id.llTextStyle, 1);
        ((SeekBar) subtitles.findViewById(R.id.sbTextAlpha)).setProgress(80);
        ((SeekBar) subtitles.findViewById(R.id.sbBackgroundAlpha)).setProgress(25);

        // Defaults differ from the expected values again, and the alpha bars store progress over
        // 100: 80 becomes 0.8f and 25 becomes 0.25f.
        assertEquals(4, PreferenceHelper.Companion.get(context, "index_subtitle_size", 11));
        assertEquals(1, PreferenceHelper.Companion.get(context, "index_color_subtitle", 0));
        assertEquals(2, PreferenceHelper.Companion.get(context, "index_color_subtitle_background", 0));
        assertEquals(1, PreferenceHelper.Companion.get(context, "config_text_style", 0));
        assertEquals(0.8f, PreferenceHelper.Companion.get(context, "percent_alpha_text_sub", 1f));
        assertEquals(0.25f, PreferenceHelper.Companion.get(context, "percent_alpha_sub_background", 0.5f));

        subtitles = Robolectric.buildActivity(SubtitleSettingsActivity.class).setup().get();
        assertEquals("12", text(subtitles, R.id.tvSubtitleSize));
        // Colour index 1 is shown as "#FFFF00", and style index 1 as "Bold".
        assertEquals("#FFFF00", text(subtitles, R.id.tvTextColor));
        assertEquals("Bold", text(subtitles, R.id.tvTextStyle));
        assertEquals(80, ((SeekBar) subtitles.findViewById(R.id.sbTextAlpha)).getProgress());
    }
}
