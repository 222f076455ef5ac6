package com.bravato.apt.ui

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

//Methods for ads will be invoked based on their loading/opening/closing
@Suppress("EmptyMethod")
class AdEventListener() : AdListener() {

    override fun onAdClicked() {

    }

    override fun onAdClosed() {

    }

    override fun onAdFailedToLoad(adError: LoadAdError) {

    }

    override fun onAdLoaded() {

    }

    override fun onAdOpened() {

    }
}
