/*
 * Shows a section title row: create inflates the header layout, and bind copies the section's
 * title into its text view, with no state kept between binds.
 */
package skin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel

class HeaderViewHolder constructor(parent: View) : RecyclerView.ViewHolder(parent) {

    companion object {
        fun create(parent: ViewGroup): HeaderViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context).inflate(
                        R.layout.view_holder_header2, parent, false
                    )
            return HeaderViewHolder(view)
        }
    }

    /**
     * Each rebind overwrites the text, so a reused holder shows only the current section's title.
     */
    fun bind(item: SkinFeaturedItemModel) {
        itemView.findViewById<TextView>(ViewIds.text_view_title).text = item.title
    }


}
