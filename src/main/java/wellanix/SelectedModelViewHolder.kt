/*
 * RecyclerView row that shows the selected skin model's thumbnail, with a whole-row tap target and
 * a clear button. Both clicks report to one ItemClickListener with the tag "selected_model" and
 * the last bound SkinRenderData. bind reloads the thumbnail only when the thumb path changes, and
 * it stores the model that later clicks carry.
 */
package wellanix

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.skin.ui.SkinRenderData
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import androidx.recyclerview.widget.RecyclerView

class SelectedModelViewHolder(
    parent: View, private val glideRequests: GlideRequests, onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Last bound model; null until the first bind, so an earlier click reports a null item.
     */
    private var selectedModel: SkinRenderData? = null

    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_root)
            .setOnClickListener { onSelectedClick(onItemClickListener, it, "selected_model") }
        itemView.findViewById<ImageView>(ViewIds.image_clear).setOnClickListener {
            onClearClick(
                onItemClickListener, it, "selected_model"
            )
        }

    }

    private fun onSelectedClick(onItemClickListener: ItemClickListener, view: View, tag: String) {
        onItemClickListener.onItemClick(tag, item = selectedModel)
    }

    private fun onClearClick(onItemClickListener: ItemClickListener, view: View, tag: String) {
        // Same tag as the selection click; only payload -1 marks this as the clear button.
        onItemClickListener.onItemClick(tag, item = selectedModel, payload = -1)
    }

    fun bind(model: SkinRenderData) {


        // Compares the new thumb path with the previous one, so rebinding the same model skips the
        // reload. On a first bind with a null thumb, null equals null and nothing is loaded.
        if (selectedModel?.model?.thumb != model.model?.thumb) {
            ImageLoader2.load(
                glideRequests,
                Uri.parse("file:///android_asset/${model.model?.thumb}"),
                itemView.findViewById(ViewIds.image_thumbnail)
            )
        }
        // Stored after the comparison, so the check above sees the previous model.
        selectedModel = model
    }

    companion object {


        /**
         * Inflates without attaching to parent, because RecyclerView attaches rows itself.
         */
        fun create(
            parent: ViewGroup, glideRequests: GlideRequests, onItemClickListener: ItemClickListener
        ): SelectedModelViewHolder {


            return SelectedModelViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.view_holder_skin_model_selected, parent, false
                ), glideRequests, onItemClickListener
            )
        }

    }

}
