/*
 * Checks two ad helpers under Robolectric: AdRecyclerAdapter, which wraps a plain item adapter and
 * places ad rows between its items, and InterstitialManager.show, which must still run the
 * navigation callback. The first test grows the inner adapter and notifies it, then checks that
 * the wrapper's row count, ad positions and position mapping follow. The second test uses a
 * started activity with no ad loaded.
 */
package ads

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdAdapterTest {

    /**
     * The count can be changed, so a test can grow the list and then send the insert notification
     * itself.
     */
    private class Items(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    private val ids = NativeAdViewIds(0, 0, 0, 0, 0, 0, 0, 0, 0)

    @Test
    fun adSlotsSitAtFixedPositionsThenEveryIntervalItems() {
        val items = Items(7)
        val adapter = AdRecyclerAdapter(WeakReference(RuntimeEnvironment.getApplication()), items, FixedPositions(arrayOf(1), 3), ids)

        // item0, AD, item1, item2, item3, AD, item4, item5, item6
        assertEquals(9, adapter.itemCount)
        // With the first ad at 1 and an interval of 3, the next ad comes after three more items,
        // at row 5. Every other row maps back to items 0 to 6 in order.
        assertEquals(listOf(1, 5), (0 until adapter.itemCount).filter { adapter.isAdPosition(it) })
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6), (0 until adapter.itemCount).filterNot { adapter.isAdPosition(it) }
            .map { adapter.getOriginalPosition(it) })

        // a next page: the layout grows with it
        items.count = 10
        // The wrapper learns of the growth only through this notification. With 10 items, ads sit
        // at rows 1, 5 and 9, so row 12 is the last item.
        items.notifyItemRangeInserted(7, 3)
        assertEquals(13, adapter.itemCount)
        assertTrue(adapter.isAdPosition(9))
        assertFalse(adapter.isAdPosition(12))
    }

    @Test
    fun navigationGoesOnAtOnceWhenNoInterstitialIsReady() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var navigations = 0
        // Each call is expected to run its callback before returning, since no ad was ever loaded.
        repeat(3) { InterstitialManager.show(WeakReference(activity)) { navigations++ } }
        assertEquals(3, navigations)
    }
}
