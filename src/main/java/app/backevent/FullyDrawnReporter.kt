/*
 * Reports once that the screen is fully drawn. When reportRunnable runs, it calls reportFullyDrawn
 * and then markFullyDrawn, but only if pendingCount is zero and no report was made. All state is
 * guarded by lock. markFullyDrawn sets reported, then runs and clears the queued callbacks.
 */
package app.backevent

import java.util.concurrent.Executor

class FullyDrawnReporter(
    private val executor: Executor,
    private val reportFullyDrawn: () -> Unit
) {

    val lock = Any()
    val reportRunnable = Runnable { runReport(this) }
    private var reportPending = false
    private var reported = false
    private var pendingCount = 0
    private val callbacks = ArrayList<() -> Unit>()

    fun markFullyDrawn() {
        synchronized(lock) {
            this.reported = true
            for (callback in callbacks) {
                callback()
            }
            callbacks.clear()
        }
    }

    val isReported: Boolean
        get() {
            synchronized(lock) {
                return this.reported
            }
        }

    companion object {
        private fun runReport(reporter: FullyDrawnReporter) {
            synchronized(reporter.lock) {
                reporter.reportPending = false
                // Once reported is true, a later run only resets reportPending and reports
                // nothing.
                if (reporter.pendingCount == 0 && !reporter.reported) {
                    reporter.reportFullyDrawn()
                    reporter.markFullyDrawn()
                }
            }
        }
    }
}
