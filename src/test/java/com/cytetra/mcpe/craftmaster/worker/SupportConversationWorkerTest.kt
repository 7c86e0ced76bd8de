/*
 * Checks that SupportConversationWorker, run once against a StubServer and a fresh Room database,
 * moves the signed-in member's lastReadAt in the support conversation to the creation time of the
 * newest unread message. The test signs in through Api and reads the conversation and its unread
 * messages before the run. It then builds WorkerParameters by hand, calls startWork directly,
 * reads the conversation again and compares.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.app.Application
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.api.Api
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import app.tasks.DirectExecutor
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.util.UUID

/** The support read-sync marks the newest unread message of the user's support conversation read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportConversationWorkerTest {
    private val server = StubServer()

    @After
    fun tearDown() = server.stop()

    @Test
    fun newestUnreadMessageIsMarkedRead() = runBlocking {
        server.start(0)
        // The server's URL is set as the base_url remote-config default before Api is constructed
        // below.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("base_url" to server.baseUrl()))
        val app = RuntimeEnvironment.getApplication()
        // Reflection overwrites each singleton's static instance field: AppDatabase gets a
        // database built for this test and DataCacheRepository is cleared to null, so neither
        // carries over from an earlier test.
        listOf(AppDatabase::class.java to AppDatabase.buildDatabase(app), DataCacheRepository::class.java to null).forEach { (cls, value) ->
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, value)
        }
        val api = Api()
        // The signed-in user's id is what picks out this user's member entry in the conversation
        // further down.
        val user = api.signIn("test-id-token:sam@example.com")!!.data!!.also { CategoryRepository.getInstance().user = it }
        // mine() fetches the support conversation with arguments 1 and 10 and pairs it with the
        // member whose info.id is the signed-in user's; it is called before and after the worker,
        // so both reads take the same path.
        suspend fun mine() = api.getSupportMessage(1, 10)!!.data!!.let { c -> c to c.members!!.first { it.info.id == user.id } }
        val (conversation, before) = mine()
        assertNull(before.lastReadAt)
        // The expected value: among the unread messages since the conversation's creation time,
        // the one with the largest id is taken as the newest.
        val newest = api.getUnreadSupportMessage(conversation.id, conversation.created!!)!!.data!!.maxByOrNull { it.id }!!

        // DirectExecutor fills every executor slot. The two trailing updater lambdas throw, so any
        // progress or foreground update from the worker would fail the test.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            DirectExecutor, WorkManagerTaskExecutor(DirectExecutor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() })
        assertEquals(ListenableWorker.Result.success(), SupportConversationWorker(app, params).startWork().get())

        // Before the run lastReadAt was null; now it must equal the created time of the newest
        // unread message.
        assertEquals(newest.created, mine().second.lastReadAt)
    }
}
