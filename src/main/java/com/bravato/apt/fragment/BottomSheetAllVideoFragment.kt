/*
 * Shows the device's videos as a checkable list and, on confirm, writes the checked ones into one
 * playlist. A single coroutine does the loading in four steps. It reads the list on IO, hands it
 * to BottomSheetAllVideosJob on the main thread, loads bitmaps on IO and then runs
 * BottomSheetImageRefreshJob on the main thread. Checked state is kept in picked by video id, so
 * it follows the video, not the row position. onDestroyView cancels the coroutine through loadJob.
 */
package com.bravato.apt.fragment

import adapters.RowAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.model.PlaylistItem
import com.bravato.apt.model.Video
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The device's videos to pick from; the picked ones join the playlist given as "playlist_id", and
 * "add_video_bottom" tells the playlist screen.
 */
class BottomSheetAllVideoFragment : BottomSheetDialogFragment() {
    /**
     * Filled by the main-thread step of the load and shown by the adapter; thumbnails are loaded
     * from a copy of it.
     */
    val videoList = ArrayList<Video>()
    /**
     * Ids toggled on by taps; a video with a null id can never be picked.
     */
    private val picked = HashSet<String>()
    var adapter: RowAdapter<Video>? = null
    private var loadJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bottom_sheet_all_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The last argument tells each row whether its video is checked, read from picked on every
        // bind.
        adapter = RowAdapter(videoList) { row, video -> row.show(video.name, video.time, video.bitmap, video.id in picked) }
        // A tap toggles the id: remove returns false when the id was absent, so it is added
        // instead. Only that row is redrawn.
        adapter?.onClick = { position ->
            videoList[position].id?.let { if (!picked.remove(it)) picked.add(it) }
            adapter?.notifyItemChanged(position)
        }
        view.findViewById<RecyclerView>(R.id.rcvAllVideo).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        view.findViewById<TextView>(R.id.tvAddSelected).setOnClickListener { addPicked() }
        getAllVideos()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadJob?.cancel()
    }

    /**
     * Does nothing once the view is gone, because view is then null.
     */
    fun updateEmptyState() {
        view?.findViewById<View>(R.id.tvEmptyAllVideo)?.visibility = if (videoList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun getAllVideos() {
        // The scope is not bound to the fragment's lifecycle; onDestroyView cancels the coroutine
        // through loadJob.
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            val videos = Ref.ObjectRef<ArrayList<Video>?>()
            // Null when the fragment has no context, and the main-thread step receives that null.
            videos.element = context?.let { AppUtils.loadVideos(it) }
            withContext(Dispatchers.Main, BottomSheetAllVideosJob(videos, this@BottomSheetAllVideoFragment, null).asBlock())
            getAllImageFromVideoList()
        }
    }

    private suspend fun getAllImageFromVideoList() {
        val ctx = context ?: return
        // The copy is taken on the main thread, where the list is filled, and the bitmaps are then
        // loaded on IO from that copy rather than from the adapter's list.
        withContext(Dispatchers.Main) { ArrayList(videoList) }.forEach { it.bitmap = AppUtils.loadBitmap(ctx, it) }
        withContext(Dispatchers.Main, BottomSheetImageRefreshJob(this, null).asBlock())
    }

    private fun addPicked() {
        // A missing argument gives -1, and the picked videos are then written under playlist id
        // -1.
        val playListId = arguments?.getInt("playlist_id", -1) ?: -1
        val db = PlayerDatabaseHelper(requireContext())
        // Adds follow videoList's order, not the order of tapping, and videos already in the
        // playlist are skipped.
        videoList.filter { it.id in picked && !db.isItemInPlaylist(playListId, it.id!!) }.forEach {
            db.addPlaylistItem(PlaylistItem(playListId, it.id!!, it.name, it.path, it.size))
        }
        db.close()
        // setPackage limits the broadcast to this app's own receivers.
        requireContext().sendBroadcast(Intent("add_video_bottom").setPackage(requireContext().packageName))
        dismiss()
    }
}
