/*
 * Lists the device's videos in a RecyclerView that switches between a grid and a single-column
 * list, and offers play, share, rename, info, add-to-playlist and delete actions from a bottom
 * sheet. onViewCreated builds the layout manager and an adapter over mVideos, registers a
 * broadcast receiver, starts the load and registers the delete-confirmation launcher. getAllVideos
 * queries on the IO dispatcher, fills mVideos on the main thread, then starts a thumbnail pass
 * that rebinds rows one by one. mVideos is shared by the adapter, every action and the receiver,
 * and selectedPos carries the item chosen in the sheet into the later delete result. A rename or
 * delete broadcast clears the list and reloads it.
 */
package com.bravato.apt.fragment

import adapter.VideoAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.bravato.apt.PlayerActivity
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.model.Video
import com.bravato.apt.ui.MainActivityMobile
import com.bravato.apt.widget.EdittextSearch
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import kotlinx.android.synthetic.main.fragment_video.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import listener.DeleteCallback
import listener.VideoItemListener
import org.apache.commons.io.FilenameUtils
import prefs.PreferenceHelper

class VideoFragment : Fragment() {

    /**
     * Its span count is the only thing switchViewMode changes: 1 in list mode, otherwise the
     * resource column count.
     */
    var gridLayoutManager: GridLayoutManager? = null
    var videoAdapter: VideoAdapter? = null
    /**
     * Backing list handed to VideoAdapter, so it is mutated in place and followed by a notify call
     * rather than replaced; it is created only when still null, so it outlives view recreation.
     */
    internal var mVideos: ArrayList<Video>? = null
    /**
     * Index of the item the last sheet action targeted, or -1 for none; set by onActionClick and
     * reset by removeSelectedVideo after a removal.
     */
    private var selectedPos: Int = -1
    var isListView: Boolean = false
    /**
     * Last text confirmed in the rename dialog; renameSuccess reads it as the title passed to
     * AppUtils.
     */
    var nameChange: String? = null
    /**
     * Kept in a field so the confirm and cancel handlers can dismiss the same dialog instance.
     */
    var dialogRename: AlertDialog? = null
    /**
     * Passed to AppUtils.deleteVideoFromStore for the system delete confirmation; its result is
     * handled by onIntentSenderResult.
     */
    private var intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    private var changeDataReceiver: ChangeDataReceiver? = null
    /**
     * Video query job; cancelled before a new load starts and when the view is destroyed.
     */
    private var getVideosTask: Job? = null
    /**
     * Thumbnail job; cancelled before each new pass, on reload broadcasts and when the view is
     * destroyed.
     */
    private var getAllImage: Job? = null

    /**
     * A tap plays the item at once; a long press opens the action sheet for that position.
     */
    private var videoItemListener: VideoItemListener = object : VideoItemListener {
        override fun onItemClick(position: Int) {
            playVideo(position)
        }

        override fun onItemLongClick(position: Int) {
            showVideoActions(position)
        }

    }

    /**
     * Listens for the rename and delete actions; from Android 13 the overload with an explicit
     * export flag is used, earlier releases use the two-argument form.
     */
    @SuppressLint("WrongConstant")
    private fun registerChangeReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("change_rename_video")
        intentFilter.addAction("change_delete_video")
        changeDataReceiver = ChangeDataReceiver()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(changeDataReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            context?.registerReceiver(changeDataReceiver, intentFilter)
        }
    }

    private fun unregisterChangeReceiver() {
        // Does nothing once the fragment is detached, because context is then null.
        changeDataReceiver?.also {
            context?.unregisterReceiver(it)
        }
    }

    /**
     * The contract is registered from onViewCreated, which runs before the fragment reaches
     * STARTED, as registerForActivityResult requires.
     */
    private fun createIntentSender() {
        intentSenderLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            onIntentSenderResult(it)
        }
    }

    private fun onIntentSenderResult(result: ActivityResult) {
        // A declined or cancelled confirmation leaves the list untouched; only RESULT_OK removes
        // the item.
        if (result.resultCode != Activity.RESULT_OK) return
        // Removal touches the adapter, so it is posted to the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            removeSelectedVideo()
        }
    }

    /**
     * Drops the selected video from recents and playlists, announces the recents change, then
     * removes it from the list; returns early when nothing is selected.
     */
    private fun removeSelectedVideo() {
        if (selectedPos == -1) return
        val video = mVideos?.getOrNull(selectedPos)
        video?.let {
            context?.let { ctx ->
                AppUtils.deleteVideoRecent(ctx, video)
                AppUtils.removeVideoFromPlaylists(ctx, video)
            }
        }

        // Sent even when no video was found at selectedPos, so recents listeners refresh either
        // way.
        val intent = Intent().apply {
            action= "change_recent"
        }
        context?.sendBroadcast(intent)

        val size = mVideos?.size!!
        // Bounds check before removeAt: with 3 items and selectedPos 2 the item goes and
        // selectedPos becomes -1; with selectedPos 3 nothing is removed and the index is kept.
        if(size > selectedPos) {
            mVideos?.removeAt(selectedPos)
            videoAdapter?.notifyDataSetChanged()
            selectedPos = -1
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    fun toggleKeyboard() {
        // Toggles the soft keyboard through the activity's input method service.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Both jobs are cancelled so no coroutine later writes to views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getVideosTask?.cancel()
        getAllImage?.cancel()
        if (changeDataReceiver != null) {
            unregisterChangeReceiver()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A list kept from an earlier view is reused, so items survive view recreation.
        if (mVideos == null) {
            mVideos = ArrayList()
        }
        var numberColumn = resources.getInteger(R.integer.number_column_video)
        // The stored preference defaults to list mode, which forces one column.
        isListView = PreferenceHelper.get(context, "view_type", true) as Boolean
        if (isListView) {
            numberColumn = 1
        }
        // Example: a resource value of 3 gives a three-column grid, while list mode gives one
        // column.
        gridLayoutManager = GridLayoutManager(context, numberColumn)
        rcvVideo.layoutManager = gridLayoutManager
        rcvVideo.setHasFixedSize(false)
        // The adapter wraps the same list object, so every later change to mVideos is seen after a
        // notify call.
        videoAdapter = mVideos?.let { VideoAdapter(it) }
        videoAdapter?.setColumns(numberColumn)
        videoAdapter?.setListener(videoItemListener)
        rcvVideo.adapter = videoAdapter
        // The receiver is registered before loadData, so a reload broadcast can arrive from here
        // on.
        registerChangeReceiver()
        loadData()
        createIntentSender()
    }

    /**
     * Changes the layout in place by updating the span count and the adapter's column count, then
     * rebinds every visible item instead of building a new adapter.
     */
    fun switchViewMode(isList: Boolean) {
        var numberColumn = resources.getInteger(R.integer.number_column_video)
        isListView = isList
        if (isListView) {
            numberColumn = 1
        }
        gridLayoutManager?.spanCount = numberColumn
        videoAdapter?.setColumns(numberColumn)
        videoAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
    }

    /**
     * The video travels to AddToPlaylistDialog as the Parcelable argument "video" and the dialog
     * is shown on the child fragment manager, only while the activity is alive.
     */
    private fun showAddToPlaylistDialog(video: Video) {
        if (activity != null && !requireActivity().isFinishing) {
            if (activity == null) return
            val dialog = AddToPlaylistDialog()
            val bundle = Bundle()
            bundle.putParcelable("video", video)
            dialog.arguments = bundle
            dialog.show(childFragmentManager, dialog.tag)
        }
    }

    /**
     * Builds the action sheet for one position; all six rows share one click listener that routes
     * by view id.
     */
    private fun showVideoActions(position: Int) {
        if (activity == null) return
        if (activity != null && !requireActivity().isFinishing) {
            if (activity == null) return
            val initDialog = BottomSheetDialog(requireActivity())
            val sheetView = LayoutInflater.from(requireActivity())
                .inflate(R.layout.dialog_action_video_bottom, null)
            initDialog.setContentView(sheetView)
            // After setContentView the inflated view sits inside the sheet container, which
            // carries the BottomSheetBehavior; expanding it shows every row without a peek state.
            val parent = sheetView.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val tvNameVideo = initDialog.findViewById<TextView>(R.id.tvNameVideo)
            if (tvNameVideo != null) {
                tvNameVideo.text = mVideos?.get(position)?.name
            }
            val actionClickListener = View.OnClickListener {
                onActionClick(
                    initDialog, position, it
                )
            }
            val vPlay = initDialog.findViewById<LinearLayout>(R.id.vPlay)
            val vShare = initDialog.findViewById<LinearLayout>(R.id.vShare)
            val vChangeName = initDialog.findViewById<LinearLayout>(R.id.vChangeName)
            val vInfomation = initDialog.findViewById<LinearLayout>(R.id.vInfomation)
            val vDelete = initDialog.findViewById<LinearLayout>(R.id.vDelete)
            val vAddPlaylist = initDialog.findViewById<LinearLayout>(R.id.vAddToPlaylist)
            vPlay?.setOnClickListener(actionClickListener)
            vShare?.setOnClickListener(actionClickListener)
            vChangeName?.setOnClickListener(actionClickListener)
            vInfomation?.setOnClickListener(actionClickListener)
            vAddPlaylist?.setOnClickListener(actionClickListener)
            vDelete?.setOnClickListener(actionClickListener)
            initDialog.show()
        }
    }

    /**
     * The sheet is closed and selectedPos recorded before dispatching, so the delete path can find
     * the item when its result comes back.
     */
    private fun onActionClick(initDialog: BottomSheetDialog, position: Int, v: View) {
        initDialog.dismiss()
        selectedPos = position
        when (v.id) {
            R.id.vPlay -> playVideo(position)
            R.id.vShare -> shareVideo(position)
            R.id.vChangeName -> showRenameDialog(position)
            R.id.vInfomation -> showVideoInfo(position)
            R.id.vAddToPlaylist -> {
                initDialog.dismiss()
                val video = mVideos?.get(position) ?: return
                showAddToPlaylistDialog(video)
            }
            R.id.vDelete -> {
                deleteVideo(position)
            }
        }
    }

    /**
     * Shows the item's details in a second expanded bottom sheet; size and date are formatted
     * through AppUtils and set only when both the value and its view exist.
     */
    private fun showVideoInfo(position: Int) {
        if (activity != null && !requireActivity().isFinishing) {
            val initDialog = BottomSheetDialog(requireActivity())
            val inflater = LayoutInflater.from(requireActivity())
            val sheetView = inflater.inflate(R.layout.dialog_infomation, null)
            initDialog.setContentView(sheetView)
            val parent = sheetView.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val tvInfoTitle =
                initDialog.findViewById<TextView>(R.id.tvInfoTitle)
            val imvClose = initDialog.findViewById<ImageView>(R.id.imgClose)
            val tvInfoName =
                initDialog.findViewById<TextView>(R.id.tvInfoName)
            val tvInfoPath =
                initDialog.findViewById<TextView>(R.id.tvInfoPath)
            val tvInfoSize =
                initDialog.findViewById<TextView>(R.id.tvInfoSize)
            val tvInfoDate =
                initDialog.findViewById<TextView>(R.id.tvInfoDate)
            val tvInfoFormat =
                initDialog.findViewById<TextView>(R.id.tvInfoFormat)
            val tvInfoResolution =
                initDialog.findViewById<TextView>(R.id.tvInfoResolution)
            val tvInfoLength =
                initDialog.findViewById<TextView>(R.id.tvInfoLength)
            val video = mVideos?.get(position)
            val name = video?.name
            tvInfoName?.text = name
            tvInfoTitle?.text = name
            tvInfoPath?.text = video?.parentPath
            val size = video?.size
            if (size != null && tvInfoSize != null) {
                tvInfoSize.text = AppUtils.formatSize(size.toLong())
            }

            val date = video?.date
            if (date != null && tvInfoDate != null) {
                tvInfoDate.text = AppUtils.formatDate(date.toLong())
            }

            tvInfoFormat?.text = video?.format
            tvInfoResolution?.text = video?.resolution
            tvInfoLength?.text = video?.time
            imvClose?.setOnClickListener { initDialog.dismiss() }
            initDialog.show()
        }
    }

    /**
     * Builds the rename dialog prefilled with the current name; tapping the field's back action
     * hides the keyboard.
     */
    private fun showRenameDialog(position: Int) {
        if (activity == null) return
        if (activity != null && !requireActivity().isFinishing) {
            if (activity == null) return
            val currentActivity = requireActivity()
            val dialogBuilder = AlertDialog.Builder(currentActivity, R.style.Dialog_Dark)
            val layoutView = LayoutInflater.from(currentActivity).inflate(
                R.layout.dialog_rename, null
            )
            val edtRename = layoutView.findViewById<EdittextSearch>(R.id.edtRename)
            val imgClearText =
                layoutView.findViewById<ImageView>(R.id.imgClear)
            val tvRename = layoutView.findViewById<TextView>(R.id.tvRename)
            val tvCancel = layoutView.findViewById<TextView>(R.id.tvCancel)
            imgClearText.setOnClickListener { edtRename.setText("") }
            edtRename.setOnBackPressedListener { hideKeyboard(edtRename) }
            val name = mVideos?.get(position)?.name
            edtRename.onFocusChangeListener =
                View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                    onRenameFocusChange(
                        edtRename,
                        currentActivity,
                        v,
                        hasFocus
                    )
                }
            if (!TextUtils.isEmpty(name)) edtRename.setText(name)
            dialogBuilder.setView(layoutView)
            tvRename.setOnClickListener { onRenameConfirm(edtRename, position, it) }
            tvCancel.setOnClickListener { view -> onRenameCancel(edtRename, view) }
            dialogRename = dialogBuilder.create()
            dialogRename?.show()
            dialogRename?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!TextUtils.isEmpty(name)) {
                // Preselect the name without its extension
                val baseName = FilenameUtils.getBaseName(name)
                if (!TextUtils.isEmpty(baseName)) {
                    edtRename.setSelection(0, baseName.length)
                }
                // Gaining focus triggers onRenameFocusChange, which opens the keyboard.
                edtRename.requestFocus()
            }
        }
    }

    /**
     * Empty input shows a toast and leaves the dialog open; non-empty input closes the dialog,
     * then a name failing AppUtils.isValidFileName shows a toast and a valid one goes to
     * renameVideo.
     */
    private fun onRenameConfirm(
        edtRename: EdittextSearch,
        position: Int,
        view: View
    ) {
        nameChange = edtRename.text?.toString()
        if (!TextUtils.isEmpty(nameChange)) {
            hideKeyboard(edtRename)
            if (dialogRename != null) {
                dialogRename!!.dismiss()
            }
            nameChange?.let { name ->
                if (AppUtils.isValidFileName(name)) {
                    renameVideo(position, name)
                } else {
                    Toast.makeText(
                        activity,
                        "Name is invalid, please choose a different name",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            hideKeyboard(edtRename)
            Toast.makeText(
                activity,
                "Please enter change title!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Closes the dialog without renaming, hiding the keyboard first.
     */
    private fun onRenameCancel(edtRename: EdittextSearch, view: View) {
        hideKeyboard(edtRename)
        if (dialogRename != null) {
            dialogRename!!.dismiss()
        }
    }

    private fun onRenameFocusChange(
        edtRename: EdittextSearch,
        activity: FragmentActivity,
        view: View?,
        hasFocus: Boolean
    ) {
        // The 200 ms delay lets the dialog window attach before the keyboard is requested.
        if (hasFocus) {
            edtRename.postDelayed({
                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }, 200)
        }
    }

    /**
     * Shares the item's file through a FileProvider content URI with read permission granted to
     * the receiving app; if the file no longer exists nothing happens.
     */
    private fun shareVideo(position: Int) {
        if (activity != null && !requireActivity().isFinishing) {
            val file = File(mVideos?.get(position)?.path)
            if (file.exists()) {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "*/*"
                // The authority is the package name plus ".fileprovider", which has to match a
                // provider declared in the manifest for getUriForFile to succeed.
                val uriFile = FileProvider.getUriForFile(
                    requireActivity(),
                    requireActivity().packageName + ".fileprovider", file
                )
                share.putExtra(Intent.EXTRA_STREAM, uriFile)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(share, "Share File"))
            }
        }
    }

    /**
     * The rename itself is delegated to MainActivityMobile.applyRename; under any other host
     * activity nothing happens.
     */
    private fun renameVideo(position: Int, name: String) {
        if (activity != null && !requireActivity().isFinishing && activity is MainActivityMobile) {
            val video = mVideos?.get(position)?: return
            (activity as MainActivityMobile).applyRename(position, name, video)
        }
    }

    /**
     * Applies a completed rename: on the main thread it updates the stored name and path through
     * AppUtils using nameChange as the title, announces the recents change, then writes the new
     * name and path into the in-memory item and refreshes.
     */
    fun renameSuccess(fileNew: File, position: Int, name: String) {
        GlobalScope.launch(Dispatchers.Main) {
             mVideos?.get(position)?.let {
                val newPath = fileNew.absolutePath
                val title = nameChange
                activity?.let { context ->
                    if(title != null) {
                        AppUtils.updateVideoName(
                            context,
                            it,
                            title,
                            newPath
                        )
                       AppUtils.updateVideoPath(
                           context,
                           it,
                           title,
                           newPath
                       )
                    }
                }
            }

            val intent = Intent().apply {
                action = "change_recent"
            }
            activity?.sendBroadcast(intent)
            mVideos?.get(position)?.name = name
            mVideos?.get(position)?.path = fileNew.absolutePath
            videoAdapter?.notifyDataSetChanged()
        }
    }

    fun loadData() {
       // runBlocking waits only until getAllVideos has launched its job, which returns at once, so
       // the query itself continues on the IO dispatcher and this call does not block on it.
       runBlocking {
           getAllVideos()
       }
    }

    private suspend fun getAllVideos() {
        // Any earlier load is cancelled first, so only the latest result fills mVideos.
        getVideosTask?.cancel()
        // A fresh scope on the IO dispatcher runs the query; its job is kept so it can be
        // cancelled later.
        getVideosTask = CoroutineScope(Dispatchers.IO).launch {
            // A detached fragment has no context, so output stays null and the empty branch runs.
            val output = context?.let { AppUtils.loadVideos(it) }
            withContext(Dispatchers.Main) {
                // The progress bar is hidden whether or not anything was found.
                progressBar.visibility = View.GONE
                if (output != null && output.size > 0) {
                    tvEmptyList.visibility = View.GONE
                    rcvVideo.visibility = View.VISIBLE
                    // Results replace the list, which survives view recreation.
                    mVideos?.clear()
                    mVideos?.addAll(output)
                    videoAdapter?.notifyDataSetChanged()
                    // The thumbnail pass starts only after the list holds the new results.
                    getAllImageFromVideoList()
                }else {
                    // With no results, the empty message is shown only when the host activity
                    // reports an empty state; otherwise the views keep their visibility.
                    if (activity != null && activity is MainActivityMobile) {
                        val isEmptyVideo = (activity as MainActivityMobile).isEmptyState()
                        if(isEmptyVideo) {
                            tvEmptyList.visibility = View.VISIBLE
                            rcvVideo.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the MediaStore content URI from the item's id, for example id 42 gives the external
     * video content URI with 42 appended, and hands it with the launcher to
     * AppUtils.deleteVideoFromStore.
     */
    private fun deleteVideo(position: Int) {
        GlobalScope.launch {
            // An item without an id gives a null URI and the delete is skipped.
            val mediaUri = mVideos?.get(position)?.id?.let {
                ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    it.toLong()
                )
            }
            if (mediaUri != null) {
                intentSenderLauncher?.let { launcher ->
                    activity?.let { fragmentActivity ->
                        // The callback removes the entry once the file is gone
                        AppUtils.deleteVideoFromStore(
                            mediaUri,
                            fragmentActivity,
                            launcher,
                            object : DeleteCallback {
                                override fun onDeleted() {
                                    // This is one of two routes to removeSelectedVideo; the other
                                    // is a RESULT_OK from the confirmation launcher.
                                    removeSelectedVideo()
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Reacts to the rename and delete broadcasts with a full reload rather than a targeted update.
     */
    inner class ChangeDataReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The list is cleared and the thumbnail pass stopped before the reload.
            getAllImage?.cancel()
            mVideos?.clear()
            videoAdapter?.notifyDataSetChanged()
            loadData()
        }
    }

    private fun playVideo(position: Int) {
        val intent = Intent(context, PlayerActivity::class.java)
        // The path, name, id, size and subtitle path are passed as extras, and the source is
        // marked as "local".
        intent.putExtra("path", mVideos!![position].path)
        intent.putExtra("name", mVideos!![position].name)
        intent.putExtra("video_id", mVideos!![position].id)
        intent.putExtra("size", mVideos!![position].size)
        intent.putExtra("sub_path", mVideos!![position].subPath)
        intent.putExtra("source", "local")
        startActivity(intent)
    }

    private fun hideKeyboard(input: EditText) {
        // Hides the keyboard for the window that holds the given field.
        val imm: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
    }

    // Loads thumbnails in the background and refreshes each item on the main thread
    private fun getAllImageFromVideoList() {
        // A running pass is cancelled so two passes never write thumbnails at once.
        getAllImage?.cancel()
        // The pass walks a copy taken on the main thread, so a reload of mVideos cannot break it.
        val videos = mVideos?.let { ArrayList(it) }
        getAllImage = CoroutineScope(Dispatchers.IO).launch {
            context?.let { ctx ->
                videos?.forEach { video ->
                    val output = AppUtils.loadBitmap(ctx, video)
                    withContext(Dispatchers.Main) {
                        // Each bitmap is written on its own video on the main thread, and only the
                        // row that still shows it is rebound.
                        video.bitmap = output
                        // indexOf finds the item's current row by equality; -1 means it has left
                        // the list, so no row is rebound.
                        mVideos?.indexOf(video)?.takeIf { it >= 0 }?.let { videoAdapter?.notifyItemChanged(it) }
                    }
                }
            }
        }
    }

}
