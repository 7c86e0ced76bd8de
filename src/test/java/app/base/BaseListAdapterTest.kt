/*
 * Checks BaseListAdapter's change notifications and the load-more rule in ViewUtils. RowCounter
 * replays each notification on its own row count and asserts that every range stays inside it. A
 * wrong position or a missed footer change therefore shows up as a failed assertion or as a count
 * that differs from itemCount. Whole-list refreshes are counted separately, so a fallback to a
 * full refresh is caught too.
 */
package app.base

import android.app.Application
import androidx.recyclerview.widget.RecyclerView
import app.contextutil.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseListAdapterTest {

    private class Adapter : BaseListAdapter()

    /** Replays the notifications on a row count, failing when one leaves the known rows. */
    private class RowCounter(var rows: Int) : RecyclerView.AdapterDataObserver() {
        /**
         * Counts full refreshes; the paging test expects zero.
         */
        var full = 0
        override fun onChanged() { full++ }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            assertTrue("insert at $positionStart of $rows", positionStart in 0..rows)
            rows += itemCount
        }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            assertTrue("remove at $positionStart of $rows", positionStart + itemCount <= rows)
            rows -= itemCount
        }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            assertTrue("change at $positionStart of $rows", positionStart + itemCount <= rows)
        }
    }

    @Test
    fun pagingWithFooterKeepsNotifiedRowsEqualToItemCount() {
        val adapter = Adapter()
        adapter.updateItems(listOf("a", "b"), replace = true, footer = true)
        assertEquals(3, adapter.itemCount)
        val counter = RowCounter(adapter.itemCount)
        adapter.registerAdapterDataObserver(counter)

        // the next page arrives: the whole list is passed, more pages follow
        adapter.updateItems(listOf("a", "b", "c", "d"), replace = false, footer = true)
        assertEquals(5, adapter.itemCount)
        // Two items were added ahead of the footer, so 3 rows become 5, both in the adapter and in
        // the replayed count.
        assertEquals(adapter.itemCount, counter.rows)

        // the last page: the footer goes away
        adapter.updateItems(listOf("a", "b", "c", "d", "e"), replace = false, footer = false)
        assertEquals(5, adapter.itemCount)
        // One item was added and the footer dropped, leaving 5 rows. The replayed notifications
        // must reach the same 5 without any full refresh.
        assertEquals(adapter.itemCount, counter.rows)
        assertEquals(0, counter.full)
    }

    @Test
    fun diffInsertsAreNotifiedWhereTheyHappen() {
        val adapter = Adapter()
        adapter.updateItems(listOf("a", "d"), replace = true, footer = false)
        val counter = RowCounter(adapter.itemCount)
        adapter.registerAdapterDataObserver(counter)
        // Calls the diff callback directly. 2 rows plus 2 inserted at 1 gives 4, then 1 inserted
        // at 3 gives 5, and each start must lie within the rows known so far.
        adapter.updateCallback.onInserted(1, 2)
        assertEquals(4, counter.rows)
        adapter.updateCallback.onInserted(3, 1)
        assertEquals(5, counter.rows)
    }

    @Test
    fun loadMoreNearTheEndOnlyWhenMoreCanBeLoaded() {
        // For 20 rows the trigger lies between last visible 15 and 16. Nothing loads when canLoad
        // is false or the list is empty.
        assertTrue(ViewUtils.shouldLoadMore(lastVisible = 16, count = 20, canLoad = true))
        assertFalse(ViewUtils.shouldLoadMore(lastVisible = 15, count = 20, canLoad = true))
        assertFalse(ViewUtils.shouldLoadMore(lastVisible = 19, count = 20, canLoad = false))
        assertFalse(ViewUtils.shouldLoadMore(lastVisible = -1, count = 0, canLoad = true))
    }
}
