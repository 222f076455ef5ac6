/*
 * Shows a single link that asks the hosting activity to open the manual when clicked. onCreateView
 * inflates the layout, and onViewCreated then attaches the click listener to the link.
 * requestLinkFocus and isLinkFocused let the host move focus to the link and check whether it has
 * it.
 */
package com.bravato.apt.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bravato.apt.R
import com.bravato.apt.ui.MainActivity
import com.bravato.apt.ui.MainActivityMobile

class LinkFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set click listener to handle link click
        requireView().findViewById<TextView>(R.id.tvManual).setOnClickListener {
                handleLinkClick(it)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.fragment_link, container, false)
    }

    // Function to request focus on the link
    fun requestLinkFocus() {
        view?.findViewById<TextView>(R.id.tvManual)?.requestFocus()
    }

    // Function to check if the link is focused
    fun isLinkFocused(): Boolean {
        // requireView throws IllegalStateException before the view exists or after it is
        // destroyed, whereas requestLinkFocus does nothing in that case.
        return requireView().findViewById<TextView>(R.id.tvManual).isFocused
    }
    private fun handleLinkClick(view: View) {
        val currentActivity = activity
        // Nothing happens when the fragment is detached, when the host is finishing, or when the
        // host is neither of the two activity types.
        if (currentActivity != null && !currentActivity.isFinishing) {
            if (currentActivity is MainActivityMobile) {
                currentActivity.showManual()
            } else if (currentActivity is MainActivity) {
                currentActivity.showManual()
            }
        }
    }
}
