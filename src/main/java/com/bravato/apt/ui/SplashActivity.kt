/*
 * Shows the splash layout, then opens the main screen for the device type: MainActivity on tablets
 * and MainActivityMobile on other devices.
 */
package com.bravato.apt.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        when (AppUtils.isTablet(applicationContext)) {
            true -> {
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing the splash activity keeps Back from returning to it.
                finish()
            }
            false -> {
                startActivity(Intent(this, MainActivityMobile::class.java))
                finish()
            }
        }
    }
}
