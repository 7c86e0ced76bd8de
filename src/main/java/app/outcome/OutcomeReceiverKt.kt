/*
 * Wraps a continuation so that an OutcomeReceiver callback resumes it once.
 */
package app.outcome

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation

fun <R, E : Throwable> Continuation<R>.toOutcomeReceiver(): OutcomeReceiver<R, E> =
    ContinuationOutcomeReceiver(this)
