/*
 * Stand-in for MaterialProgressBar's HorizontalProgressDrawable (me.zhanghai.android.materialprogressbar, not served),
 * which material-dialogs' progress dialogs create: a plain drawable in the tint they set.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

public class HorizontalProgressDrawable extends ColorDrawable {
    public HorizontalProgressDrawable(Context context) {
    }
}
