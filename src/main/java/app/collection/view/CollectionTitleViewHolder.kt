/*
 * Fills a RecyclerView row with a collection title and a creator line; create inflates the row,
 * and bind refreshes both texts.
 */
package app.collection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import com.cytetra.mcpe.craftmaster.R
import java.util.Locale

/**
 * Collection title and creator name.
 */
class CollectionTitleViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    fun bind(title: String, creatorName: String?) {
        itemView.findViewById<TextView>(ViewIds.text_view_title).text = title
        // The creator name is put into a localized format string using the device's default
        // locale; a null name falls back to the literal "Unknown".
        itemView.findViewById<TextView>(ViewIds.text_view_creator).text = String.format(
                Locale.getDefault(),
                itemView.context.getString(R.string.label_collection_creator_name),
                creatorName ?: "Unknown"
        )
    }

    companion object {
        fun create(parent: ViewGroup): CollectionTitleViewHolder {
            val parentView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_collection_detail_title, parent, false)
            return CollectionTitleViewHolder(parentView)
        }
    }
}
