/*
 * Drives two screens in a signed-out state, since the base setup clears the user. FeedbackActivity
 * must post the typed text to the server and show its success layout. UGCReportFragment must write
 * the chosen report to the Firestore collection ugc_report.
 */
package social

import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.feedback.FeedbackActivity
import com.cytetra.mcpe.craftmaster.screen.ugcReport.UGCReportFragment
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackAndReportTest : SocialServerTest() {

    @Test
    fun feedbackTextReachesTheServer() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.requireViewById<EditText>(R.id.edit_text_input).setText("The search is great")
        activity.requireViewById<View>(R.id.btn_submit).performClick()
        waitUntil("success shown") { activity.requireViewById<View>(R.id.layout_success_message).visibility == View.VISIBLE }
        // Comparing the whole list also checks that exactly one post was made.
        assertEquals(listOf("The search is great"), server.postedContents())
    }

    @Test
    fun commentReportIsStoredWithItsType() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = UGCReportFragment().apply {
            // The fragment receives the user, item id and source of the report under these keys.
            arguments = bundleOf("uid" to "3", "item_id" to "17", "report_from" to "Mod item comment list")
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Acts as a tap on the entry at index 11 of getReportItems, with no parent view and
        // position 0; the test expects that entry to be stored as type "Spam".
        fragment.onItemClick(null, 0, fragment.getReportItems()[11], 0)
        fragment.requireView().requireViewById<View>(R.id.btn_submit).performClick()

        // Nothing waits here, so the test expects the Firestore write and the success layout to be
        // in place as soon as the click returns.
        val doc = FirebaseFirestore.getInstance().documents("ugc_report").last()
        assertEquals("17", doc["item_id"])
        assertEquals("Spam", doc["type"])
        assertEquals(View.VISIBLE, fragment.requireView().requireViewById<View>(R.id.layout_success_message).visibility)
    }
}
