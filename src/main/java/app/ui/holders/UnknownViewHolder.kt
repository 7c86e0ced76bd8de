/*
 * Holds a row that only inflates the unknown-view layout against the parent, with no binding and
 * no click handling.
 */
package app.ui.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R

class UnknownViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    companion object{
        fun create(parent: ViewGroup): UnknownViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_list_unknown_view, parent, false)
            return UnknownViewHolder(view)
        }
    }
}
