/*
 * Shows a shared collection identified by the "token" intent extra. The view model imports that
 * collection, and this screen shows its name and items, a pull-to-refresh spinner and a get
 * button. initView stores the token; observeData and setUpData both stop early when it is blank,
 * so without a token only the back button is wired. The observers feed the adapter, mirror the
 * loading state onto the spinner, and close the screen with a toast once loadState reaches DONE. A
 * scroll listener adds up the vertical movement to fade the title bar in.
 */
package com.cytetra.mcpe.craftmaster.screen.talmeTro.preview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseActivity
import app.collection.ui.TalmeTroAdapter
import app.collection.ui.TalmeTroPreviewViewModel
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.showToast
import app.glide.ImageLoader
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroImportData
import java.util.Locale

class TalmeTroPreviewActivity : BaseActivity(), View.OnClickListener {

    private val viewModel by viewModels<TalmeTroPreviewViewModel>()

    private val adapter by lazy { TalmeTroAdapter(ImageLoader.with(this)) }

    /**
     * Running sum of every dy since the listener was attached; nothing here resets it, including a
     * refresh or new items.
     */
    var scrollOffset = 0
    private val scrollListener by lazy { object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollOffset += dy

            // Fade the title bar in while the scroll offset goes from 250 to 400
            val offset = scrollOffset
            // The fade starts at this offset and spans a further 150 pixels, so the bar is fully
            // opaque from 400 on.
            val max = 250
            var corrected = 0

            // Clamps the offset into 0..150 past the start point: 200 gives 0, 325 gives 75, and
            // 500 gives 150.
            if (offset <= max) {
                corrected = 0
            } else if ((offset) > (max + 150)) {
                corrected = 150
            } else if (offset > max) {
                corrected = offset - max
            }

            // For example, a corrected value of 75 gives an alpha of 0.5, and 150 gives 1.0.
            val alpha = corrected.toFloat() / 150
            val titleContainer = findViewById<RelativeLayout>(ViewIds.layoutTitleBar)
            // Avoids reassigning the same alpha on every scroll event once the bar is fully hidden
            // or fully shown.
            if (alpha != titleContainer.alpha) {
                titleContainer.alpha = alpha
            }
        }
    } }


    override fun getLayoutId(): Int {
        return R.layout.activity_mob_collection_preview
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra leaves importCode null, which observeData and setUpData treat like a
        // blank code.
        viewModel.importCode = intent.getStringExtra("token")
    }

    override fun observeData() {
        // Without a code, no observer is attached and no import is started.
        if (viewModel.importCode.isNullOrBlank()) return
        viewModel.importedCollection.observe(this) { onImportDataChanged(it) }
        viewModel.itemsLive.observe(this) { onItemsChanged(it) }
        viewModel.state.observe(this) { onLoadingChanged(it) }
        viewModel.loadState.observe(this) { onCloseStateChanged(it) }
        viewModel.importCollectionSharing()

    }

    private fun onImportDataChanged(importData: TalmeTroImportData) {
        adapter.setCollection(importData)

        val title = findViewById<TextView>(ViewIds.textViewTitle)

        if (title.text != importData.name)
        title.text = importData.name
    }

    private fun onItemsChanged(items: List<Any>?) {
        adapter.setItems(items)
        val container = findViewById<RelativeLayout>(ViewIds.button_get)
        // The adapter receives the list first, so a null or empty list still clears the rows
        // before the get button is hidden.
        if (items.isNullOrEmpty()) {
            ViewUtils.hide(container)
            return
        }

        ViewUtils.show(container)
    }

    private fun onLoadingChanged(state: LoadState) {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        // The spinner stays on only while LOADING; every other state stops it.
        swipeRefreshLayout.isRefreshing = state == LoadState.LOADING
    }

    private fun onCloseStateChanged(state: LoadState) {
        if (state == LoadState.DONE) {
            showToast(this, String.format(Locale.getDefault(), getString(R.string.message_close_collection_done), viewModel.collectionEntity.value?.name))
            finish()
        }
    }

    private fun onRefresh() {
        viewModel.importCollectionSharing()
    }

    override fun setUpData() {
        val back = findViewById<ImageView>(ViewIds.image_view_back)
        back.setOnClickListener(this)

        // The back button works even without a code, but the list, the get button and the refresh
        // gesture are left unwired.
        if (viewModel.importCode.isNullOrBlank()) return

        val buttonGet = findViewById<RelativeLayout>(ViewIds.button_get)
        buttonGet.setOnClickListener(this)

        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(scrollListener)

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }
    }

    private fun onGetPressed() {
        val collection = viewModel.collectionEntity.value
        // Both the id and the name are null if no entity has loaded yet; the event is logged
        // anyway.
        val cid = collection?.id?.toString()

        FirebaseTracker.logItemEvent(event = "col_preview_get_pr", itemId = cid, itemName = collection?.name)
        viewModel.cloneCollection()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.image_view_back -> onBackPressed()
            R.id.button_get -> {
                onGetPressed()
            }
        }
    }

    override fun onDestroy() {
        // Detaches the scroll listener, the adapter and the refresh listener before the activity
        // is destroyed; the safe calls tolerate a view that is not found.
        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)

        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.adapter = null

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener(null)
        super.onDestroy()
    }
}
