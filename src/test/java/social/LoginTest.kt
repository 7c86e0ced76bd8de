/*
 * Follows LoginActivity's Google sign-in path. The button must launch the sign-in activity for a
 * result, and the test feeds back a successful account result. It then expects the activity to
 * finish with RESULT_OK and the repository to hold a user with the display name and a non-blank
 * access token.
 */
package social

import android.app.Activity
import android.content.Intent
import app.constants.ActionType
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : SocialServerTest() {

    @Test
    fun googleSignInSavesTheUserAndReturnsOk() {
        // The activity reads login_action as the name of an ActionType; COMMENT is used here.
        val intent = Intent().putExtra("login_action", ActionType.COMMENT.name)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        activity.requireViewById<android.view.View>(R.id.button_signin_gg).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // Pins the request code the activity uses to launch sign-in.
        assertEquals(10216, signIn.requestCode)

        // What the Google sign-in activity hands back: an account with the id token the server accepts.
        val account = GoogleSignInAccount.zaa(
            "g-1", "test-id-token:alex@example.com", "alex@example.com", "Alex Builder",
            null, null, null, Long.MAX_VALUE / 1000, "g-1", HashSet()
        )
        // Packs the account and a success status under the extra keys the sign-in result is read
        // from.
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        // Delivers the result to the activity as the answer to the launch recorded above.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result)

        // Waits because the activity finishes only after the sign-in work completes.
        waitUntil("signed in") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val user = CategoryRepository.getInstance().user!!
        assertEquals("Alex Builder", user.displayName)
        // Only a non-blank access token is required, so its exact value does not matter.
        assertTrue(!user.accessToken.isNullOrBlank())
    }
}
