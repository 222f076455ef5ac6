package com.bravato.apt.ui

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.bravato.apt.R
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.fragment.FolderFragment
import com.bravato.apt.fragment.LibraryFragment
import com.bravato.apt.fragment.LinkFragment
import com.bravato.apt.fragment.RecentLocalFragment
import com.bravato.apt.fragment.VideoFragment
import com.bravato.apt.model.Video
import com.google.android.material.tabs.TabLayout
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.PreferenceHelper

/**
 * The phone home screen: the sections as tabs, a grid/list switch, settings, and a delete button
 * while recent items are selected. It also renames videos for VideoFragment.
 */
class MainActivityMobile : AppCompatActivity() {
    /** Asks the system for write access to a video before a rename (API 30+). */
    var requestLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    private var renameVideo: Video? = null
    private var renameName = ""
    private var renamePosition = -1
    private var current = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_mobile)
        requestLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            val id = renameVideo?.id
            if (result.resultCode == RESULT_OK && id != null) {
                renameMediaFile(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toLong()), renameName, renamePosition)
            }
        }
        current = savedInstanceState?.getInt("section") ?: 0
        // The sections read the database on several threads at once: it is created here first.
        PlayerDatabaseHelper(this).apply { readableDatabase }.close()
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            SECTIONS.forEachIndexed { i, (tag, create) ->
                val fragment = create()
                transaction.add(R.id.homeContainer, fragment, tag)
                if (i != current) transaction.hide(fragment)
            }
            transaction.commitNow()
        }
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        SECTIONS.forEach { (tag, _) -> tabs.addTab(tabs.newTab().setText(tag), false) }
        tabs.getTabAt(current)?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showSection(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        val viewMode = findViewById<ImageView>(R.id.imgViewMode)
        viewMode.isActivated = !(PreferenceHelper.get(this, "view_type", true) as Boolean)
        viewMode.setOnClickListener {
            val isList = viewMode.isActivated
            PreferenceHelper.put(this, "view_type", isList)
            viewMode.isActivated = !isList
            (section(0) as? VideoFragment)?.switchViewMode(isList)
            (section(2) as? RecentLocalFragment)?.setListMode(isList)
        }
        findViewById<ImageView>(R.id.imgSetting).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
            (section(2) as? RecentLocalFragment)?.deleteSelected()
        }
        if (!hasStoragePermission()) ActivityCompat.requestPermissions(this, arrayOf(STORAGE_PERMISSION), 101)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("section", current)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The lists were read without access: read them again.
        if (hasStoragePermission()) recreate()
    }

    private fun section(index: Int): Fragment? = supportFragmentManager.findFragmentByTag(SECTIONS[index].first)

    private fun showSection(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        SECTIONS.indices.forEach { i -> section(i)?.let { if (i == index) transaction.show(it) else transaction.hide(it) } }
        transaction.commit()
        current = index
    }

    fun currentFragment(): Fragment? = section(current)

    /** Lists show their empty message only when they could read the device's videos. */
    fun isEmptyState(): Boolean = hasStoragePermission()

    fun updateSelectionMode(isSelecting: Boolean) {
        findViewById<View>(R.id.imgDelete).visibility = if (isSelecting) View.VISIBLE else View.GONE
    }

    fun showManual() = showManualDialog()

    /** Renames the video's file to name (keeping its extension when name has none). */
    fun applyRename(position: Int, name: String, video: Video) {
        renameVideo = video
        renameName = name
        renamePosition = position
        CoroutineScope(Dispatchers.Main).launch {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) renameFileCoroutine(video, name, position)
            else renameFileExtensionCoroutine(video, name, position)
        }
    }

    /** The app may write the video behind uri: rename its file. */
    fun renameMediaFile(uri: Uri, name: String, position: Int) {
        val video = renameVideo?.takeIf { it.id == uri.lastPathSegment } ?: return
        CoroutineScope(Dispatchers.IO).launch { renameFileExtensionCoroutine(video, name, position) }
    }

    /**
     * Renames the file to name, or name.extension when name has no dot, and points its MediaStore
     * row at the new file. False when the file or the new name's place is unavailable.
     */
    fun tryRename(name: String, extension: String, video: Video?): Boolean {
        val path = video?.path ?: return false
        val target = File(video.parentPath, if (name.contains(".")) name else "$name.$extension")
        if (target.exists() || !File(path).renameTo(target)) return false
        video.id?.let { id ->
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DISPLAY_NAME, target.name)
            values.put(MediaStore.Video.Media.DATA, target.path)
            contentResolver.update(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toLong()), values, null, null)
        }
        return true
    }

    companion object {
        /** The tabs: their titles (also the fragments' tags) and how each section is made. */
        private val SECTIONS: List<Pair<String, () -> Fragment>> = listOf(
            "Videos" to ::VideoFragment, "Folders" to ::FolderFragment, "Recent" to ::RecentLocalFragment,
            "Library" to ::LibraryFragment, "Link" to ::LinkFragment,
        )
    }
}
