/*
 * Checks PreferenceHelper for boolean, int, float and string values. An unset key gives the
 * default passed in, a stored value comes back with its type, and a null context gives the
 * default.
 */
package prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    @Test
    public void keepsEachTypeAndGivesTheDefaultWhenUnset() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so each call returns its default.
        assertEquals(true, PreferenceHelper.Companion.get(context, "key_lock", true));
        assertEquals(23, PreferenceHelper.Companion.get(context, "language_subtitle_index_save", 23));
        PreferenceHelper.Companion.put(context, "key_lock", false);
        PreferenceHelper.Companion.put(context, "seek_time", 3);
        PreferenceHelper.Companion.put(context, "brightness_data", 0.5f);
        PreferenceHelper.Companion.put(context, "resize_mode", "fit");
        assertEquals(false, PreferenceHelper.Companion.get(context, "key_lock", true));
        assertEquals(3, PreferenceHelper.Companion.get(context, "seek_time", 1));
        assertEquals(0.5f, PreferenceHelper.Companion.get(context, "brightness_data", 1f));
        assertEquals("fit", PreferenceHelper.Companion.get(context, "resize_mode", "zoom"));
        // seek_time holds 3 by now, yet a null context returns the default 7.
        assertEquals(7, PreferenceHelper.Companion.get(null, "seek_time", 7));
    }
}
