/*
 * Builds the dialog from the stored playlists and writes the chosen video through one
 * PlayerDatabaseHelper opened in onCreateDialog. Both ways of choosing a playlist end in addTo.
 * After an add, addTo closes that helper, shows a toast and dismisses the dialog.
 */
package com.bravato.apt.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.bravato.apt.R
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.model.PlaylistItem
import com.bravato.apt.model.Video

/** Adds the "video" argument to a playlist picked from the list, or to a new one given a name. */
class AddToPlaylistDialog : DialogFragment() {

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null when the argument is missing; addTo then returns at once, without adding, closing
        // or dismissing.
        val video = requireArguments().getParcelable<Video>("video")
        val db = PlayerDatabaseHelper(requireContext())
        // Read once, so the list shows the playlists as they were when the dialog opened, and
        // click positions index this same list.
        val playlists = db.getAllPlaylists()
        val layout = layoutInflater.inflate(R.layout.dialog_add_to_playlist, null)
        val list = layout.findViewById<ListView>(R.id.lvPlaylists)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, playlists.map { it.name })
        // position indexes playlists directly because the adapter was built from playlists.map in
        // the same order.
        list.setOnItemClickListener { _, _, position, _ -> addTo(db, playlists[position].playListId, video) }
        val nameField = layout.findViewById<EditText>(R.id.edtPlaylistName)
        layout.findViewById<TextView>(R.id.tvCreatePlaylist).setOnClickListener {
            val name = nameField.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(context, "Please enter a playlist name", Toast.LENGTH_SHORT).show()
            } else {
                db.addPlayList(name)
                // Names need not be unique, so the id used is the highest one among playlists with
                // this name; for example, ids 3 and 7 both named "Trip" give 7.
                addTo(db, db.getAllPlaylists().filter { it.name == name }.maxOf { it.playListId }, video)
            }
        }
        return AlertDialog.Builder(requireContext()).setTitle("Add to playlist").setView(layout).create()
    }

    /**
     * The row is written only when the video is not in the playlist yet, but the toast and
     * dismissal happen either way.
     */
    private fun addTo(db: PlayerDatabaseHelper, playListId: Int, video: Video?) {
        val id = video?.id ?: return
        if (!db.isItemInPlaylist(playListId, id)) {
            db.addPlaylistItem(PlaylistItem(playListId, id, video.name, video.path, video.size))
        }
        db.close()
        Toast.makeText(context, "Added to playlist", Toast.LENGTH_SHORT).show()
        dismiss()
    }
}
