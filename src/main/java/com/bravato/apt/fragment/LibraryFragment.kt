/*
 * Lists the playlists with their item counts and thumbnails, reloading from the database whenever
 * the screen resumes or is shown again. Playlists and their items are read on the calling thread.
 * A coroutine then loads one thumbnail per playlist on IO and runs LibraryImageRefreshJob on the
 * main thread. Each reload cancels the previous thumbnail job, and onDestroyView cancels the
 * current one.
 */
package com.bravato.apt.fragment

import adapters.RowAdapter
import adapters.videoCount
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.model.PlayList
import com.bravato.apt.model.PlaylistItem
import com.bravato.apt.ui.DetailPlaylistActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The playlists, newest first, each with its size and its first video's thumbnail; a tap opens one. */
class LibraryFragment : Fragment(R.layout.fragment_library) {
    /**
     * Pairs a playlist with its items as read at load time; the IO job fills thumb later, and it
     * stays null for an empty playlist.
     */
    class Entry(val playList: PlayList, val items: List<PlaylistItem>, var thumb: Bitmap? = null)

    /**
     * The adapter's backing list, cleared and refilled on every load.
     */
    private val playlists = ArrayList<Entry>()
    var adapter: RowAdapter<Entry>? = null
    private var loadJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RowAdapter(playlists) { row, entry -> row.show(entry.playList.name, videoCount(entry.items.size), entry.thumb) }
        // Opens the detail screen for the tapped playlist, passing its name and id as extras.
        adapter?.onClick = { position ->
            val playList = playlists[position].playList
            val intent = Intent(context, DetailPlaylistActivity::class.java)
            intent.putExtra("playlist_name", playList.name)
            intent.putExtra("playlist_id", playList.playListId)
            startActivity(intent)
        }
        view.findViewById<RecyclerView>(R.id.libraryRecyclerView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    // Playlists change in other screens: read them again whenever this one comes back.
    override fun onResume() {
        super.onResume()
        loadPlaylists()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && view != null) loadPlaylists()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadJob?.cancel()
    }

    /**
     * The database reads run on the calling thread. The list is refilled before
     * notifyDataSetChanged, so rows appear at once and their thumbnails are added afterwards.
     */
    private fun loadPlaylists() {
        val db = PlayerDatabaseHelper(requireContext())
        playlists.clear()
        db.getAllPlaylists().mapTo(playlists) { Entry(it, db.getPlaylistItemsById(it.playListId)) }
        db.close()
        adapter?.notifyDataSetChanged()
        getAllImageFromVideoList()
    }

    private fun getAllImageFromVideoList() {
        loadJob?.cancel()
        // The copy lets the IO loop avoid walking playlists, which a later reload clears. The
        // Entry objects are shared, so thumbnails set on them are the ones the adapter reads.
        val entries = ArrayList(playlists)
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            val ctx = context ?: return@launch
            entries.forEach { entry -> entry.thumb = entry.items.firstOrNull()?.let { AppUtils.getThumbnail(ctx, it) } }
            withContext(Dispatchers.Main, LibraryImageRefreshJob(this@LibraryFragment, null).asBlock())
        }
    }
}
