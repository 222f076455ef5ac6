/*
 * Shows a settings screen with two double-tap checkboxes and a seek-time choice, each stored
 * through PreferenceHelper under "double_tap_seek_enable", "double_tap_pause_enable" and
 * "seek_time". onCreate loads the stored values into the views, with defaults true, true and index
 * 1, and wires the click listeners. Each handler writes its change back at once, so the screen has
 * no separate save step. The seek time is kept as an index into the double_tap_to_seek string
 * array, and the label is rebuilt from that array whenever it changes.
 */
package com.bravato.apt.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bravato.apt.R
import prefs.PreferenceHelper

class SettingActivity : AppCompatActivity() {

    /**
     * Kept so the list view can be styled after the dialog is shown; it is replaced each time the
     * dialog opens.
     */
    var dialogDoubleTap: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finishActivity() }
        findViewById<LinearLayout>(R.id.llSubtitleSettings).setOnClickListener { openSubtitleSettings() }
        // The cast assumes a Boolean is stored under this key; any other stored type makes `as`
        // throw ClassCastException.
        val seekEnable =
            PreferenceHelper.get(applicationContext, "double_tap_seek_enable", true) as Boolean
        findViewById<CheckBox>(R.id.cbDoubleTapSeek).isChecked = seekEnable
        val pauseEnable =
            PreferenceHelper.get(applicationContext, "double_tap_pause_enable", true) as Boolean
        findViewById<CheckBox>(R.id.cbDoubleTapPause).isChecked = pauseEnable
        // Tapping the surrounding frame, not only the box, toggles the setting.
        findViewById<FrameLayout>(R.id.flDoubleTapPause).setOnClickListener { toggleDoubleTapPause() }
        findViewById<FrameLayout>(R.id.flDoubleTapSeek).setOnClickListener { toggleDoubleTapSeek() }
        val seekTime = PreferenceHelper.get(applicationContext, "seek_time", 1) as Int
        val seekTimeOptions = resources.getStringArray(R.array.double_tap_to_seek)
        // Example: with the default index 1 the label shows the array's second entry followed by "
        // seconds"; an index outside the array throws.
        findViewById<TextView>(R.id.tvSeekTime).text = "${seekTimeOptions[seekTime]} seconds"
        findViewById<LinearLayout>(R.id.llSeekTime).setOnClickListener { onSeekTimeClicked() }
    }

    private fun openSubtitleSettings() {
        startActivity(Intent(this, SubtitleSettingsActivity::class.java))
    }


    /**
     * The checkbox is flipped first and its new state is read back and stored, so view and
     * preference agree; a checked box becomes unchecked and false is written.
     */
    private fun toggleDoubleTapPause() {
        findViewById<CheckBox>(R.id.cbDoubleTapPause).isChecked =
            !findViewById<CheckBox>(R.id.cbDoubleTapPause).isChecked
        PreferenceHelper.put(
            applicationContext,
            "double_tap_pause_enable",
            findViewById<CheckBox>(R.id.cbDoubleTapPause).isChecked
        )
    }

    private fun toggleDoubleTapSeek() {
        findViewById<CheckBox>(R.id.cbDoubleTapSeek).isChecked =
            !findViewById<CheckBox>(R.id.cbDoubleTapSeek).isChecked
        PreferenceHelper.put(
            applicationContext,
            "double_tap_seek_enable", findViewById<CheckBox>(R.id.cbDoubleTapSeek).isChecked
        )
    }

    private fun finishActivity() {
        finish()
    }


    private fun onSeekTimeClicked() {
        showSeekTimeDialog()
    }


    private fun showSeekTimeDialog() {
        // Preselecting the stored index shows the current choice as checked.
        val selectedPosition = PreferenceHelper.get(applicationContext, "seek_time", 1) as Int
        var builder: AlertDialog.Builder? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(this, R.style.Dialog_Dark)
        } else {
            builder = AlertDialog.Builder(this, R.style.Dialog_Dark)
        }
        builder.setTitle("Time double tap to seek")
        val seekTimeOptions = resources.getStringArray(R.array.double_tap_to_seek)
        // A tap on an item saves it and closes the dialog at once, with no confirm step.
        builder.setSingleChoiceItems(
            seekTimeOptions, selectedPosition
        ) { dialog, which -> onSeekTimeSelected(seekTimeOptions, dialog, which) }
        // This button is labelled Cancel and only dismisses, leaving the stored value unchanged.
        builder.setPositiveButton(
            "Cancel"
        ) { dialog, which -> onCancelClicked(dialog, which) }
        dialogDoubleTap = builder.create()
        if (null != dialogDoubleTap) {
            dialogDoubleTap?.show()
        }
        if (null != dialogDoubleTap) {
            val listView: ListView? = dialogDoubleTap!!.listView
            if (null != listView) {
                // The search_focus drawable, drawn above the items, replaces the list's default
                // highlight.
                listView.setSelector(resources.getDrawable(R.drawable.search_focus))
                listView.setDrawSelectorOnTop(true)
            }
        }
    }

    private fun onSeekTimeSelected(seekTimeOptions: Array<String>, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // which is the index of the tapped item, saved as-is so onCreate and the dialog can read
        // it back as an index.
        PreferenceHelper.put(applicationContext, "seek_time", which)
        findViewById<TextView>(R.id.tvSeekTime).text = "${seekTimeOptions[which]} seconds"
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
