/*
 * Inflates the placeholder row shown in place of comments. The adapter returns HOLDER_TYPE for
 * position 1 when it holds no comments and uses that value to pick this holder.
 */
package app.requestdetail.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R

class EmptyCommentViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    companion object Factory {
        fun create(parent: ViewGroup): EmptyCommentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_request_detail_comment_empty, parent, false)
            return EmptyCommentViewHolder(view)
        }

        const val HOLDER_TYPE = 106
    }

}
