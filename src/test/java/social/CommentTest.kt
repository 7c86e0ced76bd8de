/*
 * Exercises CommentViewModel against the test server, using the mod fetched by its detail id. The
 * tests check that refresh loads the seeded comments, that a sent comment appears at the top and
 * later gets its server id, that refresh starts again from page one, and that a post that fails is
 * removed and raises an alert. Each test sets modItems before it calls refresh or sendComment.
 */
package social

import app.comment.CommentViewModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import event.EventAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentTest : SocialServerTest() {

    /**
     * Fetches the mod synchronously with runBlocking; the two !! make a missing response or body
     * end the test with an exception rather than a failed assertion.
     */
    private fun mod(): ModItemModel = runBlocking { app.api.Api().getItemDetail("m-medieval-castle")!!.data!! }

    @Test
    fun listsAndPostsCommentsOfAMod() {
        signIn("alex@example.com", 2, "Alex Builder")
        val vm = CommentViewModel()
        vm.modItems.value = mod()
        vm.refresh()
        waitUntil("comments loaded") { !vm.itemsLive.value.isNullOrEmpty() }
        // When signed in, the seeded text is expected as the last row.
        assertEquals("Great map!", (vm.itemsLive.value!!.last() as CommentModel).text)

        vm.sendComment("Love the towers")
        // The new comment is expected first at once, so the wait ends only when its id turns
        // positive, which is read as the server having accepted it.
        waitUntil("comment posted") { (vm.itemsLive.value!!.first() as CommentModel).id > 0 }
        val first = vm.itemsLive.value!!.first() as CommentModel
        assertEquals("Love the towers", first.text)
        assertEquals("Alex Builder", first.createBy.displayName)
    }

    @Test
    fun refreshStartsAgainFromTheFirstPage() {
        val vm = CommentViewModel()
        vm.modItems.value = mod()
        // A stale page of 5 must be reset by refresh, or the first row would not be the first
        // seeded comment.
        vm.page = 5
        vm.refresh()
        waitUntil("first page loaded") { !vm.itemsLive.value.isNullOrEmpty() }
        assertEquals("Great map!", (vm.itemsLive.value!!.first() as CommentModel).text)
    }

    @Test
    fun failedPostRemovesThePlaceholderAndAlerts() {
        signIn("alex@example.com", 2, "Alex Builder")
        val vm = CommentViewModel()
        vm.modItems.value = mod()
        vm.refresh()
        waitUntil("comments loaded") { !vm.itemsLive.value.isNullOrEmpty() }

        // Stopping the server makes the post fail; the test then needs both the SHOW_ALERT event
        // and the text gone from the list.
        server.stop()
        vm.sendComment("Love the towers")
        waitUntil("alert shown") { vm.events.value?.action == EventAction.SHOW_ALERT }
        assertTrue(vm.itemsLive.value!!.none { it is CommentModel && it.text == "Love the towers" })
    }
}
