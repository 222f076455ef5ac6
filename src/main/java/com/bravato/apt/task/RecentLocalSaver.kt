package com.bravato.apt.task

import android.content.Context
import android.content.Intent
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.model.RecentLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Saves a played local video, with its position, into the app's recent table in the background,
 * then tells the screens showing recent items ("change_recent") to reload.
 */
class RecentLocalSaver(var recentLocal: RecentLocal, var context: Context) {
    private var job: Job? = null

    fun save() {
        job = CoroutineScope(Dispatchers.IO).launch {
            PlayerDatabaseHelper(context).saveRecent(recentLocal)
            context.sendBroadcast(Intent("change_recent"))
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
