/*
 * Exercises Api end to end against StubServer under Robolectric: paging, detail parsing, likes,
 * error envelopes and token refresh. Before each test, setUp starts the server, points the Remote
 * Config base_url default at it and signs out. It also swaps a fresh AppDatabase into the
 * singleton through reflection, so repositories built during the test persist into that database.
 * signIn stores the returned user in CategoryRepository, where authenticated calls take their
 * token. A refreshed token is expected both there and in DataCacheRepository.
 */
package app.api

import android.app.Application
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** app.api.Api against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiTest {
    private val server = StubServer()
    private val api = Api()
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        server.start(0)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("base_url" to server.baseUrl()))
        CategoryRepository.getInstance().user = null
        // a fresh database behind the persisted user
        db = AppDatabase.buildDatabase(RuntimeEnvironment.getApplication())
        // Writes the private static instance fields. AppDatabase gets the new database, and
        // DataCacheRepository is cleared so its next getInstance builds over that database.
        // getDeclaredField throws if the field is not named exactly instance.
        listOf(AppDatabase::class.java to db, DataCacheRepository::class.java to null).forEach { (cls, value) ->
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, value)
        }
    }

    @After
    fun tearDown() {
        server.stop()
        db.close()
    }

    private fun signIn(email: String) = runBlocking {
        // The text after the prefix is the account's email. The double !! makes a failed sign-in
        // fail the test at once instead of later.
        api.signIn("test-id-token:$email")!!.data!!.also { CategoryRepository.getInstance().user = it }
    }

    @Test
    fun pagedListFollowsNextPage() = runBlocking {
        val first = api.getItemsBySort(1, "newest", 1, 1)!!.data!!
        assertTrue(first.hasNext)
        // Follows the page number the first response hands back rather than computing it.
        val second = api.getItemsBySort(1, "newest", first.nextPage, 1)!!.data!!
        assertFalse(second.hasNext)
        assertEquals(setOf("m-medieval-castle", "m-skyblock"), (first.items!! + second.items!!).map { it.uuid }.toSet())
    }

    @Test
    fun detailIsParsed() = runBlocking {
        val item = api.getItemDetail("m-skyblock")!!.data!!
        assertEquals("Skyblock Classic", item.name)
        assertEquals(1, item.catId)
    }

    @Test
    fun likeRaisesTheCounterOfTheSignedInUser() = runBlocking {
        signIn("alex@example.com")
        val before = api.getItemDetail("m-skyblock")!!.data!!
        assertEquals(200, api.likeItem("m-skyblock")!!.status)
        val after = api.getItemDetail("m-skyblock")!!.data!!
        assertEquals(before.likeNum + 1, after.likeNum)
        assertTrue(after.liked)
    }

    @Test
    fun errorBodyComesBackAsTheEnvelope() = runBlocking {
        val missing = api.getItemDetail("no-such-item")!!
        assertEquals(404, missing.status)
        assertNull(missing.data)
        // signed out: the server refuses, the caller still gets its status
        assertEquals(4001, api.likeItem("m-skyblock")!!.status)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val old = signIn("sam@example.com").accessToken!!
        // The server now rejects the old token, so the like returns 200 only if Api refreshed the
        // token and retried. The new token must then reach both the in-memory user and the
        // persisted one.
        server.expireToken(old)
        assertEquals(200, api.likeItem("m-skyblock")!!.status)
        val now = CategoryRepository.getInstance().user!!.accessToken!!
        assertNotEquals(old, now)
        assertEquals(now, DataCacheRepository.getInstance().getUser()!!.accessToken)
        assertTrue(api.getItemDetail("m-skyblock")!!.data!!.liked)
    }
}
