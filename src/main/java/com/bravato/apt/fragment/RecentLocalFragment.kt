/*
 * Shows locally played videos read from the database as a grid or a one-column list. It lets the
 * user select entries by long press and delete them, and opens the player when an entry is tapped.
 * onViewCreated builds the layout manager and adapter over recentVideos, registers a receiver for
 * "change_recent" and starts loadRecentFromDb. That method queries on IO, fills the list on the
 * main thread, then calls loadAllImages to fetch thumbnails. Selection lives in each RecentLocal's
 * isSelected flag, which the click listener and deleteSelected both read.
 */
package com.bravato.apt.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravato.apt.PlayerActivity
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.model.RecentLocal
import com.bravato.apt.ui.MainActivityMobile
import adapters.RecentAdapter
import listeners.ItemClickListener
import prefs.PreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Fragment da video locali visti di recente (legge da DB).
 */
class RecentLocalFragment : Fragment() {

    /**
     * Kept as a field so setListMode can change the span count after creation; it is null until
     * onViewCreated runs.
     */
    private var layoutManager: GridLayoutManager? = null
    private var adapter: RecentAdapter? = null
    /**
     * This is the same list object handed to the adapter in onViewCreated; it is filled, cleared
     * and trimmed in place, and each change is followed by an adapter notification.
     */
    private var recentVideos: ArrayList<RecentLocal?>? = null
    private var database: PlayerDatabaseHelper? = null
    /**
     * True means a single column.
     */
    private var isListView = false
    private val clickListener = RecentClickListener()
    /**
     * The running database load; loadRecentFromDb cancels it before starting a new one.
     */
    var recentJob: Job? = null
    private var loadImagesJob: Job? = null
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only listens while the
     * view exists.
     */
    var receiver: ChangeRecentReceiver? = null

    /**
     * true forces one column, false uses the number_column_video resource; for example, if the
     * resource gives 3, setListMode(true) sets span 1 and setListMode(false) restores 3. The
     * layout manager and adapter get the same count, and every item is rebound so its layout
     * matches.
     */
    fun setListMode(newMode: Boolean) {
        var numberOfColumn = resources.getInteger(R.integer.number_column_video)
        isListView = newMode
        if (newMode) numberOfColumn = 1
        layoutManager?.spanCount = numberOfColumn
        adapter?.setColumnCount(numberOfColumn)
        adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
    }

    /**
     * Returns early when there is no live activity or no list, and creates the database helper if
     * onViewCreated has not set it.
     */
    fun deleteSelected() {
        val act = activity
        if (act == null || act.isFinishing) return
        if (database == null) database = PlayerDatabaseHelper(act)
        // Matches are collected first and removed after the loop, because removing inside forEach
        // would change the list while it is being iterated.
        val videosToRemove = ArrayList<RecentLocal?>()
        val videos = recentVideos ?: return
        // Only selected items that the database removed leave the list; an item the database did
        // not remove stays visible.
        videos.forEach { video ->
            if (video?.isSelected == true && database?.deleteRecent(video?.id) == true)
                videosToRemove.add(video)
        }
        videos.removeAll(videosToRemove)
        adapter?.notifyDataSetChanged()
        // Tells the activity to leave selection mode once deletion is done.
        if ((activity as? MainActivityMobile)?.isFinishing == false)
            (activity as MainActivityMobile).updateSelectionMode(false)
    }

    /**
     * Cancels the database and thumbnail jobs and unregisters the receiver, undoing the setup done
     * in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recentJob?.cancel()
        loadImagesJob?.cancel()
        unregisterReceiver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        database = context?.let { PlayerDatabaseHelper(it) }
        registerReceiver()
        var numberOfColumns = resources.getInteger(R.integer.number_column_video)
        // When the preference is unset, the default true means list view.
        isListView = PreferenceHelper.get(context, "view_type", true) as Boolean
        if (isListView)
            numberOfColumns = 1

        layoutManager = GridLayoutManager(context, numberOfColumns)

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setHasFixedSize(false)

        // The list is created only once, so a recreated view shows the previous entries until the
        // reload replaces them.
        if (recentVideos == null)
            recentVideos = ArrayList()

        adapter = if (recentVideos != null) recentVideos?.let { RecentAdapter(it) } else null
        adapter?.setColumnCount(numberOfColumns)
        adapter?.setItemClickListener(clickListener)

        recyclerView.adapter = adapter

        // loadRecentFromDb only launches on its own scope, so runBlocking returns as soon as the
        // launch is made; the query finishes later on IO.
        runBlocking {
            loadRecentFromDb()
        }

    }

    /**
     * Carica in background le miniature dei video recenti e aggiorna la lista.
     */
    private fun loadAllImages() {
        // A previous thumbnail pass is cancelled so two passes do not write bitmaps and notify at
        // the same time.
        loadImagesJob?.cancel()
        // The pass walks a copy taken on the main thread, since the receiver may clear or refill
        // recentVideos meanwhile.
        val videos = recentVideos?.let { ArrayList(it) } ?: return
        loadImagesJob = CoroutineScope(Dispatchers.IO).launch {
            // If the fragment has no context, the pass ends without loading anything.
            val ctx = context ?: return@launch
            videos.forEach { video ->
                val id = video?.id
                // Entries without an id are skipped, and a thumbnail that fails to load leaves
                // that entry's bitmap unchanged.
                if (id.isNullOrEmpty()) return@forEach
                val bmp = AppUtils.loadThumbnail(ctx, id) ?: return@forEach
                video?.bitmap = bmp
            }
            // One notification is sent after all bitmaps are set, rather than one per item.
            withContext(Dispatchers.Main) {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Carica dal database i video riprodotti di recente e li aggiunge alla lista.
     */
    private fun loadRecentFromDb() {
        // The query runs on IO and the list and views are touched only inside withContext(Main);
        // recentJob is cancelled in onDestroyView so a late result cannot reach a destroyed view,
        // and by a newer load so only the latest result fills the list.
        recentJob?.cancel()
        recentJob = CoroutineScope(Dispatchers.IO).launch {
            val loaded = database?.getAllRecentLocals()
            withContext(Dispatchers.Main) {
                // A null or empty result leaves the list as it was; for example, after the
                // receiver clears the list and the query returns zero rows, the list stays empty
                // and only the progress bar is hidden.
                if (loaded != null && loaded.size > 0) {
                    // The loaded rows replace the list, which survives view recreation.
                    recentVideos?.clear()
                    recentVideos?.addAll(loaded)
                    adapter?.notifyDataSetChanged()
                    loadAllImages()
                    view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                } else {
                    view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
                    // Mostra lo stato vuoto solo se l'activity lo richiede
                    val mainAct = activity as? MainActivityMobile
                    // Otherwise the empty text and list keep their current visibility.
                    if (mainAct?.isEmptyState() == true) {
                        view!!.findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                }
            }
        }
    }

    inner class ChangeRecentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The list is emptied and redrawn before reloading.
            recentVideos?.clear()
            adapter?.notifyDataSetChanged()
            runBlocking { loadRecentFromDb() }
        }
    }

    @SuppressLint("WrongConstant")
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("change_recent")
        receiver = ChangeRecentReceiver()
        // From Android 13, receivers registered at runtime must pass an export flag;
        // RECEIVER_EXPORTED also lets broadcasts from other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            context?.registerReceiver(receiver, intentFilter)
        }
    }

    private fun unregisterReceiver() {
        // Nothing is unregistered if no receiver was created or the fragment has no context.
        receiver?.let { context?.unregisterReceiver(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // This layout supplies the recyclerView, progressBar and tvEmpty views that the loading
        // code looks up.
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    /**
     * Selection mode is not stored separately; it is on whenever any item is selected.
     */
    private inner class RecentClickListener : ItemClickListener {

        private fun hasSelected(): Boolean =
            recentVideos?.any { it?.isSelected == true } ?: false

        private fun toggleSelection(position: Int) {
            val video = recentVideos?.get(position)
            // Flips the flag; a null entry is left as it is.
            video?.isSelected = video?.isSelected == false
            adapter?.notifyItemChanged(position)
            // Passing hasSelected means deselecting the last item ends selection mode.
            if ((activity as? MainActivityMobile)?.isFinishing == false)
                (activity as MainActivityMobile).updateSelectionMode(hasSelected())
        }

        /**
         * While any item is selected a tap toggles that item; otherwise the entry's path, name,
         * size and id are sent to PlayerActivity with source "local".
         */
        override fun onItemClick(position: Int) {
            if (hasSelected()) {
                toggleSelection(position)
            } else {
                val recentPlayerIntent = Intent(this@RecentLocalFragment.context, PlayerActivity::class.java)
                recentPlayerIntent.putExtra("path", recentVideos?.get(position)?.path)
                recentPlayerIntent.putExtra("name", recentVideos?.get(position)?.name)
                recentPlayerIntent.putExtra("size", recentVideos?.get(position)?.size)
                recentPlayerIntent.putExtra("video_id", recentVideos?.get(position)?.id)
                recentPlayerIntent.putExtra("source", "local")
                startActivity(recentPlayerIntent)
            }
        }

        /**
         * A long press is how selection mode starts from an unselected list.
         */
        override fun onItemLongClick(position: Int) {
            toggleSelection(position)
        }
    }
}
