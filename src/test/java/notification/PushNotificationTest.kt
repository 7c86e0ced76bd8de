/*
 * Exercises FCMNotificationServices.onMessageReceived with RemoteMessage data maps, and runs
 * NewMessageNotificationWorker directly. Posted notifications are read through the Robolectric
 * NotificationManager shadow and queued work through WorkManager. setUp installs a WorkManagerImpl
 * with an empty scheduler list, a fresh AppDatabase and a cleared DataCacheRepository, so each
 * test starts with no queued work and no cached chat history. Tap payloads are read back from each
 * notification's content PendingIntent, whose saved intent holds the JSON under nof_data.
 */
package notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.Processor
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.repository.DataCacheRepository
import app.tasks.DirectExecutor
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.service.FCMNotificationServices
import com.cytetra.mcpe.craftmaster.worker.ImageNotificationWorker
import com.cytetra.mcpe.craftmaster.worker.NewMessageNotificationWorker
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Pushed data messages: shown at once, or handed to the chat or picture worker; the chat worker's history. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    /**
     * The cast fails unless the running application is MCApplication, so these tests run with the
     * app's own application class.
     */
    private val app: MCApplication get() = RuntimeEnvironment.getApplication() as MCApplication
    /**
     * Every notification posted so far in this test, read from the NotificationManager shadow.
     */
    private val posted get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun setUp() {
        // WorkManager over an in-memory database and without schedulers: work is stored, not run.
        val config = Configuration.Builder().setExecutor(DirectExecutor).build()
        val tasks = WorkManagerTaskExecutor(DirectExecutor)
        val workDb = WorkDatabase.create(app, DirectExecutor, true)
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, tasks, workDb, emptyList(), Processor(app, config, tasks, workDb, emptyList())))
        val db = AppDatabase.buildDatabase(app)
        // The instance fields are matched case-insensitively; AppDatabase gets the fresh db and
        // DataCacheRepository is set to null.
        listOf(AppDatabase::class.java, DataCacheRepository::class.java).forEach { cls ->
            cls.declaredFields.first { it.name.equals("instance", true) }
                .apply { isAccessible = true }.set(null, if (cls == AppDatabase::class.java) db else null)
        }
    }

    /**
     * Incremented per message, so each RemoteMessage gets its own sent time and id: the first is
     * sent at 1700000000000 with id m-1700000000001, because the id is formed after the increment.
     */
    private var sentTime = 1700000000000L

    /**
     * Each call sets up a new service instance and hands it one message whose data map is built
     * from the pairs.
     */
    private fun receive(vararg data: Pair<String, String>) = Robolectric.setupService(FCMNotificationServices::class.java)
        .onMessageReceived(RemoteMessage("42", sentTime++, 60, "m-$sentTime", null, mapOf(*data), null))

    /**
     * Reads back the JSON that the notification's tap intent carries in nof_data.
     */
    private fun Notification.tapData() = JSONObject(shadowOf(contentIntent).savedIntent.getStringExtra("nof_data")!!)

    @Test
    fun aDataMessageIsShownAndItsTapCarriesThePayload() {
        receive("allow_in_foreground" to "1", "title" to "New maps", "body" to "Ten new maps", "collection_id" to "12")
        receive("allow_in_foreground" to "1", "title" to "Update", "body" to "A new version", "url" to "https://example.org")
        // Keyed by title, so the checks do not depend on the order in which notifications were
        // posted.
        val byTitle = posted.associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(setOf("New maps", "Update"), byTitle.keys)
        // Each notification keeps its own tap payload.
        assertEquals("12", byTitle["New maps"]!!.tapData().getString("collection_id"))
        assertEquals("https://example.org", byTitle["Update"]!!.tapData().getString("url"))
        // Not meant for the foreground: dropped.
        receive("title" to "Hidden", "body" to "x")
        // Still two: the message without allow_in_foreground posted nothing.
        assertEquals(2, posted.size)
    }

    @Test
    fun chatAndPictureMessagesGoToTheirWorkers() {
        // A message with conversation_id goes to the unique work new_message_notification even
        // though it also has image_url; one with image_url alone is tagged with
        // ImageNotificationWorker's class name. Neither posts a notification itself.
        receive("allow_in_foreground" to "1", "conversation_id" to "7", "message" to "Hi", "sender" to "Support",
            "image_url" to "https://example.org/a.png")
        receive("allow_in_foreground" to "1", "body" to "Look", "image_url" to "https://example.org/a.png")
        val work = WorkManager.getInstance(app)
        // With no scheduler registered in setUp, the work stays queued and can be counted here.
        assertEquals(1, work.getWorkInfosForUniqueWork("new_message_notification").get().size)
        assertEquals(1, work.getWorkInfosByTag(ImageNotificationWorker::class.java.name).get().size)
        assertTrue(posted.isEmpty())
    }

    /**
     * Runs NewMessageNotificationWorker once in-process for conversation 7 with the given text,
     * handing it the JSON under the input key data.
     */
    private fun chat(message: String): ListenableWorker.Result {
        val data = JSONObject().put("conversation_id", "7").put("message", message).put("sender", "Support")
        val params = WorkerParameters(UUID.randomUUID(), Data.Builder().putString("data", data.toString()).build(),
            emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, DirectExecutor, WorkManagerTaskExecutor(DirectExecutor),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> throw UnsupportedOperationException() },
            { _, _, _ -> throw UnsupportedOperationException() })
        return NewMessageNotificationWorker(app, params).startWork().get()
    }

    @Test
    fun chatMessagesOfOneConversationShareOneNotificationNewestFirst() {
        // Three runs for the same conversation_id must leave a single notification rather than
        // three.
        listOf("one", "two", "three").forEach { assertEquals(ListenableWorker.Result.success(), chat(it)) }
        val shown = posted.single()
        // Inbox lines are newest first, and the tap payload carries the latest message.
        assertEquals(listOf("three", "two", "one"),
            shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })
        assertEquals("three", shown.tapData().getString("message"))
        // The history is cached under conversation_ plus the conversation id as a JSON object
        // whose messages array keeps the same newest-first order.
        val cached = JSONObject(runBlocking { DataCacheRepository.getInstance().getValue("conversation_7") }!!)
        assertEquals("""["three","two","one"]""", cached.getJSONArray("messages").toString())
    }
}
