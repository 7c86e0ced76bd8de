/*
 * Adapts WorkManager's ListenableWorker to a suspend doWork: startWork launches it on
 * Dispatchers.Default and completes a future with its Result or its exception. Every launched
 * coroutine is a child of one shared Job, so onStopped, through cancelWork, cancels the running
 * doWork. setProgress and setForeground turn WorkManager's futures into suspending calls. They
 * return at once when the future is already done; otherwise they suspend until a listener resumes
 * the continuation, and cancelling the caller cancels the future.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.content.Context
import android.content.pm.PackageManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.tasks.DirectExecutor
import com.google.common.util.concurrent.ListenableFuture
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException

abstract class AppCoroutineWorker(appContext: Context, params: WorkerParameters) :
    ListenableWorker(appContext, params) {

    /**
     * Parent Job of the coroutine launched in startWork; cancelling it is how cancelWork stops
     * doWork.
     */
    private val scope = Job()

    /**
     * Override this to define your unit of async work.
     *
     * @return The [Result] of the computation
     */
    @Throws(
        PackageManager.NameNotFoundException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class,
        JSONException::class
    )
    /**
     * Any exception thrown here, listed or not, is caught in startWork and completes the future
     * exceptionally instead of yielding a Result.
     */
    abstract suspend fun doWork(): Result

    /**
     * Cancels the asynchronous work when `true`
     */
    open fun cancelWork() {
        // An override that skips super leaves the shared Job active, so doWork keeps running after
        // onStopped.
        scope.cancel("Task is canceled")
    }

    /**
     * Being final guarantees that cancelWork runs whenever WorkManager stops the worker.
     */
    final override fun onStopped() {
        cancelWork()
        super.onStopped()
    }

    override fun startWork(): ListenableFuture<Result> {
        // The future is returned at once, and the coroutine completes it later from a Default
        // dispatcher thread.
        return CallbackToFutureAdapter.getFuture { completer ->
            CoroutineScope(Dispatchers.Default + scope)
                .launch {
                    try {
                        val result = doWork()
                        completer.set(result)
                    } catch (throwable: Throwable) {
                        completer.setException(throwable)
                    }
                }
        }
    }

    /**
     * Sets the progress for the [AppCoroutineWorker].
     *
     * @param data Progress data
     */
    suspend fun setProgress(data: Data) {
        val future = setProgressAsync(data)
        // Fast path: an already finished future is read without suspending, and ExecutionException
        // is unwrapped so the caller sees the original cause.
        if (future.isDone) {
            try {
                future.get()
            } catch (throwable: ExecutionException) {
                throw throwable.cause ?: throwable
            }
        } else {
            // The listener is registered with DirectExecutor and resumes this continuation when
            // the future finishes.
            suspendCancellableCoroutine<Void?> { cont ->
                future.addListener(
                    ProgressCompletionRunnable(cont, future),
                    DirectExecutor
                )
                // Cancelling the awaiting coroutine cancels the future without interrupting it,
                // because cancel is called with false.
                cont.invokeOnCancellation(ProgressCancelHandler(future))
            }
        }
    }

    /**
     * Sets the foreground info for the [AppCoroutineWorker].
     *
     * @param foregroundInfo foreground info
     */
    suspend fun setForeground(foregroundInfo: ForegroundInfo) {
        // Same fast-path and suspend logic as setProgress, applied to the foreground-info future.
        val future = setForegroundAsync(foregroundInfo)
        if (future.isDone) {
            try {
                future.get()
            } catch (throwable: ExecutionException) {
                throw throwable.cause ?: throwable
            }
        } else {
            suspendCancellableCoroutine<Void?> { cont ->
                future.addListener(
                    FutureCompletionRunnable(cont, future),
                    DirectExecutor
                )
                cont.invokeOnCancellation(FutureCancelHandler(future))
            }
        }
    }

    private class ProgressCompletionRunnable(
        private val cont: CancellableContinuation<Void?>,
        private val future: ListenableFuture<Void?>
    ) :
        Runnable {
        override fun run() {
            try {
                // get cannot block here, because the listener runs only after the future has
                // completed.
                cont.resume(future.get())
            } catch (throwable: Throwable) {
                val cause = throwable.cause ?: throwable
                // A cancelled future cancels the continuation rather than failing it. Other errors
                // resume it with the cause unwrapped from ExecutionException, so a failed progress
                // update is rethrown from setProgress as its original exception.
                if (throwable is CancellationException) {
                    cont.cancel(cause)
                } else {
                    cont.resumeWithException(cause)
                }
            }
        }
    }

    private class ProgressCancelHandler constructor(
        private val future: ListenableFuture<Void?>
    ) :
        (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            // Only requests cancellation of the pending future; the cause is ignored.
            future.cancel(false)
        }
    }

    private class FutureCompletionRunnable(
        private val cont: CancellableContinuation<Void?>,
        private val future: ListenableFuture<Void?>
    ) :
        Runnable {
        /**
         * Identical to ProgressCompletionRunnable, but resumes setForeground's continuation.
         */
        override fun run() {
            try {
                cont.resume(future.get())
            } catch (throwable: Throwable) {
                val cause = throwable.cause ?: throwable
                if (throwable is CancellationException) {
                    cont.cancel(cause)
                } else {
                    cont.resumeWithException(cause)
                }
            }
        }
    }

    private class FutureCancelHandler constructor(
        private val future: ListenableFuture<Void?>
    ) :
        (Throwable?) -> Unit {
        /**
         * Mirrors ProgressCancelHandler: a cancelled setForeground call cancels its future without
         * interruption.
         */
        override fun invoke(cause: Throwable?) {
            future.cancel(false)
        }
    }
}
