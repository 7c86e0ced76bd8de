/*
 * Shows a list of image URLs as a horizontal gallery that snaps one page at a time, opening at a
 * requested index and tracking the page with a dot indicator. initView reads the URLs and start
 * index from the launching intent, binds them to the adapter, jumps to the index and then sizes
 * and attaches the indicator.
 */
package com.cytetra.mcpe.craftmaster.screen.imagePreview

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseActivity
import app.contextutil.showToast
import app.gallery.PhotoAdapter
import com.cytetra.mcpe.craftmaster.R
import app.glide.ImageLoader
import me.relex.circleindicator.CircleIndicator2

class ImagePreviewActivity : BaseActivity() {
    /**
     * Built lazily on first use in initView, so the image loader is tied to this activity once it
     * exists.
     */
    private val adapter by lazy {
        PhotoAdapter(
            ImageLoader.with(this)
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_image_preview

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(ViewIds.backButton)
            .setOnClickListener(::onBackClick)
        val urls = intent?.getStringArrayListExtra("urls")
        // A missing intent, missing extra or empty list shows a toast and stops here, leaving the
        // list without an adapter or items.
        if (urls.isNullOrEmpty()) {
            showToast(this, "Sorry! We could not found your item. Please try again later.")
            return
        }
        // Defaults to 0 when the intent or the "position" extra is absent.
        val p = intent?.getIntExtra("position", 0) ?: 0
        val l =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.imageList).apply {
            layoutManager = l
            adapter = this@ImagePreviewActivity.adapter
        }
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById(ViewIds.imageList))
        adapter.setUrls(urls)
        // Runs after setUrls, so the adapter already holds the item the jump targets.
        l.scrollToPositionWithOffset(p, 0)
        // The dots are created with the current page selected, and attaching with the same snap
        // helper moves the selection as pages snap.
        findViewById<CircleIndicator2>(ViewIds.pageIndicator)
            .createIndicators(urls.size, p)
        findViewById<CircleIndicator2>(ViewIds.pageIndicator)
            .attachToRecyclerView(findViewById(ViewIds.imageList), snapHelper)
    }

    override fun observeData() = Unit
    override fun setUpData() = Unit
    private fun onBackClick(v: View) {
        onBackPressed()
    }
}
