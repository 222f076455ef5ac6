/*
 * Builds a context for a view that carries the Material theme overlay given by its attributes or
 * default style. The given context is reused when there is no overlay or it already wraps that
 * overlay. Otherwise a new wrapper is created, and any theme set directly on the view is applied
 * over the overlay so the view's own theme keeps precedence.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;

public class ThemeContextHelper {
    /**
     * Index 0 is the platform theme attribute and index 1 the app-namespace one. resolveThemeResId
     * prefers index 0 when both are set.
     */
    private static final int[] THEME_ATTRS = {android.R.attr.theme, com.google.android.material.R.attr.theme};
    private static final int[] STYLE_ATTRS = {com.google.android.material.R.attr.materialThemeOverlay};

    @StyleRes
    private static int resolveThemeResId(@NonNull Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int themeId = ta.getResourceId(0, 0);
        int appThemeId = ta.getResourceId(1, 0);
        ta.recycle();
        return themeId != 0 ? themeId : appThemeId;
    }

    @StyleRes
    private static int resolveStyleResId(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // The overlay is looked up in attrs, then in the default style attribute, then in the
        // default style resource.
        TypedArray resolved = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int styleId = resolved.getResourceId(0, 0);
        resolved.recycle();
        return styleId;
    }

    @NonNull
    public static Context createThemedContext(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        boolean useAlreadyApplied = true;
        int themeResId = resolveStyleResId(context, attrs, defStyleAttr, defStyleRes);
        // A context only counts as already themed if it is a ContextThemeWrapper whose theme id
        // equals the resolved overlay.
        if (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != themeResId) {
            useAlreadyApplied = false;
        }
        if (themeResId == 0 || useAlreadyApplied) {
            return context;
        }
        Context newContext = new ContextThemeWrapper(context, themeResId);
        int appResId = resolveThemeResId(context, attrs);
        if (appResId == 0) {
            return newContext;
        }
        // force=true lets values from the view's own theme override the same values from the
        // overlay.
        newContext.getTheme().applyStyle(appResId, true);
        return newContext;
    }

    private ThemeContextHelper() {
    }
}
