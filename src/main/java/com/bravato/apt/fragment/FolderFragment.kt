/*
 * Lists folders that hold videos. It builds them on IO by grouping the device's videos by parent
 * path and hands them to FolderListLoadTask on the main thread. reloadFolders cancels any earlier
 * load before starting a new one, and onDestroyView cancels the current one.
 */
package com.bravato.apt.fragment

import adapters.RowAdapter
import adapters.videoCount
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.model.Folder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The folders that hold videos, each with how many it holds; read again each time it is shown. */
class FolderFragment : Fragment(R.layout.fragment_folder) {
    /**
     * Declared nullable, but the adapter is built with !!, so it must be non-null when the view is
     * created.
     */
    var folderList: ArrayList<Folder>? = ArrayList()
    var adapter: RowAdapter<Folder>? = null
    private var loadJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each row shows the folder name and its count, with no image.
        adapter = RowAdapter(folderList!!) { row, folder -> row.show(folder.name, videoCount(folder.videoCount), null) }
        view.findViewById<RecyclerView>(R.id.folderRecyclerView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        reloadFolders()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On being shown again, FolderListResetTask runs on the main thread. The view check skips
        // this when no view exists.
        if (!hidden && view != null) CoroutineScope(Dispatchers.Main).launch(block = FolderListResetTask(this, null).asBlock())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadJob?.cancel()
    }

    /** Groups the device's videos by folder, in the order of their newest video. */
    fun reloadFolders() {
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            // Videos with a null parent path form one group, giving a folder with a null name and
            // path. Groups keep the order in which each path first appears; for example, paths A,
            // B, A give folder A with 2 and folder B with 1.
            val folders = context?.let { AppUtils.loadVideos(it) }?.groupBy { it.parentPath }
                ?.mapTo(ArrayList()) { (path, videos) -> Folder(path?.let { File(it).name }, path, videos.size) }
            withContext(Dispatchers.Main, FolderListLoadTask(folders, this@FolderFragment, null).asBlock())
        }
    }
}
