/*
 * Row view for one TalmeTroEntity that shows its name, item count and cover image and reports taps
 * on the row. create inflates the row layout and builds the holder. bind fills the views and
 * stores the entity in boundItem. The click listener set up at construction reads boundItem at tap
 * time, so one listener serves every entity the recycled holder shows.
 */
package app.ui.collections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.cover
import java.util.Locale

class TalmeTroViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): TalmeTroViewHolder {
            return TalmeTroViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_mod_collection, parent, false),
                glideRequests,
                onItemClickListener
            )
        }

        private fun onItemClicked(holder: TalmeTroViewHolder, view: View) {
            // Reports view type 100, matching the adapter, along with the current layout position
            // and the entity last bound, which is null before any bind.
            holder.onItemClickListener.onItemClick(100, holder.layoutPosition, holder.boundItem)
        }
    }

    private val root = itemView.findViewById<ConstraintLayout>(ViewIds.layoutRoot).apply {
        this.setOnClickListener {
            onItemClicked(this@TalmeTroViewHolder, it)
        }
    }
    private val txtName = itemView.findViewById<TextView>(ViewIds.txtName)
    private val txtSize = itemView.findViewById<TextView>(ViewIds.txtItemCount)
    private val cover = itemView.findViewById<ImageView>(ViewIds.imgCover)


    protected var boundItem: TalmeTroEntity? = null;


    fun bind(item: TalmeTroEntity) {
        txtName.text = item.name;
        // An id of 0 shows an empty count and loads no cover, so the cover view is cleared.
        if(item.id==0L){
            txtSize.text="";
            // Cancels any pending load so that an earlier request cannot fill the recycled view
            // later.
            glideRequests.clear(cover)
            cover.setImageDrawable(null)
        }else{
            val size=item.items?.size ?: 0;
            // Missing items count as 0. For example, 3 gives "3 items" and 1 gives "1 item".
            txtSize.text=String.format(Locale.getDefault(), if(size>1)"%d items" else "%d item",size);
            ImageLoader2.load(glideRequests, item.cover(), cover)
        }

        boundItem=item;

    }
}
