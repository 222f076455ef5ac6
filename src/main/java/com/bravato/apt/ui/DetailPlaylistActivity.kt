/*
 * Shows the videos of one playlist, chosen by the "playlist_id" and "playlist_name" intent extras,
 * as a list, or a placeholder when the playlist is empty. onCreate wires the views and the
 * adapter, registers a receiver for "add_video_bottom", and calls loadData. loadData fills the
 * shared datas list from the database helper and starts a background pass that fills in
 * thumbnails. Deleting one item or clearing all of them removes rows through the helper, drops
 * only the items whose removal returned 1, switches between list and placeholder, and broadcasts
 * "change_data". dispatchKeyEvent moves D-pad focus between the back button, the options button
 * and the list.
 */
package com.bravato.apt.ui

import adapters.PlaylistAdapter
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bravato.apt.PlayerActivity
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.fragment.BottomSheetAllVideoFragment
import com.bravato.apt.model.PlaylistItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import listeners.PlaylistItemListener

class DetailPlaylistActivity : AppCompatActivity() {
  var db: PlayerDatabaseHelper? = null
  var adapter: PlaylistAdapter? = null
  private var getAllImage: Job? = null
  private var changeDataReceiver: ChangeDataReceiver? = null
  /**
   * Stays -1 until onCreate reads the "playlist_id" extra, and also stays -1 when that extra is
   * missing, so loadData then queries with -1.
   */
  private var playListId = -1
  private var playListName: String? = ""
  /**
   * The same list object is passed to the adapter in onCreate, so every change made here is
   * followed by notifyDataSetChanged.
   */
  var datas: ArrayList<PlaylistItem?> = ArrayList()
  private var selectedPos: Int? = -1
  /**
   * onItemClicked is left empty because taps are handled by the ListView's own click listener in
   * onCreate; the item's menu opens the per-item sheet.
   */
  private val mOnClickItemPlaylist = object : PlaylistItemListener {
    override fun onItemClicked(position: Int) {
    }

    override fun onItemMenu(position: Int) {
      showItemDialog(position)
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  private fun removeItem(i: Int) {
    // Indexes datas directly, so a position that is out of range after an earlier removal throws.
    // Only a return code of 1 counts as success; any other result leaves the list unchanged and
    // sends no broadcast.
    val item = datas[i]
    val code = item?.let { db?.removeItemFromPlaylist(it.playListId, it.videoId) }
    if (code == 1) {
      datas.remove(item)
      adapter?.notifyDataSetChanged()
      if (datas.isEmpty()) {
        findViewById<LinearLayout>(R.id.vPlaceholder).visibility = View.VISIBLE
        findViewById<ListView>(R.id.lvPlaylist).visibility = View.GONE
      } else {
        findViewById<LinearLayout>(R.id.vPlaceholder).visibility = View.GONE
        findViewById<ListView>(R.id.lvPlaylist).visibility = View.VISIBLE
      }
      // This activity's receiver filters only "add_video_bottom", so this "change_data" broadcast
      // does not make it reload itself.
      val changeIntent = Intent()
      changeIntent.action = "change_data"
      sendBroadcast(changeIntent)
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  private fun removeAllItems() {
    // selected is the same list as datas, not a copy. Items are only collected in the loop and
    // removed afterwards, because removing during the index walk would shift later items past i.
    val selected = datas
    val removeList: ArrayList<PlaylistItem?> = ArrayList()
    val len = selected.size
    var i = 0
    // The guard is needed because a do-while runs its body once even for an empty list, and
    // selected[0] would then throw.
    if (len > 0) {
      do {
        val item = selected[i]
        val code = item?.let { db?.removeItemFromPlaylist(it.playListId, it.videoId) }
        if (code == 1) removeList.add(item)
        ++i
      } while (i < len)
    }
    // Example: three items where the helper returns 1 for two of them leaves one item, so the list
    // stays visible and the placeholder stays hidden.
    datas.removeAll(removeList.toSet())
    adapter?.notifyDataSetChanged()
    if (datas.isEmpty()) {
      findViewById<LinearLayout>(R.id.vPlaceholder).visibility = View.VISIBLE
      findViewById<ListView>(R.id.lvPlaylist).visibility = View.GONE
    } else {
      findViewById<LinearLayout>(R.id.vPlaceholder).visibility = View.GONE
      findViewById<ListView>(R.id.lvPlaylist).visibility = View.VISIBLE
    }
    // Broadcast even when no row was removed.
    val changeIntent = Intent()
    changeIntent.action = "change_data"
    sendBroadcast(changeIntent)
  }

  // Builds thumbnails in the background and applies each one on the main thread
  private fun loadThumbnails() {
    getAllImage?.cancel()
    // Cancels any earlier pass first so only one job writes thumbnails at a time. The pass walks a
    // copy taken here, so removals from datas meanwhile cannot break it.
    val items = ArrayList(datas)
    getAllImage = CoroutineScope(Dispatchers.IO).launch {
      items.forEach { video ->
        val thumb = video?.let { AppUtils.getThumbnail(applicationContext, it) }
        // The thumb is set and the adapter refreshed on the main thread, once per item, so
        // thumbnails appear one by one.
        withContext(Dispatchers.Main) {
          video?.thumb = thumb
          adapter?.notifyDataSetChanged()
        }
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private fun showActionDialog() {
    // Uses the same layout as showItemDialog but keeps the add row and acts on the whole playlist.
    // The sheet is forced to the expanded state so all rows show at once.
    val dialog = BottomSheetDialog(this)
    val layout = LayoutInflater.from(this).inflate(R.layout.dialog_action_detail_playlist, null)
    dialog.setContentView(layout)
    val sheetBehavior: BottomSheetBehavior<*> =
      BottomSheetBehavior.from(layout.parent as View)
    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    val tvNameItemPlaylist = dialog.findViewById<TextView>(R.id.tvNameItemPlaylist)
    val tvDelete = dialog.findViewById<TextView>(R.id.tvDelete)
    tvNameItemPlaylist?.text = playListName
    tvDelete?.text = "Clear"
    val onClickListener = View.OnClickListener {
      when (it.id) {
        R.id.vAddItemToPlaylist -> {
          dialog.dismiss()
          val bottomAllVideoFragment = BottomSheetAllVideoFragment()
          val bundle = Bundle()
          bundle.putInt("playlist_id", playListId)
          bottomAllVideoFragment.arguments = bundle
          bottomAllVideoFragment.show(supportFragmentManager, bottomAllVideoFragment.tag)
        }
        R.id.vPlay -> {
          dialog.dismiss()
          // Play starts from the first item and does nothing when the playlist is empty.
          if (datas.size > 0) {
            val intent = Intent(applicationContext, PlayerActivity::class.java)
            intent.putExtra("path", datas[0]?.videoPath)
            intent.putExtra("name", datas[0]?.videoName)
            intent.putExtra("size", datas[0]?.videoSize.toString())
            intent.putExtra("video_id", datas[0]?.videoId)
            intent.putExtra("playlist_id", playListId)
            intent.putExtra("source", "local")
            startActivity(intent)
          }
        }
        R.id.vDeleteItemPlaylist -> {
          dialog.dismiss()
          removeAllItems()
        }
      }
    }
    val vPlay: LinearLayout? = dialog.findViewById(R.id.vPlay)
    val vDeleteItemPlaylist: LinearLayout? = dialog.findViewById(R.id.vDeleteItemPlaylist)
    val vAddItemToPlaylist: View? = dialog.findViewById(R.id.vAddItemToPlaylist)
    vAddItemToPlaylist?.setOnClickListener(onClickListener)
    vPlay?.setOnClickListener(onClickListener)
    vDeleteItemPlaylist?.setOnClickListener(onClickListener)
    dialog.show()
  }

  @SuppressLint("SetTextI18n")
  private fun showItemDialog(position: Int) {
    val dialog = BottomSheetDialog(this)
    val layout = LayoutInflater.from(this).inflate(R.layout.dialog_action_detail_playlist, null)
    dialog.setContentView(layout)
    val bottomSheetBehavior: BottomSheetBehavior<*> =
      BottomSheetBehavior.from(layout.parent as View)
    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    val tvNameItemPlaylist = dialog.findViewById<TextView>(R.id.tvNameItemPlaylist)
    val vAddItemToPlaylist: View? = dialog.findViewById(R.id.vAddItemToPlaylist)
    vAddItemToPlaylist?.visibility = View.GONE
    tvNameItemPlaylist?.text = datas[position]?.videoName
    val onClickListener = View.OnClickListener {
      selectedPos = position
      when (it.id) {
        R.id.vPlay -> {
          dialog.dismiss()
          val intent = Intent(applicationContext, PlayerActivity::class.java)
          intent.putExtra("path", datas[position]?.videoPath)
          intent.putExtra("name", datas[position]?.videoName)
          intent.putExtra("size", datas[position]?.videoSize.toString())
          intent.putExtra("video_id", datas[position]?.videoId)
          intent.putExtra("playlist_id", playListId)
          intent.putExtra("source", "local")
          startActivity(intent)
        }
        R.id.vDeleteItemPlaylist -> {
          dialog.dismiss()
          removeItem(position)
        }
      }
    }
    val vPlay: LinearLayout? = dialog.findViewById(R.id.vPlay)
    val vDeleteItemPlaylist: LinearLayout? = dialog.findViewById(R.id.vDeleteItemPlaylist)
    vPlay?.setOnClickListener(onClickListener)
    vDeleteItemPlaylist?.setOnClickListener(onClickListener)
    dialog.show()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_playlist)
    intent?.let {
      // Name and id are read only when the activity was started with an intent; a missing name
      // extra gives null text.
      playListName = it.getStringExtra("playlist_name")
      findViewById<TextView>(R.id.tvNamePlaylist).text = playListName
      playListId = it.getIntExtra("playlist_id", -1)
    }
    findViewById<ImageView>(R.id.ivBack).setOnClickListener {
      finish()
    }
    db = PlayerDatabaseHelper(applicationContext)
    // The adapter and list are set up before loadData so the first notifyDataSetChanged has an
    // adapter to refresh.
    adapter = PlaylistAdapter(
      applicationContext,
      datas
    )
    adapter?.setItemListener(mOnClickItemPlaylist)
    findViewById<ListView>(R.id.lvPlaylist).adapter = adapter
    findViewById<ListView>(R.id.lvPlaylist).onItemClickListener =
      AdapterView.OnItemClickListener { _, _, position, _ ->
        val selected = datas
        // Guards against a position beyond the current list size.
        if (selected.size > position) {
          val intent = Intent(applicationContext, PlayerActivity::class.java)
          intent.putExtra("path", selected[position]?.videoPath)
          intent.putExtra("name", selected[position]?.videoName)
          intent.putExtra("size", selected[position]?.videoSize.toString())
          intent.putExtra("video_id", selected[position]?.videoId)
          intent.putExtra("playlist_id", playListId)
          intent.putExtra("source", "local")
          startActivity(intent)
        }
      }
    findViewById<ListView>(R.id.lvPlaylist).onItemLongClickListener =
      AdapterView.OnItemLongClickListener { _, _, position, _ ->
        showItemDialog(position)
        // Returning true consumes the long press, so the ordinary item click does not also fire.
        return@OnItemLongClickListener true
      }
    registerChangeReceiver()
    findViewById<TextView>(R.id.tvAddVideo)?.setOnClickListener {
      val bottomAllVideoFragment = BottomSheetAllVideoFragment()
      val bundle = Bundle()
      bundle.putInt("playlist_id", playListId)
      bottomAllVideoFragment.arguments = bundle
      bottomAllVideoFragment.show(supportFragmentManager, bottomAllVideoFragment.tag)
    }
    findViewById<ImageView>(R.id.ivOption).setOnClickListener {
      showActionDialog()
    }
    loadData()
  }

  /**
   * Returning true consumes the key. This stops LEFT from leaving the back button and RIGHT from
   * leaving the options button, and sends RIGHT from the list up to the options button.
   */
  override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    var keycode: Int? = event?.keyCode
    var action: Int? = event?.action
    if (action == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
      if (findViewById<ImageView>(R.id.ivOption).isFocused) {
        findViewById<ImageView>(R.id.ivBack).requestFocus()
        return true
      }
      if (findViewById<ImageView>(R.id.ivBack).isFocused) {
        return true
      }
    }

    if (action == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
      if (findViewById<ImageView>(R.id.ivOption).isFocused || findViewById<ImageView>(R.id.ivBack).isFocused) {
        // DOWN from the header goes to the list when it is visible, otherwise to the add-video
        // button in the placeholder; if neither is visible the event falls through.
        if (findViewById<ListView>(R.id.lvPlaylist).visibility == View.VISIBLE) {
          findViewById<ListView>(R.id.lvPlaylist).requestFocus()
          return true
        } else if (findViewById<LinearLayout>(R.id.vPlaceholder).visibility == View.VISIBLE) {
          findViewById<TextView>(R.id.tvAddVideo).requestFocus()
          return true
        }
      }
    }

    if (action == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      if (findViewById<ImageView>(R.id.ivBack).isFocused) {
        findViewById<ImageView>(R.id.ivOption).requestFocus()
        return true
      }
      if (findViewById<ListView>(R.id.lvPlaylist).isFocused) {
        findViewById<ImageView>(R.id.ivOption).requestFocus()
        return true
      }
      if (findViewById<ImageView>(R.id.ivOption).isFocused) {
        return true
      }
    }
    // Keys not handled above keep the default focus behaviour.
    return super.dispatchKeyEvent(event)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels the thumbnail job so it stops touching the adapter after the activity is gone.
    getAllImage?.cancel()
    unregisterChangeReceiver()
  }

  @SuppressLint("NotifyDataSetChanged")
  private fun loadData() {
    // The block contains no suspension point, so the query and view updates run synchronously on
    // the calling thread.
    runBlocking {
      db?.let { database ->
        val videos = database.getPlaylistItemsById(playListId)
        // An empty or null result only switches to the placeholder. datas is not cleared here, so
        // callers that reload must clear it first.
        if (videos.isNullOrEmpty()) {
          findViewById<LinearLayout>(R.id.vPlaceholder).visibility = View.VISIBLE
          findViewById<ListView>(R.id.lvPlaylist).visibility = View.GONE
        } else {
          findViewById<LinearLayout>(R.id.vPlaceholder).visibility = View.GONE
          findViewById<ListView>(R.id.lvPlaylist).visibility = View.VISIBLE
          // Appends to datas rather than replacing it; the receiver clears the list before calling
          // this.
          datas.addAll(videos)
          adapter?.notifyDataSetChanged()
          loadThumbnails()
        }
      }
    }
  }

  @SuppressLint("WrongConstant")
  private fun registerChangeReceiver() {
    val intentFilter = IntentFilter()
    intentFilter.addAction("add_video_bottom")
    changeDataReceiver = ChangeDataReceiver()
    // From Android 13 (API 33) a receiver registered at runtime must be given an export flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(changeDataReceiver, intentFilter, Context.RECEIVER_EXPORTED)
    } else registerReceiver(changeDataReceiver, intentFilter)
  }

  private fun unregisterChangeReceiver() {
    // The null check covers the case where registerChangeReceiver never ran.
    if (changeDataReceiver != null) unregisterReceiver(changeDataReceiver)
  }

  @SuppressLint("NotifyDataSetChanged")
  inner class ChangeDataReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      // Clears first because loadData appends, which would otherwise duplicate every item on each
      // broadcast.
      datas.clear()
      adapter?.notifyDataSetChanged()
      loadData()
    }
  }
}
