// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravato.apt.fragment

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

import kotlin.jvm.functions.Function2

/**
 * Coroutine body that empties the fragment's folder list, refreshes its adapter and then asks the
 * fragment to reload its folders.
 */
internal class FolderListResetTask(
    private val fragment: FolderFragment,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return FolderListResetTask(fragment, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as FolderListResetTask).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows any failure passed in before the list is cleared.
        result.getOrThrow()


        // Clearing and notifying come before reloadFolders, so the adapter shows the emptied list
        // before any reload starts.
        fragment.folderList?.clear()
        fragment.adapter?.notifyDataSetChanged()
        fragment.reloadFolders()
        // Nothing here suspends, so the body finishes in a single call.
        return kotlin.Unit
    }
}
