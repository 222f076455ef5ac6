/*
 * Builds the side drawer for the main screen and switches the visible section when a drawer item
 * is clicked. One shared click listener does three things in order: it checks permissions through
 * the hosting MainActivity, closes the drawer, and asks the activity to show the chosen section's
 * fragment under a fixed tag. When a section is chosen, its icon is marked activated and the other
 * four icons are cleared. The drawer's five items form a fixed focus order: main TV, folder, link,
 * library, settings. moveFocusForward and moveFocusBackward walk that order one step at a time,
 * and restoreFocus sends focus back to the first item.
 */
package com.bravato.apt.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.bravato.apt.R
import com.bravato.apt.ui.MainActivity

class DrawerFragment: Fragment() {
    /**
     * Assumes the host activity is a MainActivity; any other host makes the cast throw. If the
     * fragment is detached, activity is null and the click is ignored.
     */
    private val itemClickListener = View.OnClickListener { view ->
        activity?.let { activity ->
            (activity as MainActivity).apply {
                // Navigation needs the permissions; ask for them first (request code 101)
                if (!this.hasRequiredPermissions()) {
                    // Returning here leaves the drawer open and the current section unchanged, so
                    // the user has to click again once permissions are granted.
                    this.askForPermissions(101)
                    return@OnClickListener
                }
                this.closeDrawer()
                // The clicked view is compared with each item looked up in this fragment's own
                // layout. If the layout is gone, every lookup gives null and the click falls
                // through to the empty else branch.
                when (view) {
                    this@DrawerFragment.view?.findViewById<RelativeLayout>(R.id.item_settings) -> {
                        // Each branch sets all five icons, so exactly one is activated afterwards.
                        // For example, a settings click leaves only icon_settings activated.
                        requireView().findViewById<ImageView>(R.id.icon_settings).isActivated = true
                        requireView().findViewById<ImageView>(R.id.icon_main_tv).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_folder).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_link).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_library).isActivated = false
                        // A new fragment instance is created on every click, even if the same
                        // section is already showing.
                        this.showFragment(SettingFragment(), "settings")
                    }
                    this@DrawerFragment.view?.findViewById<RelativeLayout>(R.id.item_folder) -> {
                        requireView().findViewById<ImageView>(R.id.icon_main_tv).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_folder).isActivated = true
                        requireView().findViewById<ImageView>(R.id.icon_settings).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_link).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_library).isActivated = false
                        this.showFragment(FolderFragment(), "folder_tv")
                    }
                    this@DrawerFragment.view?.findViewById<RelativeLayout>(R.id.item_main_tv) -> {
                        requireView().findViewById<ImageView>(R.id.icon_main_tv).isActivated = true
                        requireView().findViewById<ImageView>(R.id.icon_folder).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_settings).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_link).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_library).isActivated = false
                        this.showFragment(MainTvFragment(), "main_tv")
                    }
                    this@DrawerFragment.view?.findViewById<RelativeLayout>(R.id.item_link) -> {
                        requireView().findViewById<ImageView>(R.id.icon_main_tv).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_library).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_folder).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_settings).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_link).isActivated = true
                        this.showFragment(LinkFragment(), "link")
                    }
                    this@DrawerFragment.view?.findViewById<RelativeLayout>(R.id.item_library) -> {
                        requireView().findViewById<ImageView>(R.id.icon_main_tv).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_library).isActivated = true
                        requireView().findViewById<ImageView>(R.id.icon_folder).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_settings).isActivated = false
                        requireView().findViewById<ImageView>(R.id.icon_link).isActivated = false
                        this.showFragment(LibraryFragment(), "library_tv")
                    }
                    else -> {
                    }
                }

            }

        }
    }

    /**
     * Moves focus to the next item in the order main TV, folder, link, library, settings.
     * requireView throws if the view has not been created yet.
     */
    fun moveFocusForward(): Boolean =
        if (requireView().findViewById<RelativeLayout>(R.id.item_main_tv).isFocused) {
            requireView().findViewById<RelativeLayout>(R.id.item_folder).requestFocus()
            true
        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.item_folder).isFocused) {
            requireView().findViewById<RelativeLayout>(R.id.item_link).requestFocus()
            true
        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.item_link).isFocused) {
            requireView().findViewById<RelativeLayout>(R.id.item_library).requestFocus()
            true
        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.item_library).isFocused) {
                requireView().findViewById<RelativeLayout>(R.id.item_settings).requestFocus()
            }
            // Reached when library or settings is focused, or when no item is. From library, focus
            // moves to settings; in the other cases nothing moves. The result is still true, so
            // the method returns true in every case.
            true
        }
        }
        }

    /**
     * Moves focus one step back through settings, library, link, folder, main TV, the reverse of
     * moveFocusForward.
     */
    fun moveFocusBackward(): Boolean =
        if (requireView().findViewById<RelativeLayout>(R.id.item_settings).isFocused) {
            requireView().findViewById<RelativeLayout>(R.id.item_library).requestFocus()
            true
        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.item_library).isFocused) {
            requireView().findViewById<RelativeLayout>(R.id.item_link).requestFocus()
            true
        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.item_link).isFocused) {
            requireView().findViewById<RelativeLayout>(R.id.item_folder).requestFocus()
            true
        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.item_folder).isFocused) {
            requireView().findViewById<RelativeLayout>(R.id.item_main_tv).requestFocus()
        }
            // Reached when folder, main TV or no item is focused. Only folder moves, to main TV,
            // and the result is true in every case.
            true
        }
        }
        }

    /**
     * Before the view exists or after it is destroyed, the safe-call chain yields null. Null is
     * not equal to false, so no focus request is made.
     */
    fun restoreFocus() {
        if (view?.findViewById<RelativeLayout>(R.id.item_main_tv)?.isFocused == false)
            view?.findViewById<RelativeLayout>(R.id.item_main_tv)?.requestFocus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_drawer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks main TV as the active section at startup, matching the state a main TV click would
        // set.
        requireView().findViewById<ImageView>(R.id.icon_main_tv).isActivated = true
        requireView().findViewById<ImageView>(R.id.icon_folder).isActivated = false
        requireView().findViewById<ImageView>(R.id.icon_settings).isActivated = false
        requireView().findViewById<ImageView>(R.id.icon_link).isActivated = false
        requireView().findViewById<ImageView>(R.id.icon_library).isActivated = false
        // All five items share one listener, which tells them apart by view identity in its when
        // block.
        requireView().findViewById<RelativeLayout>(R.id.item_link)?.setOnClickListener(itemClickListener)
        requireView().findViewById<RelativeLayout>(R.id.item_settings)?.setOnClickListener(itemClickListener)
        requireView().findViewById<RelativeLayout>(R.id.item_main_tv)?.setOnClickListener(itemClickListener)
        requireView().findViewById<RelativeLayout>(R.id.item_folder)?.setOnClickListener(itemClickListener)
        requireView().findViewById<RelativeLayout>(R.id.item_library)?.setOnClickListener(itemClickListener)
    }
}
