package com.bravato.apt.fragment

import kotlinx.coroutines.CoroutineScope

/**
 * The hand-written coroutine bodies (SuspendLambda subclasses of arity 2) are what a
 * `suspend CoroutineScope.() -> Unit` lambda compiles to, so they are launched as one.
 */
@Suppress("UNCHECKED_CAST")
internal fun Function<*>.asBlock(): suspend CoroutineScope.() -> Unit =
    this as suspend CoroutineScope.() -> Unit
