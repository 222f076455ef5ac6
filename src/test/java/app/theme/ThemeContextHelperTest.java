/*
 * Robolectric checks of ThemeContextHelper.createThemedContext. When the attributes name a
 * materialThemeOverlay, the context is wrapped in that overlay, and an already wrapped context is
 * reused. With no overlay, the context is returned unchanged.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeContextHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrapsTheContextInTheOverlayTheViewNames() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context themed = ThemeContextHelper.createThemedContext(context, attrs, 0, 0);
        assertTrue(themed instanceof ContextThemeWrapper);
        assertEquals(com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark,
                ((ContextThemeWrapper) themed).getThemeResId());
        TypedValue dark = new TypedValue();
        // isLightTheme resolving to 0 shows that the dark overlay's values take effect over the
        // application theme.
        assertTrue(themed.getTheme().resolveAttribute(com.google.android.material.R.attr.isLightTheme, dark, true));
        assertEquals(0, dark.data);

        // Asking again with the wrapped context reuses it instead of nesting another wrapper.
        assertSame(themed, ThemeContextHelper.createThemedContext(themed, attrs, 0, 0));
    }

    @Test
    public void withoutAnOverlayTheContextIsReturnedAsIs() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // assertSame requires the very same object, not merely an equal context.
        assertSame(context, ThemeContextHelper.createThemedContext(context, attrs, 0, 0));
    }
}
