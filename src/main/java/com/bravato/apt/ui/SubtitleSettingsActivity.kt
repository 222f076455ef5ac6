/*
 * Builds a subtitle settings screen from four tap-to-pick rows and two sliders, each tied to one
 * preference key read and written through PreferenceHelper. onCreate passes each row's key, string
 * array and default to choice, and each slider's key and default to opacity. A pick stores the new
 * array index, and a slider move stores its progress divided by 100 as a Float. Every change is
 * written at once, so there is nothing to save on leaving.
 */
package com.bravato.apt.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import prefs.PreferenceHelper

/**
 * The subtitle look PlayerActivity applies: size, text and background colours (indexes into
 * subtitle_size, color_code and subtitle_background), their opacities (0 to 1) and the text style.
 */
class SubtitleSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subtitle_settings)
        // The back arrow only closes the screen, because every choice has already been stored.
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        // PlayerActivity's default size index: 11 on phones, 18 on TV.
        val sizeDefault = if (AppUtils.isTv(this)) 18 else 11
        // The default must be a valid index into subtitle_size, since choice indexes the array
        // with it before anything has been stored.
        choice(R.id.llSubtitleSize, R.id.tvSubtitleSize, "Text size", R.array.subtitle_size, "index_subtitle_size", sizeDefault)
        choice(R.id.llTextColor, R.id.tvTextColor, "Text colour", R.array.color_code, "index_color_subtitle", 0)
        choice(R.id.llBackgroundColor, R.id.tvBackgroundColor, "Background colour", R.array.subtitle_background, "index_color_subtitle_background", 0)
        // The text style is kept the same way, as an index into subtitle_text_style.
        choice(R.id.llTextStyle, R.id.tvTextStyle, "Text style", R.array.subtitle_text_style, "config_text_style", 0)
        // Text opacity defaults to fully opaque, and the background to half, which shows as slider
        // position 50.
        opacity(R.id.sbTextAlpha, "percent_alpha_text_sub", 1f)
        opacity(R.id.sbBackgroundAlpha, "percent_alpha_sub_background", 0.5f)
    }

    /** A row showing the chosen entry of an array; tapping it picks another and keeps its index. */
    private fun choice(rowId: Int, labelId: Int, title: String, arrayId: Int, key: String, default: Int) {
        val entries = resources.getStringArray(arrayId)
        val label = findViewById<TextView>(labelId)
        // The cast needs an Int, which holds because an Int default makes PreferenceHelper read
        // with getInt.
        label.text = entries[PreferenceHelper.get(this, key, default) as Int]
        findViewById<LinearLayout>(rowId).setOnClickListener {
            AlertDialog.Builder(this, R.style.Dialog_Dark).setTitle(title)
                .setSingleChoiceItems(entries, PreferenceHelper.get(this, key, default) as Int) { dialog, which ->
                    PreferenceHelper.put(this, key, which)
                    // The label is updated in place, because the row is set up only once in
                    // onCreate.
                    label.text = entries[which]
                    // A single-choice dialog stays open after a pick unless it is dismissed here.
                    dialog.dismiss()
                }.show()
        }
    }

    /** A 0-100 slider kept as a fraction. */
    private fun opacity(seekBarId: Int, key: String, default: Float) {
        val seekBar = findViewById<SeekBar>(seekBarId)
        // For example, a stored 0.5f gives progress 50, and toInt truncates, so 0.555f shows as
        // 55.
        seekBar.progress = ((PreferenceHelper.get(this, key, default) as Float) * 100).toInt()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The listener is attached after the first progress is set, so loading the value
                // does not write it back. After that, every change is stored whether or not
                // fromUser, so 73 is stored as 0.73f.
                PreferenceHelper.put(this@SubtitleSettingsActivity, key, progress / 100f)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
