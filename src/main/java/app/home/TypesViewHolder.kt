/*
 * Builds the home section that lists mod categories as tappable rows, and each row reports its
 * category to the shared listener. All the work happens in init rather than in a bind method. The
 * rows therefore reflect the repository's categories at the time the holder is created and are not
 * refreshed when the holder is reused.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R

class TypesViewHolder(
        parent: View,
        listener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    init {
        // Clearing first means the layout holds only the rows generated below.
        itemView.findViewById<LinearLayout>(R.id.layout_types)?.removeAllViews()
        // With no repository or no category list, nothing is added and the section stays empty.
        CategoryRepository.getInstance()?.categories?.forEachIndexed { index, categoryData ->
            // categories 5 and 3 are not listed here
            if (categoryData.id != 5 && categoryData.id != 3) {
                val view = LayoutInflater.from(itemView.context).inflate(R.layout.view_mod_type, null)
                view.findViewById<TextView>(R.id.text_view_title).text = categoryData.name
                itemView.findViewById<LinearLayout>(R.id.layout_types).addView(view)
                view.findViewById<RelativeLayout>(R.id.layout_content).setOnClickListener {
                    // Sends no position, only this row's category data.
                    listener.onItemClick(2, null, categoryData)
                }
            }
        }
        //hide "see all" button for this section
        itemView.findViewById<TextView>(R.id.text_view_see_all)?.hide()
    }

    companion object {
        fun create(parent: ViewGroup, onItemClickListener: ItemClickListener): TypesViewHolder {
            return TypesViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(
                                    R.layout.view_holder_home_types,
                                    parent,
                                    false
                            ),
                    onItemClickListener
            )
        }
    }
}
