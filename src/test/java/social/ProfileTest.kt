/*
 * Covers user profiles in three ways. UserProfileViewModel fetches a user by id, and its
 * submitProfile updates the signed-in user in the repository. UserProfileFragment loads the user
 * passed in its "user" argument. On the own profile, a picked picture goes through UCropActivity
 * and is uploaded as the cover. The test then reads the uploaded cover back from the server to
 * check its size.
 */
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
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.net.URL
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest : SocialServerTest() {

    @Test
    fun profileLoadsAndOwnProfileIsUpdated() {
        val vm = UserProfileViewModel()
        // Only the id drives the fetch; the name "?" must be replaced by the server's data, as the
        // next assertions show.
        vm.user.value = UserModel("?", null, null, null, null).also { it.id = 3 }
        vm.fetchUser()
        waitUntil("profile loaded") { vm.state.value == LoadState.DONE }
        assertEquals("Sam Redstone", vm.user.value!!.displayName)
        assertEquals("SamR", vm.user.value!!.mcUsername)

        signIn("alex@example.com", 2, "Alex Builder")
        val edit = UserProfileViewModel()
        // The assertions tie the third argument to mcServer and the fifth to the display name.
        edit.submitProfile("AlexMC", "Realm A", "play.example.net", "alex#1", "Alex B")
        waitUntil("profile saved") { edit.state.value == LoadState.DONE }
        // A saved profile must be written back to the repository's signed-in user.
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
        // The fragment fetches in the background, so the test waits for the name view to show the
        // server's display name.
        waitUntil("profile shown") {
            fragment.requireView().requireViewById<TextView>(R.id.text_view_user_name).text == "Sam Redstone"
        }
    }

    @Test
    fun coverIsCroppedToTheBannerRatioAndUploaded() {
        signIn("alex@example.com", 2, "Alex Builder")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Passes the repository's signed-in user, so the screen opens on the user's own profile.
        val fragment = UserProfileFragment().apply { arguments = bundleOf("user" to CategoryRepository.getInstance().user) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A gallery app answers the picker with a 1200x800 picture.
        val picker = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        // Registers an activity for the picker intent so that it resolves; the fragment's click is
        // then expected to start it for a result.
        shadowOf(activity.packageManager).addResolveInfoForIntent(picker, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" }
        })
        val picture = File(activity.cacheDir, "pick.png")
        // Writes a real 1200 by 800 PNG, so the crop screen has an image to decode.
        picture.outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fragment.requireView().requireViewById<View>(R.id.image_view_update_cover).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Answers the picker with the file's URI, after which the fragment is expected to start
        // the crop screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        // The crop screen runs, and its result goes back to the profile, which uploads the cover.
        val cropRequest = shadowOf(activity).nextStartedActivityForResult
        // Runs the crop screen on the fragment's request intent; it is expected to set RESULT_OK
        // on its own during setup.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropRequest.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        shadowOf(activity).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        // The upload is asynchronous, so the test waits until the repository user's coverPath
        // points under files/covers/.
        waitUntil("cover uploaded") { CategoryRepository.getInstance().user!!.coverPath?.startsWith("files/covers/") == true }

        // The server holds the banner: 1 : 0.3 of the picture's width, scaled to the 1024 px cap.
        val uploaded = URL(server.baseUrl() + CategoryRepository.getInstance().user!!.coverPath).readBytes()
        // inJustDecodeBounds reads only the image's width and height, without decoding the pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size, size)
        // Worked example: a 1200 px wide picture at 1 : 0.3 gives 1200 by 360, and scaling to 1024
        // px wide gives 360 * 1024 / 1200 = 307.2, stored as 307.
        assertEquals(1024 to 307, size.outWidth to size.outHeight)
    }
}
