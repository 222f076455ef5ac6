package com.bravato.apt.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.bravato.apt.R

/** What lets the app read the device's videos: READ_MEDIA_VIDEO from Android 13, storage before. */
internal val STORAGE_PERMISSION =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO
    else Manifest.permission.READ_EXTERNAL_STORAGE

internal fun Activity.hasStoragePermission(): Boolean =
    ContextCompat.checkSelfPermission(this, STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED

/** The user manual, as both home screens show it. */
internal fun Activity.showManualDialog() {
    AlertDialog.Builder(this).setTitle("User manual").setMessage(R.string.manual_text)
        .setPositiveButton("OK", null).show()
}
