/*
 * Wraps an inflated float-description row for a RecyclerView and writes a possibly null title into
 * its description TextView; the Factory inflates with attachToRoot false so the RecyclerView
 * attaches the view itself.
 */
package app.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import com.cytetra.mcpe.craftmaster.R

class FloatDescriptionHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    fun setTitle(title: String?) {
        itemView.findViewById<TextView>(ViewIds.DESCRIPTION_ID).text = title
    }


    companion object Factory {
        fun create(parent: ViewGroup): FloatDescriptionHolder = FloatDescriptionHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_holder_collection_float_description, parent, false)
        )
    }

}
