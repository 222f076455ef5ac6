package com.bravato.apt.fragment

/** Refreshes the fragment's adapter after the thumbnails have been loaded. */
internal class AdapterRefreshContinuation(private val dialog: BottomSheetAllVideoFragment) {
    suspend fun refresh() {
        // Does nothing when the adapter is null, and redraws every row rather than only changed
        // ones.
        dialog.adapter?.notifyDataSetChanged()
    }
}
