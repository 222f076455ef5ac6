/*
 * Appends a batch of loaded videos to the bottom-sheet fragment's list, then refreshes its adapter
 * and empty state, as a coroutine body that never suspends. invoke builds a fresh instance through
 * create and runs invokeSuspend once with a successful Unit result. The videos are read through a
 * shared Ref holder when the body runs, not when the instance is built.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravato.apt.fragment

import com.bravato.apt.model.Video
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

@DebugMetadata(
    f = "BottomSheetAllVideoFragment.kt",
    l = [],
    i = [],
    s = [],
    n = [],
    m = "invokeSuspend",
    c = "com.bravato.apt.fragment.BottomSheetAllVideoFragment${'$'}getAllVideos${'$'}2${'$'}1"
)
internal class BottomSheetAllVideosJob(
    private val videos: Ref.ObjectRef<ArrayList<Video>?>,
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
        // label is private and never changed, so it stays 0 and this guard passes on every run.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        
        // 更新 UI
        videos.element.let { videosArray ->
            if (videosArray != null && videosArray.size > 0) {
                // Only a non-null, non-empty list is appended; a null or empty one leaves the
                // list, adapter and empty state untouched.
                fragment.videoList.addAll(videosArray)
                fragment.adapter?.notifyDataSetChanged()
                // Called after addAll so it sees the enlarged list.
                fragment.updateEmptyState()
            }
        }
        return Unit
    }
    
    /**
     * 创建新的 [Continuation]，用于从初始挂起开始执行协程。
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
    {
        // Each new instance shares the same Ref and fragment, so it uses whatever list the holder
        // contains when invokeSuspend runs.
        return BottomSheetAllVideosJob(videos, fragment, completion as Continuation<Any?>)
    }
    
    /**
     * 调用 [create] 并执行协程体。
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as BottomSheetAllVideosJob).invokeSuspend(Result.success(Unit))
}
