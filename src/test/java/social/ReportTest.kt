/*
 * Runs ReportItemViewModel on a mod fetched from the API. It selects a report type and
 * description, submits the report, and expects a new ugc_report document in Firestore with the
 * item id, the type and the description.
 */
package social

import app.constants.LoadState
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.ReportItemViewModel

@RunWith(RobolectricTestRunner::class)
class ReportTest : SocialServerTest() {

    @Test
    fun itemReportIsStoredWithItsTypeAndDescription() {
        val mod: ModItemModel = runBlocking { app.api.Api().getItemDetail("m-skyblock")!!.data!! }
        val vm = ReportItemViewModel()
        vm.loadModItem(mod)
        assertEquals("Skyblock Classic", vm.getItemName())
        // No report type is selected until one is set.
        assertNull(vm.getSelectedReportType())

        // The test expects type id 2 to be stored as "Spam".
        vm.setReportTypeId(2)
        vm.setDescription("Posted three times")
        vm.submitReport()
        // Unlike the fragment report, this one is awaited through loadState reaching DONE.
        waitUntil("report sent") { vm.loadState.value == LoadState.DONE }
        val doc = FirebaseFirestore.getInstance().documents("ugc_report").last()
        assertEquals("m-skyblock", doc["item_id"])
        assertEquals("Spam", doc["type"])
        assertEquals("Posted three times", doc["description"])
    }
}
