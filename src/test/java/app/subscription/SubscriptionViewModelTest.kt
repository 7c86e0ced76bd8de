/*
 * Checks how SubscriptionViewModel turns billing answers into the premium flag. With no store to
 * connect to, no purchases appear and premium stays false. A purchase grants premium only once it
 * is acknowledged. Before each test, a fresh AppDatabase is put into the singleton by reflection,
 * and the shared CategoryRepository premium flag is reset. idle() drains the main looper between
 * steps, so results posted back from other threads land before the assertions run.
 */
package app.subscription

import android.app.Application
import android.os.Looper
import app.repository.CategoryRepository
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionViewModelTest {
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        db = AppDatabase.buildDatabase(RuntimeEnvironment.getApplication())
        // Sets the static field whose name matches "instance" (case ignored), so code that asks
        // AppDatabase for its singleton gets this test's database; set(null, …) works only because
        // the field is static.
        AppDatabase::class.java.declaredFields.first { it.name.equals("instance", true) }
            .apply { isAccessible = true }.set(null, db)
        // CategoryRepository is a process-wide singleton, so a true left by an earlier test would
        // otherwise leak into this one.
        CategoryRepository.getInstance().isPremium = false
    }

    @After
    fun tearDown() = db.close()

    /**
     * Builds a Purchase from raw purchase JSON and a signature string; only the acknowledged flag
     * changes between calls.
     */
    private fun purchase(acknowledged: Boolean) = Purchase(
        """{"orderId":"GPA.1","packageName":"com.cytetra.mcpe.craftmaster","productId":"weekly",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token","acknowledged":$acknowledged}""", "sig")

    /**
     * Three rounds of draining the main looper, with 50 ms sleeps between them, give background
     * work at least about 150 ms to post its results back and have them run.
     */
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    @Test
    fun withoutAStoreNothingIsPurchased() {
        val model = SubscriptionViewModel(RuntimeEnvironment.getApplication())
        // With no store to reach, the expected outcome is that purchasesLiveData stays unset and
        // premium stays false.
        model.resetAndReconnect()
        idle()
        assertNull(model.purchasesLiveData.value)
        assertFalse(CategoryRepository.getInstance().isPremium)
    }

    @Test
    fun premiumOnlyOnceEveryPurchaseIsAcknowledged() {
        val model = SubscriptionViewModel(RuntimeEnvironment.getApplication())
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

        // Feeds a query answer straight into the callback, as the billing client would; a single
        // unacknowledged purchase must not grant premium.
        model.onQueryPurchasesResponse(ok, listOf(purchase(acknowledged = false)))
        idle()
        assertFalse(CategoryRepository.getInstance().isPremium)

        // The same purchase, now acknowledged, is enough to turn premium on.
        model.onQueryPurchasesResponse(ok, listOf(purchase(acknowledged = true)))
        idle()
        assertTrue(CategoryRepository.getInstance().isPremium)
    }
}
