/*
 * Refreshes the bottom-sheet fragment's adapter as a coroutine body with a single step that never
 * suspends. invoke makes a new instance via create and runs invokeSuspend with a successful Unit
 * result. That run notifies the adapter if one is set and returns Unit at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravato.apt.fragment

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

@DebugMetadata(
    f = "BottomSheetAllVideoFragment.kt",
    l = [],
    i = [],
    s = [],
    n = [],
    m = "invokeSuspend",
    c = "com.bravato.apt.fragment.BottomSheetAllVideoFragment${'$'}getAllImageFromVideoList${'$'}1${'$'}1${'$'}1${'$'}1"
)
internal class BottomSheetImageRefreshJob(
    private val fragment: BottomSheetAllVideoFragment,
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
        // label is never changed, so this guard passes on every run through invoke.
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
        // Only the fragment is carried over; the value argument, which invoke passes as the scope,
        // is not kept.
        return BottomSheetImageRefreshJob(fragment, completion as Continuation<Any?>)
    }
    
    /**
     * 调用 [create] 并执行协程体。
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as BottomSheetImageRefreshJob).invokeSuspend(Result.success(Unit))
}
