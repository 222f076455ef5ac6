/*
 * Tells the library fragment's adapter to redraw all rows, as a coroutine body with a single step
 * and no suspension. invoke creates a fresh instance through create with the given completion and
 * runs invokeSuspend once. A null adapter makes the body do nothing but return Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravato.apt.fragment

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

@DebugMetadata(
    f = "LibraryFragment.kt",
    l = [],
    i = [],
    s = [],
    n = [],
    m = "invokeSuspend",
    c = "com.bravato.apt.fragment.LibraryFragment${'$'}getAllImageFromVideoList${'$'}1${'$'}1${'$'}1${'$'}2"
)
internal class LibraryImageRefreshJob(
    private val fragment: LibraryFragment,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?>
{
    // 协程状态标签
    private var label = 0

    /**
     * 恢复当前已挂起协程的执行。
     */
    override fun invokeSuspend(result: Result<Any?>): Any?
    {
        // Since label stays 0, the exception path is not reached from invoke.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // 更新适配器
        fragment.adapter?.notifyDataSetChanged()
        return Unit
    }
    
    /**
     * 创建新的 [Continuation]，用于从初始挂起开始执行协程。
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
    {
        // A fresh instance per invoke keeps each run's completion separate, while all runs point
        // at the same fragment.
        return LibraryImageRefreshJob(fragment, completion as Continuation<Any?>)
    }
    
    /**
     * 调用 [create] 并执行协程体。
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as LibraryImageRefreshJob).invokeSuspend(Result.success(Unit))
}
