/*
 * Stand-in for Anko's org.jetbrains.anko.doAsync (Anko is not served), as LogCache calls it:
 * the block runs once on a background (daemon) thread, and a throwable goes to exceptionHandler.
 * Not here: Anko's weak reference, uiThread/onComplete helpers, or any other Anko function.
 */
package org.jetbrains.anko

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>

private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> =
        executor.submit(Callable<Unit> {
            try {
                AnkoAsyncContext<T>().task()
            } catch (t: Throwable) {
                exceptionHandler?.invoke(t)
            }
        })
