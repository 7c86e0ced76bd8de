/*
 * Suspends until a Play services Task finishes, then returns its result or throws its exception. A
 * task that has already finished is answered at once. Otherwise a completion listener resumes the
 * coroutine on whichever thread completes the task.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T = awaitWithCancellation(null)
suspend fun <T> Task<T>.awaitWithCancellation(cancellationTokenSource: CancellationTokenSource?): T {
    if (isComplete) {
        exception?.let {
            throw it
        }
        if (isCanceled) {
            throw CancellationException("Task $this was cancelled normally.")
        }
        return result
    }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor) { task ->
            task.exception?.let {
                cont.resumeWithException(it)
            } ?: run {
                if (task.isCanceled) {
                    // A cancelled task cancels the awaiting coroutine, so the caller sees a
                    // CancellationException.
                    cont.cancel()
                } else {
                    cont.resume(task.result)
                }
            }
        }

        // Cancelling the coroutine also cancels the token source. With null, as passed by await,
        // the task keeps running.
        cancellationTokenSource?.let { source ->
            cont.invokeOnCancellation { source.cancel() }
        }
    }
}
