/*
 * Exercises ContactUsViewModel, which starts loading the signed-in user's conversation when it is
 * built, since the tests only wait after construction. They cover sending, merging pushed messages
 * without duplicates, deleting, a send that fails, and the order of pushed messages that share one
 * timestamp.
 */
package social

import app.contact.ContactUsViewModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import event.EventAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactTest : SocialServerTest() {

    /**
     * Casts every row, so any other row type in itemsLive would throw ClassCastException; a null
     * list gives an empty one.
     */
    private fun messages(vm: ContactUsViewModel) = vm.itemsLive.value.orEmpty().map { it as ConversationMessageModel }

    @Test
    fun conversationLoadsSendsMergesAndDeletes() {
        signIn("sam@example.com", 3, "Sam Redstone")
        val vm = ContactUsViewModel()
        waitUntil("welcome message") { messages(vm).isNotEmpty() }
        val welcome = messages(vm).first()

        vm.send("My map does not load")
        // The sent message is expected at the top straight away, and the wait ends once its id is
        // positive.
        waitUntil("message sent") { messages(vm).first().id > 0 }
        assertEquals("My map does not load", messages(vm).first().text)

        // A pushed message already shown is not added twice.
        vm.addMessages(listOf(welcome))
        // Two rows means the welcome message plus the sent one, so re-adding the welcome message
        // must not grow the list.
        assertEquals(2, messages(vm).size)

        // Deletes the newest row, which is first, and waits until only the welcome message
        // remains.
        vm.deleteMessage(messages(vm).first())
        waitUntil("message deleted") { messages(vm).size == 1 }
    }

    @Test
    fun aMessageThatFailsToSendLeavesTheListAndAlerts() {
        signIn("sam@example.com", 3, "Sam Redstone")
        val vm = ContactUsViewModel()
        waitUntil("welcome message") { messages(vm).isNotEmpty() }

        server.stop()
        vm.send("Anyone there?")
        waitUntil("alert shown") { vm.events.value?.action == EventAction.SHOW_ALERT }
        assertTrue(messages(vm).none { it.text == "Anyone there?" })
    }

    @Test
    fun pushedMessagesSentInTheSameSecondKeepTheirOrder() {
        signIn("sam@example.com", 3, "Sam Redstone")
        val vm = ContactUsViewModel()
        waitUntil("welcome message") { messages(vm).isNotEmpty() }

        // Both messages carry the same created time and are passed as 2001 then 2000; the
        // assertion expects that order to survive among ids of 2000 and up, so sorting by time
        // must keep equal times in their given order.
        val pushed = listOf(2001, 2000).map { ConversationMessageModel(it, "m$it").apply { created = "2030-01-01T10:00:00.0" } }
        vm.addMessages(pushed)
        assertEquals(listOf(2001, 2000), messages(vm).map { it.id }.filter { it >= 2000 })
    }
}
