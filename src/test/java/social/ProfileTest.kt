package social

import app.constants.LoadState
import app.profile.UserProfileViewModel
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.userProfile.UserProfileFragment
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class ProfileTest : SocialServerTest() {

    @Test
    fun profileLoadsAndOwnProfileIsUpdated() {
        val vm = UserProfileViewModel()
        vm.user.value = UserModel("?", null, null, null, null).also { it.id = 3 }
        vm.fetchUser()
        waitUntil("profile loaded") { vm.state.value == LoadState.DONE }
        assertEquals("Sam Redstone", vm.user.value!!.displayName)
        assertEquals("SamR", vm.user.value!!.mcUsername)

        signIn("alex@example.com", 2, "Alex Builder")
        val edit = UserProfileViewModel()
        edit.submitProfile("AlexMC", "Realm A", "play.example.net", "alex#1", "Alex B")
        waitUntil("profile saved") { edit.state.value == LoadState.DONE }
        val me = CategoryRepository.getInstance().user!!
        assertEquals("Alex B", me.displayName)
        assertEquals("play.example.net", me.mcServer)
    }

    @Test
    fun profileScreenLoadsTheUserItWasOpenedWith() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = UserProfileFragment().apply {
            arguments = bundleOf("user" to UserModel("?", null, null, null, null).also { it.id = 3 })
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil("profile shown") {
            fragment.requireView().requireViewById<TextView>(R.id.text_view_user_name).text == "Sam Redstone"
        }
    }
}
