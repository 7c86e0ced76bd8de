/*
 * Shows the given SkinRenderData layers in order, one row per entry, each built by
 * SelectedModelViewHolder with the shared Glide requests and click listener; setItems swaps the
 * whole list and redraws.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.skin.ui.SkinRenderData
import wellanix.SelectedModelViewHolder

/**
 * The layers the edited skin is made of, one per category.
 */
class SelectedModelAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.Adapter<SelectedModelViewHolder>() {

    private val models = mutableListOf<SkinRenderData>()

    /**
     * Copies the entries into models, so later changes to the caller's list reach no row until
     * setItems runs again; every row rebinds, without diffing.
     */
    fun setItems(items: List<SkinRenderData>) {
        models.clear()
        models.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = models.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedModelViewHolder =
        SelectedModelViewHolder.create(parent, glideRequests, onItemClickListener)

    override fun onBindViewHolder(holder: SelectedModelViewHolder, position: Int) {
        holder.bind(models[position])
    }
}
