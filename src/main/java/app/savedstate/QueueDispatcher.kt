package app.savedstate

import coroutinecontext.DispatchContext
import coroutines.BaseDispatcher
import coroutines.DispatcherProvider

class QueueDispatcher : BaseDispatcher() {
    private val dispatchQueue = TaskQueue()

    override fun dispatch(context: DispatchContext, block: Runnable) {
        dispatchQueue.dispatchAndEnqueue(context, block)
    }

    // Dispatch is needed when the immediate main dispatcher needs it or the queue cannot run now.
    override fun isDispatchNeeded(context: DispatchContext): Boolean {
        val mainDispatcher = DispatcherProvider.getMain().getImmediate()
        return if (mainDispatcher.isDispatchNeeded(context)) {
            true
        } else {
            !dispatchQueue.canRun()
        }
    }
}
