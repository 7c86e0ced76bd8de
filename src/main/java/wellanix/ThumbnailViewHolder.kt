/*
 * RecyclerView cell that shows a BelbeNexModel's thumbnail from the app assets and toggles a
 * highlight overlay from the model's selected flag. A tap reports the last bound model to the
 * ItemClickListener.
 */
package wellanix

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import androidx.recyclerview.widget.RecyclerView

class ThumbnailViewHolder(parent: View,  private val glideRequests: GlideRequests,onItemClickListener: ItemClickListener) : RecyclerView.ViewHolder(parent) {

    /**
     * Null until the first bind; a tap before then reports null.
     */
    private var model: BelbeNexModel?=null


    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_root).setOnClickListener{ onThumbnailClick(onItemClickListener,it)}
    }

    private fun onThumbnailClick(onItemClickListener: ItemClickListener,view:View) {
        onItemClickListener.onItemClick(item = model)
    }

    fun bind(model: BelbeNexModel) {

        // Skips the load when the thumb path equals the previous one. Rebinding the same model
        // only to refresh the highlight then keeps the current image.
        if (this.model?.thumb!=model.thumb)ImageLoader2.load(glideRequests,Uri.parse("file:///android_asset/${model.thumb}"),itemView.findViewById(ViewIds.image_thumbnail))
        // Both branches set visibility, because the cell may be recycled from a selected one.
        if (model.selected){
            itemView.findViewById<View>(ViewIds.view_selected_highlight).show()
        }else{
            itemView.findViewById<View>(ViewIds.view_selected_highlight).hide()

        }
        // Assigned last, so the thumb comparison above uses the old model.
        this.model=model

    }

    companion object {


        fun create(parent: ViewGroup,glideRequests: GlideRequests, onItemClickListener: ItemClickListener): ThumbnailViewHolder {
            return ThumbnailViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_holder_skin_model_thumbnail, parent, false),glideRequests,onItemClickListener)
        }

    }

}
