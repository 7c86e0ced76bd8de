/*
 * Tests handleNotificationIntent, an extension on AppCompatActivity, with a throwaway activity
 * whose NavHostFragment holds a small graph: a start screen with id 1 and one screen per
 * navigation action. Each tap rebuilds the activity and graph, passes a Bundle as the intent's
 * extras and idles the main looper so navigation settles. The assertions then read the current
 * destination and the arguments it received, or the activity started and the latest toast.
 */
package notification

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import com.cytetra.mcpe.craftmaster.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A tap on a notification opens what its data names, in a fixed order of keys. */
@RunWith(RobolectricTestRunner::class)
class NotificationTapTest {
    /**
     * An empty fragment used for every destination; only destination ids and arguments are
     * checked.
     */
    class Screen : Fragment()

    /**
     * Order matters: an action's destination id is 100 plus its index here, so
     * action_open_mod_items leads to 104.
     */
    private val actions = listOf(R.id.action_open_mod_detail, R.id.action_open_mod_collection_detail,
        R.id.action_open_request_detail, R.id.action_open_contact_us, R.id.action_open_mod_items)
    private lateinit var activity: AppCompatActivity
    private lateinit var nav: NavController

    /** Taps with [extras]; the host has the root nav host, each action leading to its own screen (id 100 + index). */
    private fun tap(extras: Bundle): Boolean {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The container takes R.id.root_nav_host, so the NavHostFragment added next sits under
        // that id.
        activity.setContentView(FragmentContainerView(activity).apply { id = R.id.root_nav_host })
        val host = NavHostFragment()
        // commitNow attaches the host at once, so its navController can be read on the next line.
        activity.supportFragmentManager.beginTransaction().add(R.id.root_nav_host, host).commitNow()
        nav = host.navController
        nav.graph = nav.createGraph(startDestination = 1) {
            fragment<Screen>(1)
            actions.forEachIndexed { i, a -> fragment<Screen>(100 + i); action(a) { destinationId = 100 + i } }
        }
        // The return value says whether the data was handled; the last test expects false for data
        // holding only a title.
        val handled = activity.handleNotificationIntent(Intent().putExtras(extras))
        shadowOf(Looper.getMainLooper()).idle()
        return handled
    }

    /**
     * The pairs are serialised as one JSON object string under the nof_data extra, so numbers stay
     * numbers, for example collection_id 12.
     */
    private fun tap(vararg data: Pair<String, Any>) = tap(Bundle().apply {
        putString("nof_data", JSONObject(mapOf(*data)).toString())
    })

    private fun opened(action: Int) = assertEquals(100 + actions.indexOf(action), nav.currentDestination!!.id)
    private val args get() = nav.currentBackStackEntry!!.arguments!!

    @Test
    fun eachKeyOpensItsScreen() {
        // With both collection_id and request_id present the collection screen opens, which shows
        // collection_id is checked before request_id.
        assertTrue(tap("collection_id" to 12, "request_id" to 3))
        opened(R.id.action_open_mod_collection_detail)
        assertEquals(12L, args.getLong("collection_id"))

        // With item_uuid and collection_uuid the item detail opens, and the uuid arrives under the
        // argument key mod_item_uuid.
        tap("item_uuid" to "u-1", "collection_uuid" to "c-1")
        opened(R.id.action_open_mod_detail)
        assertEquals("u-1", args.getString("mod_item_uuid"))

        tap("request_id" to 5)
        opened(R.id.action_open_request_detail)
        assertEquals(5, args.getInt("request_id"))

        // item_list_api wins over item_id: the item list opens with items_url and name taken from
        // item_list_api and item_list_title.
        tap("item_list_api" to "v2/items?type=3", "item_list_title" to "Maps", "item_id" to 9)
        opened(R.id.action_open_mod_items)
        assertEquals("v2/items?type=3", args.getString("items_url"))
        assertEquals("Maps", args.getString("name"))

        tap("is_support_message" to "1")
        opened(R.id.action_open_contact_us)

        // A system-shown push hands its data as plain extras.
        tap(Bundle().apply { putString("item_id", "9"); putString("google.message_id", "m") })
        // With no nof_data, the string item_id 9 in the plain extras reaches the detail screen as
        // the int argument mod_item_id.
        opened(R.id.action_open_mod_detail)
        assertEquals(9, args.getInt("mod_item_id"))
    }

    @Test
    fun linksAndAlertsComeFirstAndUnknownDataIsLeft() {
        // A url is handled before item_uuid: an activity is started with the url as its data, and
        // the graph stays on the start screen with id 1.
        assertTrue(tap("url" to "https://example.org/news", "item_uuid" to "u-1"))
        assertEquals("https://example.org/news", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(1, nav.currentDestination!!.id)

        // alert_message likewise wins over request_id: its text is shown as a toast and no
        // navigation happens.
        assertTrue(tap("alert_message" to "Server maintenance tonight", "request_id" to 5))
        assertEquals("Server maintenance tonight", ShadowToast.getTextOfLatestToast())
        assertEquals(1, nav.currentDestination!!.id)

        // Data with none of the recognised keys is not handled, so the call returns false.
        assertFalse(tap("title" to "Hello"))
    }
}
