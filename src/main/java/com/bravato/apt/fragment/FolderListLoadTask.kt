// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravato.apt.fragment

import android.view.View

import com.bravato.apt.R
import com.bravato.apt.model.Folder
import com.bravato.apt.ui.MainActivityMobile

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

import kotlin.jvm.functions.Function2

/**
 * Coroutine body that copies a loaded folder list into the fragment and switches between the list
 * view and the empty-state text; each run gets a fresh instance from create.
 */
internal class FolderListLoadTask(
    private val folders: java.util.ArrayList<Folder>?,
    private val fragment: FolderFragment,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Reuses the same folders and fragment and binds them to the given completion, so every
        // invocation sees the same inputs.
        return FolderListLoadTask(folders, fragment, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        // Builds a fresh instance and runs the body right away with a success result; the body
        // never suspends, so this returns Unit directly.
        return (create(p1, p2) as FolderListLoadTask).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows any failure passed in before any view is touched.
        result.getOrThrow()
        // A null or empty list skips to the else branch; otherwise the folders are appended after
        // whatever folderList already holds, so three folders on a list of two gives five.
        if (folders != null && folders.size > 0) {
            // view!! throws if the fragment currently has no view.
            fragment.view!!.findViewById<View>(R.id.folderEmptyText).visibility = View.GONE
            fragment.view!!.findViewById<View>(R.id.folderRecyclerView).visibility = View.VISIBLE
            fragment.folderList?.addAll(folders)
            fragment.adapter?.notifyDataSetChanged()
        } else {
            // The empty text is shown only when the host is MainActivityMobile and reports an
            // empty state; otherwise visibility stays as it was.
            if (fragment.activity is MainActivityMobile) {
                if ((fragment.activity as MainActivityMobile).isEmptyState()) {
                    fragment.view!!.findViewById<View>(R.id.folderEmptyText).visibility = View.VISIBLE
                    fragment.view!!.findViewById<View>(R.id.folderRecyclerView).visibility = View.GONE
                }
            }
        }
        return kotlin.Unit
    }
}
