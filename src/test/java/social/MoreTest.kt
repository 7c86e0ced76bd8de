/*
 * Mounts MoreFragment for a signed-in user. The header must show the display name and Minecraft
 * user name and hide the sign-in button. Logging out must clear the repository user and swap the
 * sign-in and logout buttons at once, since no wait follows the click.
 */
package social

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.more.MoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreTest : SocialServerTest() {

    @Test
    fun headerShowsTheSignedInUserAndLogOutSignsOut() {
        // signIn returns the user, so mcUsername is set before the fragment is created and reads
        // it.
        signIn("alex@example.com", 2, "Alex Builder").mcUsername = "AlexB"
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MoreFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        assertEquals("Alex Builder", view.requireViewById<TextView>(R.id.text_view_display_name).text)
        assertEquals("AlexB", view.requireViewById<TextView>(R.id.text_view_mc_username).text)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.btn_sign_in).visibility)

        // Checked right after the click, so logout has to update the repository and the views
        // synchronously.
        view.requireViewById<View>(R.id.btn_logout).performClick()
        assertNull(CategoryRepository.getInstance().user)
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.btn_sign_in).visibility)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.btn_logout).visibility)
    }
}
