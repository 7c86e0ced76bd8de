/*
 * Shows a paged, pull-to-refresh list of requests and redraws it from AllRequestViewModel's
 * loadState and items LiveData. bindViews starts a refresh only when the ViewModel holds no items,
 * so a recreated view reuses the cached list. Scrolling is wired through ViewUtils.attachLoadMore
 * with this fragment as the SelectionState. Here that interface reports whether another page may
 * be fetched and starts fetching it. Clicks on RequestModel rows are logged, then open either the
 * request detail or the creator's profile.
 */
package app.request.all

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.navigateWithAnim
import app.glide.ImageLoader
import app.request.RequestListAdapter
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel
import kotlinx.android.synthetic.main.fragment_request_all.*

class AllRequestFragment : BaseFragment(), ItemClickListener, SelectionState {

    private val viewModel: AllRequestViewModel by viewModels()
    private var scrollListener: RecyclerView.OnScrollListener? = null

    // Built lazily so ImageLoader is bound to this fragment on first use; the fragment itself
    // receives the adapter's item clicks.
    private val adapter: RequestListAdapter by lazy { RequestListAdapter(ImageLoader.with(this), this) }

    override fun getLayoutId(): Int = R.layout.fragment_request_all

    override fun onViewsCreated() {
        selectedIndex = 2
        adIds = arrayOf(1)
        adIndex = 6
    }

    override fun bindViews() {
        // Skips the network call when the ViewModel outlived the previous view and already has
        // items.
        if (viewModel.items.value.isNullOrEmpty()) {
            viewModel.refresh()
        }
        viewModel.loadState.observe(viewLifecycleOwner) { onRefreshStateChanged(it) }
        viewModel.items.observe(viewLifecycleOwner) { onItemsChanged(it) }
    }

    override fun setupListeners() {
        list_item.layoutManager = LinearLayoutManager(context)
        setupAdapter(list_item, adapter)
        swipe_refresh_layout.setOnRefreshListener { onRefresh() }

        // Kept so onDestroyView removes this same listener instance.
        scrollListener = ViewUtils.attachLoadMore(list_item, this)
    }

    override fun onDestroyView() {
        // Detaches the listener, adapter and refresh callback before the view is destroyed.
        scrollListener?.let { list_item.removeOnScrollListener(it) }
        list_item?.adapter = null
        swipe_refresh_layout?.setOnRefreshListener(null)
        super.onDestroyView()
    }

    private fun onRefreshStateChanged(state: LoadState) {
        // The spinner follows REFRESHING only, so LOADING_MORE never shows it.
        swipe_refresh_layout.isRefreshing = state == LoadState.REFRESHING
        if (state == LoadState.REFRESHING) {
            ViewUtils.hide(layout_empty)
        }
    }

    private fun onItemsChanged(list: MutableList<Any>?) {
        // The refresh flag is read when the list arrives, and refresh assigns items before setting
        // NONE. A refreshed list therefore arrives with the flag true, and an appended page with
        // it false.
        adapter.updateItems(
            list,
            viewModel.loadState.value == LoadState.REFRESHING,
            viewModel.hasNextPage
        )
        // Turns the spinner off even though loadState may still read REFRESHING at this moment.
        swipe_refresh_layout.isRefreshing = false
        if (list.isNullOrEmpty()) ViewUtils.show(layout_empty) else ViewUtils.hide(layout_empty)
    }

    companion object {
        fun create(): AllRequestFragment = AllRequestFragment()
    }

    private fun onRefresh() {
        viewModel.refresh()
    }

    override fun isSelected(): Boolean {
        // True only when another page exists and neither a refresh nor a page load is running, so
        // load-more requests never overlap.
        return viewModel.hasNextPage && viewModel.loadState.value != LoadState.REFRESHING && viewModel.loadState.value != LoadState.LOADING_MORE
    }

    // Counts the loaded items, or 0 before the first result arrives.
    override fun getSelectedCount(): Int = viewModel.items.value?.size ?: 0

    override fun clearSelection() {
        viewModel.loadMore()
    }

    override fun onItemClick(
        clickType: Any?,
        position: Int?,
        item: Any?,
        type: Int
    ) {
        // Clicks without a position or item are ignored, and items that are not RequestModel do
        // nothing.
        if (position == null || item == null) return
        if (item is RequestModel) {
            // Type 2 logs request_item_selected and opens the detail with the model. Any other
            // type, such as 1, logs user_item_pr and opens the profile dialog for item.createdBy.
            if (type == 2) {
                FirebaseTracker.logItemEvent(
                    "request_item_selected",
                    clickType?.toString(),
                    position,
                    itemName = item.title,
                    itemId = item.id.toString()
                )
                navigateWithAnim(R.id.action_open_request_detail, bundleOf("request" to item))
            } else {
                FirebaseTracker.logItemEvent(
                    "user_item_pr",
                    clickType?.toString(),
                    position,
                    itemName = item.title,
                    itemId = item.id.toString()
                )
                navigateWithAnim(
                    R.id.action_open_user_profile_dialog,
                    bundleOf("user" to item.createdBy)
                )
            }

        }
    }
}
