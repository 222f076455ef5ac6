/*
 * Stand-in for MaterialProgressBar's IndeterminateHorizontalProgressDrawable (me.zhanghai.android.materialprogressbar, not served),
 * which material-dialogs' progress dialogs create: a plain drawable in the tint they set.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

public class IndeterminateHorizontalProgressDrawable extends ColorDrawable {
    public IndeterminateHorizontalProgressDrawable(Context context) {
    }
}
