package com.bravato.apt.task

import android.content.Context
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.model.RecentLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Saves a played local video, with its position, into the app's recent table in the background. */
class RecentLocalSaver(var recentLocal: RecentLocal, var context: Context) {
    private var job: Job? = null

    fun save() {
        job = CoroutineScope(Dispatchers.IO).launch {
            PlayerDatabaseHelper(context).saveRecent(recentLocal)
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
