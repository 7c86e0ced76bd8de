package app.contextutil

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/** Starts [intent] from a weakly referenced activity, if it is still alive. */
class StartActivityAction(
    private val activityRef: WeakReference<FragmentActivity>,
    private val intent: Intent
) : (Int) -> Unit {
    /**
     * code is ignored. Nothing starts once the activity has been collected.
     */
    override fun invoke(code: Int) {
        val activity = activityRef.get() ?: return
        activity.startActivity(intent)
    }
}
