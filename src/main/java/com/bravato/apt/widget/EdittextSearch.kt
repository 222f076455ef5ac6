package com.bravato.apt.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text that reports Back while it has focus (the keyboard is open), before the window
 * handles the key.
 */
class EdittextSearch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {
    private var onBackPressed: (() -> Unit)? = null

    fun setOnBackPressedListener(listener: () -> Unit) {
        onBackPressed = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && hasFocus()) {
            onBackPressed?.invoke()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
