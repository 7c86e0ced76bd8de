package social

import app.contact.ContactUsViewModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactTest : SocialServerTest() {

    private fun messages(vm: ContactUsViewModel) = vm.itemsLive.value.orEmpty().map { it as ConversationMessageModel }

    @Test
    fun conversationLoadsSendsMergesAndDeletes() {
        signIn("sam@example.com", 3, "Sam Redstone")
        val vm = ContactUsViewModel()
        waitUntil("welcome message") { messages(vm).isNotEmpty() }
        val welcome = messages(vm).first()

        vm.send("My map does not load")
        waitUntil("message sent") { messages(vm).first().id > 0 }
        assertEquals("My map does not load", messages(vm).first().text)

        // A pushed message already shown is not added twice.
        vm.addMessages(listOf(welcome))
        assertEquals(2, messages(vm).size)

        vm.deleteMessage(messages(vm).first())
        waitUntil("message deleted") { messages(vm).size == 1 }
    }
}
