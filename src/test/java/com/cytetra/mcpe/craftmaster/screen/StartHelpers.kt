package com.cytetra.mcpe.craftmaster.screen

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.Shadows.shadowOf

/**
 * Points the app's server setting (Remote Config default base_url) at [url] (with [more] Remote Config values), and starts WorkManager as
 * the androidx.startup provider does on a device (Robolectric creates no content providers).
 */
fun pointBaseUrlAt(url: String, vararg more: Pair<String, Any>) {
    try {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric leaves processName null; without it WorkManager takes this for a secondary process and runs no work.
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(app.packageName).build())
    } catch (alreadyStarted: IllegalStateException) {
    }
    // A defaults map replaces the XML defaults, so the rate prompt's launch rule (an interval of 0 throws) comes along.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(
        mapOf<String, Any>("base_url" to url, "rate_prompt_threshold" to 5, "rate_prompt_interval" to 5) + more)
}

/** Runs the main looper until [done] holds or about [seconds] have passed; returns [done]'s last answer. */
fun waitFor(seconds: Int = 10, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return done()
}

/** The texts of every shown TextView under [view], in drawing order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Runs the worker that [create] makes with [input], as WorkManager runs enqueued work; returns its result. */
fun runWorker(input: Data, create: (Context, WorkerParameters) -> ListenableWorker): ListenableWorker.Result {
    val app = RuntimeEnvironment.getApplication()
    val wm = WorkManager.getInstance(app) as WorkManagerImpl
    val done = CallbackToFutureAdapter.getFuture<Void?> { it.set(null); "done" }
    val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        Executors.newSingleThreadExecutor(), wm.workTaskExecutor, wm.configuration.workerFactory, { _, _, _ -> done }, { _, _, _ -> done })
    return create(app, params).startWork().get(30, TimeUnit.SECONDS)
}
