/*
 * Checks that AllCapsTransformationMethod upper-cases text in the locale current when it was
 * built, and passes null through.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AllCapsTransformationMethodTest {
    @Test
    @Config(qualifiers = "tr")
    public void upperCasesInTheConstructorsLocale() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        AllCapsTransformationMethod method = new AllCapsTransformationMethod(context);
        // In the Turkish locale (tr), a lowercase i upper-cases to a dotted İ, not I. This shows
        // that the tr locale is the one applied.
        assertEquals("İNFO", method.getTransformation("info", view).toString());
        assertNull(method.getTransformation(null, view));
    }
}
