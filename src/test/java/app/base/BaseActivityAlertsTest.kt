/*
 * Checks that BaseActivity runs its three setup hooks in order while the activity is created. Also
 * checks that an error raised on a BaseViewModel, once observed through observeAlerts, appears as
 * a dialog showing the message text.
 */
package app.base

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import app.contextutil.observeAlerts
import com.cytetra.mcpe.craftmaster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivityAlertsTest {

    class HostActivity : BaseActivity() {
        val model = BaseViewModel()
        val hooks = mutableListOf<String>()
        /**
         * Any existing layout works here; the test only looks at the hook order and the dialog.
         */
        override fun getLayoutId() = R.layout.view_holder_list_load_more_item
        override fun initView(savedInstanceState: Bundle?) { hooks += "initView" }
        override fun observeData() { hooks += "observeData"; model.events.observeAlerts(this, this) }
        override fun setUpData() { hooks += "setUpData" }
    }

    @Test
    fun errorsFromTheViewModelShowAsAnAlert() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        assertEquals(listOf("initView", "observeData", "setUpData"), activity.hooks)

        activity.model.showError("Server is busy")
        // Event delivery and showing the dialog are posted to the main looper, so the looper is
        // drained before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Server is busy", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
