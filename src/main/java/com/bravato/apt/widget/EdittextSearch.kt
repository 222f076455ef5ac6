/*
 * Gives an AppCompat text field an optional callback for Back, which is caught before the keyboard
 * (IME) handles the key.
 */
package com.bravato.apt.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/** A text field that tells its listener when Back is pressed while it has the keyboard. */
class EdittextSearch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var onBackPressedListener: (() -> Unit)? = null

    fun setOnBackPressedListener(listener: () -> Unit) {
        onBackPressedListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up fires it, so one press calls the listener once. Passing the event on to
        // super still lets the keyboard close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBackPressedListener?.invoke()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
