package com.cytetra.mcpe.craftmaster.screen

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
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
