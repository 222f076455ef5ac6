package com.afollestad.materialdialogs.simplelist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.StringRes;

/**
 * A list item that reads every value from its builder, which it keeps rather than copies, so
 * setters called on that builder after d() also change items already built.
 */
public class b_2 {

    private final b_3 a;

    private b_2(b_3 builder) {
        this.a = builder;
    }

    @Override
    public String toString() {
        if (b() != null)
            return b().toString();
        // Fallback so toString() never returns null when no content was set.
        return "(no content)";
    }

    /**
     * Gets the content or title of this {@link b_2}.
     */
    public CharSequence b() {
        return a.c;
    }

    /**
     * Gets the icon that will be shown next to the content of this {@link b_2}.
     */
    public Drawable c() {
        return a.b;
    }

    /**
     * Gets the icon padding of this {@link b_2}.
     */
    public int d() {
        return a.e;
    }

    /**
     * Gets the color of the icon background for this {@link b_2}.
     */
    @ColorInt
    public int a() {
        return a.f;
    }

    /**
     * Gets the ID associated with this {@link b_2}.
     */
    public long e() {
        return a.d;
    }

    /**
     * Gets the tag of this {@link b_2}.
     *
     * @see b_3#m(Object)
     */
    @Nullable
    public Object f() {
        return a.g;
    }

    public static class b_3 {

        protected CharSequence c;
        protected Drawable b;
        int e;
        int f;
        protected long d;
        Object g;
        private final Context a;

        public b_3(Context context) {
            this.a = context;
            // Icon background defaults to light grey until a(), b() or c() is called; padding, id,
            // content, icon and tag start as 0 or null.
            this.f = Color.parseColor("#BCBCBC");
        }


        /**
         * Sets the padding of the icon in DP.
         *
         * @param dp the padding.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 j(@IntRange(from = 0, to = Integer.MAX_VALUE) int dp) {
            // Converts dp to pixels with the display density and truncates; for example 5 dp at
            // density 1.5 gives 7.5 and stores 7.
            this.e = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, a.getResources().getDisplayMetrics());
            return this;
        }

        /**
         * Sets the color of the icon background for this {@link b_2}.
         *
         * @param color the background color.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 a(@ColorInt int color) {
            this.f = color;
            return this;
        }

        /**
         * Sets the color of the icon background for this {@link b_2}, while color is resolved
         * from a given THEME attribute.
         *
         * @param colorAttr The desired attribute to be resolved.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 b(@AttrRes int colorAttr) {
            // Resolves colorAttr against the builder's context and then behaves like a(int).
            return a(com.afollestad.materialdialogs.util.DialogUtils.resolveColor(a, colorAttr));
        }

        /**
         * Sets the color of the icon background for this {@link b_2}, while color is resolved
         * from a color resource.
         *
         * @param colorRes The desired color resource to be resolved.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 c(@ColorRes int colorRes) {
            return a(com.afollestad.materialdialogs.util.DialogUtils.getColor(a, colorRes));
        }

        /**
         * Creates a new {@link b_2} object with the current parameters.
         *
         * @return a new {@link b_2}.
         */
        public b_2 d() {
            return new b_2(this);
        }

        /**
         * Sets the content or title of this {@link b_2}.
         *
         * @param contentRes the resource for the content.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 e(@StringRes int contentRes) {
            // The string is looked up once here, so it does not follow a later configuration
            // change.
            return f(a.getString(contentRes));
        }

        /**
         * Sets the content or title of this {@link b_2}.
         *
         * @param content the content for the designated text field.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 f(CharSequence content) {
            this.c = content;
            return this;
        }

        /**
         * Sets the icon for this {@link b_2}.
         *
         * @param iconRes the resource for the icon.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 g(@DrawableRes int iconRes) {
            // The drawable is loaded with the builder's context, so it follows that context's
            // theme.
            return h(ContextCompat.getDrawable(a, iconRes));
        }

        /**
         * Sets the icon for this {@link b_2}.
         *
         * @param icon the icon to show next to the content.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 h(Drawable icon) {
            this.b = icon;
            return this;
        }

        /**
         * Sets the padding of the icon.
         *
         * @param padding the padding.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 i(@IntRange(from = 0, to = Integer.MAX_VALUE) int padding) {
            // Takes pixels as given, unlike j(), which converts from dp.
            this.e = padding;
            return this;
        }

        /**
         * Sets the padding of the icon.
         *
         * @param paddingRes the padding resource.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 k(@DimenRes int paddingRes) {
            // The dimension is turned into whole pixels before being stored through i().
            return i(a.getResources().getDimensionPixelSize(paddingRes));
        }

        /**
         * Sets an ID for this {@link b_2}.
         *
         * @param itemId the ID of the list item.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 l(long itemId) {
            this.d = itemId;
            return this;
        }

        /**
         * Sets a tag object for this {@link b_2}, that can be accessed later via
         * {@link b_2#f()} during item selection from {@link a_2.a_3}.
         *
         * @param tag object to set as the tag.
         * @return The Builder instance so you can chain calls to it.
         */
        public b_3 m(@Nullable Object tag) {
            this.g = tag;
            return this;
        }
    }
}
