/*
 * Holds a static load-more row: create inflates its layout against the parent without attaching
 * it, and the holder adds no binding or click handling.
 */
package app.ui.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R

class LoadMoreItemViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    companion object{
        //region STATIC METHODS
        fun create(parent: ViewGroup): LoadMoreItemViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_list_load_more_item, parent, false)
            return LoadMoreItemViewHolder(view)
        }
    }
}
