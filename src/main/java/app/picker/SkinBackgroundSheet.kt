/*
 * Shows a bottom sheet with a four-column grid filled by LibsAdapter and relays the adapter's item
 * clicks to the listener set by newInstance. The sheet registers itself as the adapter's
 * ItemClickListener, so every click passes through onItemClick before reaching the outer listener.
 * The close button dismisses the sheet, while a selection leaves it open.
 */
package app.picker

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseBottomSheet
import app.callbacks.ItemClickListener
import app.glide.ImageLoader
import app.libs.adapter.LibsAdapter
import com.cytetra.mcpe.craftmaster.R

class SkinBackgroundSheet : BaseBottomSheet(), ItemClickListener {

    companion object {
        fun newInstance(listener: ItemClickListener): SkinBackgroundSheet {
            val bottomSheet = SkinBackgroundSheet()
            bottomSheet.listener = listener
            return bottomSheet
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_skin_editor_background_selector
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // Close button
        (findCachedView(ViewIds.image_view_close) as ImageView).setOnClickListener { onCloseClicked() }

        // Setup RecyclerView
        val layoutManager = GridLayoutManager(getContext(), 4)
        (findCachedView(ViewIds.recyclerView) as RecyclerView).setLayoutManager(layoutManager)
        val glide = ImageLoader.with(this)
        // The adapter receives the loader from ImageLoader.with(this) and this sheet as its click
        // listener.
        val adapter = LibsAdapter(glide, this)
        (findCachedView(ViewIds.recyclerView) as RecyclerView).setAdapter(adapter)
    }

    override fun onItemClick(sender: Any?, position: Int?, item: Any?, viewType: Int) {
        if (listener != null) {
            // All four arguments are forwarded unchanged, so the outer listener sees the adapter's
            // own sender, position, item and view type.
            listener!!.onItemClick(
                sender,
                position,
                item,
                viewType
            )
        }
    }

    private fun onCloseClicked() {
        dismiss()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            // Returns null without caching until the view has been created.
            view?.findViewById<View>(id) ?: return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
