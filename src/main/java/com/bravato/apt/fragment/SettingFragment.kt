/*
 * Builds a settings screen that loads stored preferences into its controls and writes changes back
 * through PreferenceHelper. onCreateView inflates the layout, and onViewCreated then runs
 * setupSettings. setupSettings fills the two double-tap checkboxes and wires the click handlers.
 * On non-tablets it also shows a seek-time row, labelled from the stored "seek_time" index into
 * the double_tap_to_seek array. Tapping a double-tap row flips its checkbox and saves the new
 * state. The seek row opens a single-choice dialog whose selection saves the index and relabels
 * the row, and the closed-caption row starts SubtitleSettingsActivity.
 */
package com.bravato.apt.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.ui.SubtitleSettingsActivity
import kotlinx.coroutines.runBlocking
import prefs.PreferenceHelper

class SettingFragment : Fragment() {
    /**
     * Holds the most recently created seek-time dialog; each call to showSeekTimeDialog replaces
     * it.
     */
    var dialogDoubleTap: AlertDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // runBlocking runs setupSettings on the calling main thread and waits for it to return;
        // setupSettings has no suspending calls.
        runBlocking {
            setupSettings()
        }
    }

    fun isLayoutFocused(): Boolean {
        return requireView().findViewById<LinearLayout>(R.id.llSettingClosedCaption).isFocused
    }

    fun requestLayoutFocus() {
        view?.findViewById<LinearLayout>(R.id.llSettingClosedCaption)?.requestFocus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    private fun setupSettings() {
        // Setup closed caption settings layout
        requireView().findViewById<LinearLayout>(R.id.llSettingClosedCaption).setOnClickListener { view ->
            openSubtitleSettings(view)
        }

        // Setup double tap seek checkbox
        val isDoubleTapSeekEnabled = PreferenceHelper.get(context, "double_tap_seek_enable", true) as Boolean
        // The preference defaults to true, so the box shows checked until it is first turned off.
        // The as Boolean cast throws if a non-Boolean value is stored under the key.
        requireView().findViewById<CheckBox>(R.id.cbDoubleTapSeek).isChecked = isDoubleTapSeekEnabled

        // Setup double tap pause checkbox
        val isDoubleTapPauseEnabled = PreferenceHelper.get(getContext(), "double_tap_pause_enable", true) as Boolean
        requireView().findViewById<CheckBox>(R.id.cbDoubleTapPause).isChecked = isDoubleTapPauseEnabled

        // Setup layouts for double tap settings
        requireView().findViewById<FrameLayout>(R.id.llPlayPauseViaDoubleTap).setOnClickListener { view ->
            toggleDoubleTapPause(view)
        }
        requireView().findViewById<FrameLayout>(R.id.llSeekViaDoubleTap).setOnClickListener { view ->
            toggleDoubleTapSeek(view)
        }

        // Setup seek time settings
        val isTablet = context?.let { AppUtils.isTablet(it) }
        // isTablet is null only when the fragment has no context. In that case neither branch
        // runs, and the rows keep the visibility set by the layout.
        if (isTablet != null) {
            if (!isTablet) {
                requireView().findViewById<FrameLayout>(R.id.llPlayPauseViaDoubleTap).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.llSeekViaDoubleTap).visibility = View.VISIBLE
                // The default index 1 picks the second array entry. For example, a stored 0 shows
                // the first entry followed by " seconds". An index beyond the array throws.
                val seekTimeIndex = PreferenceHelper.get(getContext(), "seek_time", 1) as Int
                val seekTimeOptions = resources.getStringArray(R.array.double_tap_to_seek)
                requireView().findViewById<TextView>(R.id.tvSetting).text = seekTimeOptions[seekTimeIndex] + " seconds"
                requireView().findViewById<LinearLayout>(R.id.llSettingSeek).setOnClickListener { view ->
                    onSeekTimeClick(view)
                }
            } else {
                // Hide double tap settings
                requireView().findViewById<FrameLayout>(R.id.llPlayPauseViaDoubleTap).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.llSeekViaDoubleTap).visibility = View.GONE
                // On tablets the seek-time row is hidden and never gets a click listener.
                requireView().findViewById<LinearLayout>(R.id.llSettingSeek).visibility = View.GONE
            }
        }
    }

    private fun openSubtitleSettings(view: View) {
        val intent = Intent(context, SubtitleSettingsActivity::class.java)
        startActivity(intent)
    }

    private fun toggleDoubleTapPause(view: View) {
        val cbDoubleTapPause = requireView().findViewById<CheckBox>(R.id.cbDoubleTapPause)
        // Flips the box first and then saves its new checked state, so the stored value matches
        // what the user now sees.
        cbDoubleTapPause.isChecked = !requireView().findViewById<CheckBox>(R.id.cbDoubleTapPause).isChecked
        PreferenceHelper.put(context, "double_tap_pause_enable", requireView().findViewById<CheckBox>(R.id.cbDoubleTapPause).isChecked)
    }

    private fun toggleDoubleTapSeek(view: View) {
        val cbDoubleTapSeek = requireView().findViewById<CheckBox>(R.id.cbDoubleTapSeek)
        cbDoubleTapSeek.isChecked = !requireView().findViewById<CheckBox>(R.id.cbDoubleTapSeek).isChecked
        PreferenceHelper.put(context, "double_tap_seek_enable", requireView().findViewById<CheckBox>(R.id.cbDoubleTapSeek).isChecked)
    }

    private fun onSeekTimeClick(view: View) {
        showSeekTimeDialog()
    }

    private fun showSeekTimeDialog() {
        // The stored index preselects the current choice in the dialog.
        val selectedIndex = PreferenceHelper.get(getContext(), "seek_time", 1) as Int
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(getActivity(), R.style.Dialog_Dark)
        } else {
            AlertDialog.Builder(getActivity(), R.style.Dialog_Dark)
        }
        builder.setTitle("Time double tap to seek")
        val seekTimeOptions = resources.getStringArray(R.array.double_tap_to_seek)
        builder.setSingleChoiceItems(seekTimeOptions, selectedIndex) { dialog, which ->
            onSeekTimeSelected(seekTimeOptions, dialog, which)
        }
        // The button labelled Cancel only dismisses the dialog. A choice is saved the moment an
        // item is tapped, not on confirmation.
        builder.setPositiveButton("Cancel") { dialog, which ->
            onCancelClick(dialog, which)
        }
        dialogDoubleTap = builder.create()
        dialogDoubleTap?.show()
        // The list is read after show(), once the dialog has built its views. Its selector is then
        // swapped for the search_focus drawable, drawn above the items.
        val listView = dialogDoubleTap?.listView
        if (listView != null) {
            listView.selector = resources.getDrawable(R.drawable.search_focus)
            listView.setDrawSelectorOnTop(true)
        }
    }

    private fun onSeekTimeSelected(seekTimeOptions: Array<String>, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // which is the tapped position in seekTimeOptions. It becomes the new seek_time index and
        // relabels the row at once; for example, tapping position 2 stores 2.
        PreferenceHelper.put(context, "seek_time", which)
        requireView().findViewById<TextView>(R.id.tvSetting).text = seekTimeOptions[which] + " seconds"
    }

    private fun onCancelClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
