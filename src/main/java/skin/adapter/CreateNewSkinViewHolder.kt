/*
 * Shows a fixed Create new skin tile that needs no per-position data, so all setup happens once in
 * init and there is no bind method. init loads a drawable into the image view through ImageLoader2
 * and routes taps on the root layout to onClick. It also shows or hides the content layout
 * depending on AppConfig.isEnabled().
 */
package skin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.config.AppConfig
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R

class CreateNewSkinViewHolder
    /**
     * These constructor arguments are plain parameters, not properties; they are used only inside
     * init and the click closure it creates.
     */
    constructor(parent: View,
                glideRequests: GlideRequests,
                onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent) {

    companion object {
        fun create(parent: ViewGroup,
                   glideRequests: GlideRequests,
                   onItemClickListener: ItemClickListener): CreateNewSkinViewHolder {

            val view =
                LayoutInflater
                    .from(parent.context).inflate(
                        R.layout.view_holder_create_new_skin,
                        parent,
                        false
                    )
            return CreateNewSkinViewHolder(view, glideRequests, onItemClickListener)
        }
    }

    init {
        ImageLoader2.load(
            glideRequests,
            R.drawable.image_create_new_skin,
            16,
            itemView.findViewById<ImageView>(ViewIds.image_view)
        )

        itemView.findViewById<RelativeLayout>(ViewIds.layout_root).setOnClickListener {
            onClick(
                onItemClickListener, it
            )
        }

        // Checked only at construction, so a holder created while the config was off keeps its
        // content hidden even after the config changes.
        if (AppConfig.isEnabled()) {
            ViewUtils.show(itemView.findViewById(ViewIds.layout_content))
        } else {
            ViewUtils.hide(itemView.findViewById(ViewIds.layout_content))
        }
    }

    // Reports only the CREATE_NEW_SKIN section; unlike the other sections, no position or item is
    // passed to the listener.
    private fun onClick(onItemClickListener: ItemClickListener, v: View) {
        onItemClickListener.onItemClick(
            (SkinAdapter.SkinSectionType.CREATE_NEW_SKIN)
        )
    }


}
