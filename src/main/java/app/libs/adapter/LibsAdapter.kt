/*
 * Fills a RecyclerView with background strings, each shown by a BackgroundViewHolder built with
 * the shared image loader and click listener. The list is built once in the constructor and is
 * never changed afterwards.
 */
package app.libs.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.repository.CategoryRepository
import belbenex.BackgroundViewHolder

class LibsAdapter(
    private val glideRequests: GlideRequests,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<BackgroundViewHolder>() {
    private val items = mutableListOf<String>()
    override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {
        holder.setBackground(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundViewHolder {
        return BackgroundViewHolder.create(parent, glideRequests, itemClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    init {
        // The fixed "empty" entry always sits at position 0, ahead of any repository backgrounds.
        items.add("empty")
        // The "== false" test passes only when the repository instance and its backgrounds are
        // both non-null and the list is non-empty, so three backgrounds give four items while a
        // null or empty list leaves only "empty".
        if (CategoryRepository.getInstance()?.backgrounds?.isEmpty() == false) {
            items.addAll(CategoryRepository.getInstance()!!.backgrounds)

        }
    }
}
