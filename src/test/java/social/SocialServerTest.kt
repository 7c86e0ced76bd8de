package social

import android.os.Looper
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/** Tests of the social screens against the server stand-in on a free local port. */

abstract class SocialServerTest {
    protected val server = StubServer()

    @Before
    fun startServer() {
        server.start(0)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("base_url" to server.baseUrl()))
        CategoryRepository.getInstance().user = null
    }

    @After
    fun stopServer() {
        server.stop()
        CategoryRepository.getInstance().user = null
    }

    /** Signs in a seeded user the way the login screen leaves it: a user with its access token. */
    protected fun signIn(email: String, id: Long, name: String): UserModel =
        UserModel(name, null, server.tokenFor(email), null, null).also {
            it.id = id
            CategoryRepository.getInstance().user = it
        }

    /** Runs the main looper (and its delays) until the condition holds. */
    protected fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue(what, condition())
    }
}
