/*
 * Stand-in for MaterialProgressBar's IndeterminateCircularProgressDrawable (me.zhanghai.android.materialprogressbar, not served),
 * which material-dialogs' progress dialogs create: a plain drawable in the tint they set.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

public class IndeterminateCircularProgressDrawable extends ColorDrawable {
    public IndeterminateCircularProgressDrawable(Context context) {
    }
}
