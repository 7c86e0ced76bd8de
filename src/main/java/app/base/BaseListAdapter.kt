/*
 * List adapter base that holds items and an optional footer row, counted as one extra position in
 * getItemCount. updateItems chooses how to refresh: a full refresh when replacing, a DiffUtil diff
 * when a subclass returns a callback, or append notifications otherwise. Diff results reach
 * RecyclerView through updateCallback, which turns each change into the matching notify call and
 * logs it.
 */
package app.base

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.norvatra.LogTag
import app.ui.holders.LoadMoreItemViewHolder

abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  var showFooter = false
  var items = mutableListOf<Any>()
    protected set

  val updateCallback by lazy {
    object : ListUpdateCallback {
      override fun onRemoved(position: Int, count: Int) {
        LogTag.log("--> onRemoved: $position | $count")
        if (count > 1) notifyItemRangeRemoved(position, count)
        else notifyItemRemoved(position)
      }

      /**
       * Dispatch runs after items already hold the new list. A range that starts at or past the
       * end of that list falls back to a full refresh.
       */
      override fun onInserted(position: Int, count: Int) {
        LogTag.log("--> onInserted: $position | $count")
        if (count > 1) {
          if (position >= items.size) {
            notifyDataSetChanged()
          } else {
            notifyItemRangeInserted(position, count)
          }
        } else {
          notifyItemInserted(position)
        }
      }

      override fun onChanged(position: Int, count: Int, payload: Any?) {
        LogTag.log("--> onChanged: $position | $count")
        if (count > 1)
          notifyItemRangeChanged(position, count)
        else
          notifyItemChanged(position)
      }

      override fun onMoved(from: Int, to: Int) {
        LogTag.log("--> onMoved: $from | $to")
        notifyItemMoved(from, to)
      }
    }
  }

  /**
   * Swaps in a copy of the given list but does not notify, so the caller must trigger the refresh.
   */
  open fun replaceItems(_items: List<Any>) {
    items.clear()
    items = _items.toMutableList()
  }

  open fun createDiffCallback(_items: List<Any>): DiffUtil.Callback? {
    return null
  }

  /**
   * showFooter is set before any notification, so the counts reported afterwards already include
   * or exclude the footer.
   */
  open fun updateItems(newItems: List<Any>?, replace: Boolean, footer: Boolean) {
    val hadFooter = showFooter
    showFooter = footer
    if (replace && newItems?.isNotEmpty() == true) {
      items.clear()
      items.addAll(newItems)
      notifyDataSetChanged()
      return
    }
    val size = items.size
    newItems?.run {
      if (isNotEmpty()) {
        // The diff is calculated while items still hold the old list, then items are swapped, and
        // only then are updates dispatched.
        val callback = createDiffCallback(newItems)
        if (callback != null) {
          val result = DiffUtil.calculateDiff(callback)
          items.clear()
          items.addAll(newItems)
          result.dispatchUpdatesTo(updateCallback)
          return
        }
      }
    }
    items.clear()
    if (replace) {
      if (newItems?.isNotEmpty() == true) {
        items.addAll(newItems)
      }
      notifyDataSetChanged()
    } else if (newItems.isNullOrEmpty()) {
      if (items.isEmpty()) {
        notifyDataSetChanged()
      } else {
        notifyItemChanged(items.size - 1)
      }
    } else {
      items.addAll(newItems!!)
      if (size > 0) {
        // newItems is the whole list: the rows from the old end on (the old footer, if shown)
        // become the added items and the new footer.
        if (hadFooter) notifyItemRemoved(size)
        // Example: there were 10 old rows and a footer, and newItems has 15 items with footer
        // true. Position 10 is removed, itemCount is 16, and 6 rows are inserted from position 10.
        notifyItemRangeInserted(size, itemCount - size)
      } else if (newItems.isNotEmpty()) {
        notifyDataSetChanged()
      }
    }
  }

  override fun getItemCount(): Int {
    return if (showFooter) items.size + 1 else items.size
  }

  /**
   * Every viewType gets the load-more footer holder here, so subclasses override this for their
   * item rows.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return LoadMoreItemViewHolder.create(parent)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

  }

}
