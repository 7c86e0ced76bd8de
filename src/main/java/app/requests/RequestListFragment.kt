/*
 * Lists request items in a RecyclerView with swipe-to-refresh, filtered by the "filter" argument
 * that create puts in the bundle. The view model's state drives the refresh spinner, and its
 * requestList drives both the adapter and the empty view. Both are observed with
 * viewLifecycleOwner. Item clicks come back through onItemClick, which logs an event and then
 * navigates to either the request detail or its creator's profile.
 */
package app.requests

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.navigateWithAnim
import app.glide.ImageLoader
import app.request.MyRequestViewModel
import app.request.RequestListAdapter
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.RequestModel

class RequestListFragment : BaseFragment(), ItemClickListener {

    /**
     * The view model is scoped to this fragment's own ViewModelStore, so a loaded list outlives a
     * view rebuild, and bindViews can skip the reload.
     */
    private val viewModel: MyRequestViewModel by createViewModelLazy(
        MyRequestViewModel::class,
        { viewModelStore },
        { defaultViewModelCreationExtras },
        { defaultViewModelProviderFactory }
    )


    /**
     * The adapter is created on first use and kept for the fragment's life. onDestroyView only
     * detaches it from the RecyclerView.
     */
    private val adapter: RequestListAdapter by lazy {
        RequestListAdapter(
            ImageLoader.with(this),
            this
        )
    }


    override fun getLayoutId(): Int = R.layout.fragment_request_own

    override fun onViewsCreated() {
        selectedIndex = 2
        adIds = arrayOf(1)
        adIndex = 6

        // This falls back to "owned" when the fragment was made without create.
        viewModel.filter = arguments?.getString("filter") ?: "owned"
    }

    override fun bindViews() {
        // A fetch only happens when nothing is loaded, so a rebuilt view reuses the current list.
        // An empty list also triggers a refresh.
        if (viewModel.requestList.value.isNullOrEmpty()) {
            viewModel.refresh()
        }

        // Observing with viewLifecycleOwner stops delivery after onDestroyView, so the callbacks'
        // requireView calls find a view.
        viewModel.state.observe(viewLifecycleOwner, ::onRefreshStateChanged)
        viewModel.requestList.observe(viewLifecycleOwner, ::onRequestsLoaded)
    }

    override fun setupListeners() {
        val rvFiles = requireView().findViewById<RecyclerView>(ViewIds.listItem)
        val lm = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.listItem).layoutManager = lm
        requireView().findViewById<RecyclerView>(ViewIds.listItem).adapter = adapter
        setupAdapter(rvFiles, adapter)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener(::onRefreshRequested)
    }

    override fun onDestroyView() {
        view?.findViewById<RecyclerView>(ViewIds.listItem)?.adapter = null
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener(null)
        super.onDestroyView()
    }

    private fun onRefreshStateChanged(state: LoadState) {
        // The spinner is on only in the REFRESHING state. Any other state turns it off.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = state == LoadState.REFRESHING
        if (state == LoadState.REFRESHING) {
            // The empty view is hidden during a refresh and shown again only by onRequestsLoaded.
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.layoutEmpty))
        }
    }

    private fun onRequestsLoaded(requests: List<RequestModel>?) {
        adapter.updateItems(requests, true, false)
        // When a list arrives, the spinner stops even if the state is still REFRESHING.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
        // A null list and an empty list both count as having no items.
        if (requests.isNullOrEmpty()) {
            // The "followed" filter gets its own empty text.
            requireView().findViewById<TextView>(ViewIds.emptyText).text = if (viewModel.filter == "followed") getString(R.string.desc_no_request_item_follow) else getString(R.string.desc_no_request_item_own)
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.layoutEmpty))
        } else {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.layoutEmpty))
        }

    }

    private fun onRefreshRequested() {
        viewModel.refresh()
    }

    companion object {
        /**
         * The "filter" key matches the one onViewsCreated reads.
         */
        fun create(filter: String): RequestListFragment {
            return RequestListFragment().apply { arguments = bundleOf("filter" to filter) }
        }
    }

    override fun onItemClick(context: Any?, index: Int?, item: Any?, view: Int) {
        // Clicks with a null index or item are ignored, and so are items that are not a
        // RequestModel.
        if (index == null || item == null) return
        if (item is RequestModel) {
            // 2 opens the request itself; any other action opens its creator's profile
            when (view) {
                2 -> {
                    // Both branches log the request's title and id, and the context as its
                    // toString or null.
                    FirebaseTracker.logItemEvent(
                        "request_item_selected",
                        context?.toString(),
                        index,
                        null,
                        item.title,
                        item.id.toString()
                    )
                    // The whole RequestModel goes into the bundle, and bundleOf throws for types a
                    // Bundle can't hold.
                    navigateWithAnim(R.id.action_open_request_detail, bundleOf("request" to item))
                }

                else -> {
                    FirebaseTracker.logItemEvent(
                        "user_item_pr",
                        context?.toString(),
                        index, null,
                        item.title,
                        item.id.toString()
                    )
                    // The creator is passed under "user", and the same bundleOf type rule applies
                    // to it.
                    navigateWithAnim(
                        R.id.action_open_user_profile_dialog, bundleOf("user" to item.createdBy)
                    )
                }
            }
        }

    }

}
