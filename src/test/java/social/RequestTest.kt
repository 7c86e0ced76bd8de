/*
 * Covers feature requests in three ways. The first test creates a request, finds it under the
 * "owned" filter, opens its detail and comments, follows it, and polls the "followed" list. The
 * second checks that RequestDetailAdapter reports every change of row count to its observers. The
 * third checks that the own tab sends a signed-out user to LoginActivity.
 */
package social

import app.constants.LoadState
import app.request.MyRequestViewModel
import app.requestdetail.ui.RequestDetailViewModel
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.stateStr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requestcreator.RequestCreatorViewModel
import androidx.fragment.app.FragmentActivity
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.cytetra.mcpe.craftmaster.screen.request.RequestFragment
import com.google.android.material.tabs.TabLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.glide.ImageLoader
import app.requestdetail.ui.RequestDetailAdapter
import app.requestdetail.ui.EmptyCommentViewHolder
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestTest : SocialServerTest() {

    @Test
    fun createdRequestIsListedAsOwnAndCanBeFollowedAndCommented() {
        signIn("alex@example.com", 2, "Alex Builder")
        val creator = RequestCreatorViewModel()
        creator.category = CategoryModel(8, "Addons", 0, 0)
        creator.createRequest("Castle pack", "More castles please")
        // Creation is asynchronous and is awaited through the creator's state.
        waitUntil("request created") { creator.state.value == LoadState.DONE }

        val own = MyRequestViewModel().apply { filter = "owned" }
        own.refresh()
        waitUntil("own requests") { !own.requestList.value.isNullOrEmpty() }
        assertEquals("Castle pack", own.requestList.value!!.first().title)
        // A newly created request is expected to show the state "Process".
        assertEquals("Process", own.requestList.value!!.first().stateStr())

        val detail = RequestDetailViewModel()
        // The test expects the new request to have id 1 on the server started for this test.
        detail.requestId = 1
        detail.loadRequestDetail()
        waitUntil("detail and comments") { detail.requestLiveData.value != null && !detail.itemsLive.value.isNullOrEmpty() }
        // The detail is expected to bring its comments, with this text first.
        assertEquals("+1 from me", (detail.itemsLive.value!!.first() as CommentModel).text)
        detail.followRequest()
        val followed = MyRequestViewModel().apply { filter = "followed" }
        var polls = 0
        waitUntil("followed on the server") {
            // Refreshes on every 20th poll, starting with the first, and only when no refresh is
            // running, so a load in flight is not restarted while the follow reaches the server.
            if (polls++ % 20 == 0 && followed.state.value != LoadState.REFRESHING) followed.refresh()
            !followed.requestList.value.isNullOrEmpty()
        }
        assertTrue(followed.requestList.value!!.any { it.id == 1 })
    }

    @Test
    fun everyChangeOfTheCommentRowsIsReportedToTheList() {
        val adapter = RequestDetailAdapter(ImageLoader.with(RuntimeEnvironment.getApplication()), object : ItemClickListener {
            override fun onItemClick(viewType: Any?, position: Int?, item: Any?, payload: Int) {}
        })
        // the row count the list knows of, kept from the adapter's notices
        var known = adapter.itemCount
        // Records the start position of the last insertion the adapter reports.
        var insertedAt = -1
        // Mirrors the adapter's notices: onChanged resyncs to the real count, while inserts and
        // removes adjust it. Any change the adapter makes without a matching notice leaves known
        // out of step with itemCount.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { known = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { known += itemCount; insertedAt = positionStart }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { known -= itemCount }
        })
        val user = UserModel("Alex", null, null, null, null)
        // Builds n comments with ids 1 to n; n = 0 gives an empty list.
        fun comments(n: Int): List<Any> = (1..n).map { CommentModel(it.toLong(), "c$it", 0.0, user) }
        // the flags as RequestDetailFragment.bindComments passes them: a first load, a posted comment,
        // a second page after a full first one, and the fragment's final update once no more pages come
        adapter.update(comments(3), loadFirst = true, forSearch = false, loadingMore = false)
        assertEquals(adapter.itemCount, known)
        adapter.update(comments(4), loadFirst = false, forSearch = false, loadingMore = false)
        assertEquals(adapter.itemCount, known)
        // A full first page of 20 comments, with loadingMore set because more pages may follow.
        adapter.update(comments(20), loadFirst = true, forSearch = false, loadingMore = true)
        adapter.update(comments(25), loadFirst = false, forSearch = true, loadingMore = true)
        // The 25-comment page must arrive as an insertion that starts at position 21, with the
        // total matching itemCount.
        assertEquals(adapter.itemCount to 21, known to insertedAt)
        // A null list with loadingMore cleared is the final update after the last page.
        adapter.update(null, loadFirst = false, forSearch = false, loadingMore = false)
        assertEquals(adapter.itemCount, known)
        // a first comment whose post failed is taken out again, leaving the empty row
        adapter.update(comments(0), loadFirst = true, forSearch = false, loadingMore = false)
        adapter.update(comments(1), loadFirst = false, forSearch = false, loadingMore = false)
        adapter.update(comments(0), loadFirst = false, forSearch = false, loadingMore = false)
        // After the only comment is removed, position 1 must hold the empty-comment row.
        assertEquals(EmptyCommentViewHolder.HOLDER_TYPE, adapter.getItemViewType(1))
    }

    @Test
    fun ownTabAsksForLoginFirst() {
        // The base setup has cleared the user, so the screen runs signed out.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, RequestFragment()).commitNow()
        // Selecting the tab at index 1 is expected to launch login for a result at once.
        activity.requireViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // The login screen is told why it was opened through the login_action extra.
        assertEquals("OWN_TAB_REQUEST", login.intent.getStringExtra("login_action"))
    }
}
