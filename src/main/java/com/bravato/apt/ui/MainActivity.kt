package com.bravato.apt.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bravato.apt.R
import com.bravato.apt.fragment.DrawerFragment
import com.bravato.apt.fragment.LinkFragment
import com.bravato.apt.fragment.MainTvFragment
import com.bravato.apt.fragment.SettingFragment

/**
 * The tablet and TV home screen: DrawerFragment's sections in a drawer beside one section at a
 * time, driven by touch or by the D-pad.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var drawerLayout: DrawerLayout

    private val drawer: DrawerFragment
        get() = supportFragmentManager.findFragmentById(R.id.drawerContainer) as DrawerFragment

    private val section: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.contentContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        drawerLayout = findViewById(R.id.drawerLayout)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.drawerContainer, DrawerFragment())
                .replace(R.id.contentContainer, MainTvFragment(), "main_tv")
                .commitNow()
        }
        // The D-pad starts in the open drawer, on its current entry, once the window is laid out.
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawerLayout.post { drawer.restoreFocus() }
    }

    fun hasRequiredPermissions(): Boolean = hasStoragePermission()

    fun askForPermissions(requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(STORAGE_PERMISSION), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The videos were read without access: read them again.
        if (hasStoragePermission()) recreate()
    }

    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START, false)
    }

    fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().replace(R.id.contentContainer, fragment, tag).commit()
    }

    fun showManual() = showManualDialog()

    /**
     * The drawer opens and closes without sliding. With it open, up and down move through its
     * items and right goes to the section, as it does while focus is outside the section after an
     * entry was picked; in the section, left from its first item opens the drawer again.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val open = drawerLayout.isDrawerOpen(GravityCompat.START)
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> if (open) return drawer.moveFocusForward()
                KeyEvent.KEYCODE_DPAD_UP -> if (open) return drawer.moveFocusBackward()
                KeyEvent.KEYCODE_DPAD_RIGHT -> if (open || section?.view?.hasFocus() == false) {
                    closeDrawer()
                    when (val shown = section) {
                        is LinkFragment -> shown.requestLinkFocus()
                        is SettingFragment -> shown.requestLayoutFocus()
                        else -> shown?.view?.requestFocus()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> if (!open && atSectionStart()) {
                    drawerLayout.openDrawer(GravityCompat.START, false)
                    drawer.restoreFocus()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun atSectionStart(): Boolean = when (val shown = section) {
        is LinkFragment -> shown.isLinkFocused()
        is SettingFragment -> shown.isLayoutFocused()
        else -> currentFocus?.focusSearch(View.FOCUS_LEFT) == null
    }
}
