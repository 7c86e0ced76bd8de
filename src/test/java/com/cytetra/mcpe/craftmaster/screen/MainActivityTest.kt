/*
 * Drives MainActivity under Robolectric through its launch paths: home feed, error state, rate
 * prompt, recreation with the promo showing, the shared activity reference, and the contact-us
 * chat. Each test points base_url either at StubServer or at loopback port 1, where nothing
 * listens, and it does so before the activity is built. The server is created per test instance
 * and stopped after every test. The repository singletons outlive a test, so the contact-us test
 * clears the user it stores in finally.
 */
package com.cytetra.mcpe.craftmaster.screen

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class MainActivityTest {
    private val server = StubServer()

    @After
    fun stop() = server.stop()

    @Test
    fun launchShowsHomeFeedFromServer() {
        server.start(0)
        pointBaseUrlAt(server.baseUrl())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.viewList)
        // header, promo banner and search box come first; the server's sections follow
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) > 3 })
        // Once the feed has filled, the error layout must stay hidden.
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.layout_error).visibility)
        assertTrue(waitFor { shownTexts(activity.window.decorView).contains("Popular maps") })
        // the tabs are joined to the graph: the More tab opens its screen
        activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.moreFragment
        // Navigation from the tab selection does not happen at once, so the destination is polled.
        assertTrue(waitFor { activity.findNavController(R.id.root_nav_host).currentDestination?.id == R.id.moreFragment })
    }

    @Test
    fun everyFifthLaunchPromptsForARating() {
        // Nothing listens on port 1 of loopback, so requests fail and only the launch counting
        // matters here.
        pointBaseUrlAt("http://127.0.0.1:1")
        // earlier launches up to one short of a multiple of 5 (the rate prompt's threshold and interval)
        val cache = app.repository.DataCacheRepository.getInstance()
        // Example: with a stored count of 7, appOpened runs twice to reach 9, because (8+1)%5 is 4
        // and (9+1)%5 is 0; this launch then brings the count to 10, a multiple of 5.
        kotlinx.coroutines.runBlocking { while ((cache.getAppOpenCount() + 1) % 5 != 0) cache.appOpened() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { activity.findNavController(R.id.root_nav_host).currentDestination?.id == R.id.rateBottomSheet })
    }

    @Test
    fun launchWithoutServerShowsErrorState() {
        pointBaseUrlAt("http://127.0.0.1:1")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val error = activity.requireViewById<View>(R.id.layout_error)
        // The error layout shows up only after the failed request comes back, so it is polled.
        assertTrue(waitFor { error.visibility == View.VISIBLE })
        assertEquals(activity.getString(R.string.error_server_is_maintenance_title),
            activity.requireViewById<TextView>(R.id.tvMessageTitle).text.toString())
        // A missing adapter counts as 0 items, the same as an empty list.
        assertEquals(0, activity.requireViewById<RecyclerView>(R.id.viewList).adapter?.itemCount ?: 0)
    }

    @Test
    fun recreatingWithThePromoUpKeepsOneSetOfCategories() {
        // The extra Remote Config value in_app carries the promo's JSON; the promo fragment is
        // found by the tag "inapp".
        pointBaseUrlAt("http://127.0.0.1:1", "in_app" to """{"title":"Try our maps app","url":"https://example.com"}""")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitFor { controller.get().supportFragmentManager.findFragmentByTag("inapp") != null })
        // Recreating runs the category setup again while the promo fragment is restored; the
        // shared singleton must still hold one set.
        controller.recreate()
        // Eight is the size of one set; loading twice into the same singleton list would give
        // more.
        assertEquals(8, CategoryRepository.getInstance().categories.size)
    }

    @Test
    fun destroyingAnOlderMainActivityKeepsTheNewerOneShared() {
        pointBaseUrlAt("http://127.0.0.1:1")
        // Kept as a controller, not an activity, so it can be destroyed after the second one
        // exists.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the old instance goes away only after the new one took over
        first.destroy()
        // === checks identity, so this passes only if the shared reference still points at the
        // newer instance and was not cleared by the older one's destroy.
        assertTrue(MainActivity.getActivityRef()?.get() === second)
    }

    @Test
    fun contactUsOpensFromASecondMainActivity() {
        server.start(0)
        pointBaseUrlAt(server.baseUrl())
        // Builds and destroys a first launch, so the tested activity is the second MainActivity in
        // this process.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        // a signed-in user, as the launch reads it back
        val cache = app.repository.DataCacheRepository.getInstance()
        // The token comes from server.tokenFor, so the server accepts this user; id 3 is set on
        // the built model.
        runBlocking { cache.setUser(UserModel("Sam Redstone", null, server.tokenFor("sam@example.com"), null, null).apply { id = 3 }) }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val nav = activity.findNavController(R.id.root_nav_host)
            activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.moreFragment
            assertTrue(waitFor { nav.currentDestination?.id == R.id.moreFragment })
            activity.requireViewById<View>(R.id.btn_contact_us).performClick()
            assertTrue(waitFor { nav.currentDestination?.id == R.id.contactUsFragment })
            // the chat's first load runs 400 ms after it opens
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
            assertTrue(waitFor { (activity.findViewById<RecyclerView>(R.id.item_list)?.adapter?.itemCount ?: 0) > 0 })
        } finally {
            // Clears both the stored user and the in-memory CategoryRepository user, so later
            // tests launch signed out.
            runBlocking { cache.setUser(null) }
            CategoryRepository.getInstance().user = null
        }
    }
}
