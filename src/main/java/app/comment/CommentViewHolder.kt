/*
 * Binds one comment row and routes its taps: the author name or avatar forwards the comment to the
 * ItemClickListener with action 3, and the options icon opens a popup whose report entry forwards
 * action 8 and whose block entry asks for confirmation. Rows whose author
 * CategoryRepository.isBlocked reports hide their content, and confirming a block records the
 * author and hides the row at once. Texts are written only when they differ from the view, and the
 * avatar is reloaded only when its URL changes from the cached one.
 */
package app.comment

import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2
import app.repository.CategoryRepository
import app.norvatra.formatTimeAgo
import app.norvatra.formatTimeAgoFromString
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar

class CommentViewHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
    private val reportable: Boolean
) : RecyclerView.ViewHolder(parent), View.OnClickListener {

    private var comment: CommentModel? = null
    /**
     * URL of the avatar last loaded into this holder; a recycled holder skips the reload when the
     * next comment has the same avatar URL.
     */
    private var avatarUrl: String? = null

    /**
     * Listeners are set once per holder; onClick reads the current comment field, so they still
     * act on the right comment after rebinding.
     */
    init {
        itemView.findViewById<TextView>(ViewIds.text_view_name).setOnClickListener(this)
        itemView.findViewById<ConstraintLayout>(ViewIds.layout_avatar).setOnClickListener(this)
        itemView.findViewById<ImageView>(ViewIds.image_view_options).setOnClickListener(this)
    }

    fun bind(item: CommentModel) {
        // Stored before the block check so clicks and menu actions still see this comment even
        // when the row is hidden.
        comment = item
        if (CategoryRepository.isBlocked(item.createBy.id)) {
            ViewUtils.hide(itemView.findViewById<RelativeLayout>(ViewIds.layout_content))
            return
        }

        // Needed because a recycled holder may have been hidden earlier for a blocked author.
        ViewUtils.show(itemView.findViewById<RelativeLayout>(ViewIds.layout_content))

        if (avatarUrl != item.createBy.getAvatar()) {
            val context = itemView.context
            ImageLoader2.load(
                glideRequests,
                item.createBy.getAvatar(),
                ViewUtils.dpToPx(4f, context),
                itemView.findViewById<ImageView>(ViewIds.image_view_avatar)
            )
            avatarUrl = item.createBy.getAvatar()
        }

        val name = item.createBy.displayName
        if (name != itemView.findViewById<TextView>(ViewIds.text_view_name).text) itemView.findViewById<TextView>(ViewIds.text_view_name).text =
            item.createBy.displayName
        if (itemView.findViewById<TextView>(ViewIds.text_view_comment).text != item.text) itemView.findViewById<TextView>(
            ViewIds.text_view_comment
        ).text = item.text


        // A negative create value marks a comment still being posted; otherwise the created
        // string, when non-blank, takes precedence over the create number for the time-ago text.
        val createdOn = if (item.create < 0) {
            //We are posting a comment.
            itemView.context.getString(R.string.ms_posting_comment)
        } else {
            if (item.created.isNullOrBlank()) {
                formatTimeAgo(item.create)
            } else
                item.created!!.formatTimeAgoFromString()
        }
        if (createdOn != itemView.findViewById<TextView>(ViewIds.text_view_time).text)
            itemView.findViewById<TextView>(ViewIds.text_view_time).text = createdOn


    }

    override fun onClick(view: View?) {
        // view may be null, giving a null id that matches no branch.
        val id = view?.id
        if (id == R.id.layout_avatar || id == R.id.text_view_name) {
            // The first argument is 5 only when the holder was built reportable, else null;
            // layoutPosition is read at tap time so it follows row moves.
            onItemClickListener.onItemClick(
                if (reportable) 5 else null,
                layoutPosition,
                comment,
                3
            )
        } else if (id == R.id.image_view_options) {
            showOptionsMenu()
        }
    }

    // region Menu
    private fun showOptionsMenu() {
        val popup = PopupMenu(itemView.context, itemView.findViewById<ImageView>(ViewIds.image_view_options))
        popup.menuInflater.inflate(R.menu.ugc_menu, popup.menu)
        // setForceShowIcon is public API from Q; older releases reach it through the popup's
        // private mPopup field by reflection, and any failure there is printed and the menu is
        // shown anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popup.setForceShowIcon(true)
        } else {
            try {
                val fields = popup.javaClass.declaredFields
                for (field in fields) {
                    if ("mPopup" == field.name) {
                        field.isAccessible = true
                        val menuPopupHelper = field[popup]
                        val classPopupHelper =
                            Class.forName(menuPopupHelper.javaClass.name)
                        val setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon",
                            Boolean::class.java
                        )
                        setForceIcons.invoke(menuPopupHelper, true)
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        popup.setOnMenuItemClickListener { item ->
            onMenuItemClick(item)

        }
        popup.show()
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_report -> {
                onItemClickListener.onItemClick(if (reportable) 5 else null, layoutPosition, comment, 8)

            }
            R.id.menu_block -> {
                showBlockDialog()
            }
        }
        // Returning true marks every item, including unmatched ones, as handled.
        return true
    }

    private fun blockUser(dialogInterface: DialogInterface, i: Int) {
        // Does nothing if no comment has been bound yet.
        comment?.createBy?.let {
            CategoryRepository.block(it.id)
            ViewUtils.hide(itemView.findViewById<RelativeLayout>(ViewIds.layout_content))
        }
    }

    private fun showBlockDialog() {
        createAlertDialog(itemView.context)
            .setTitle("Are you sure?")
            .setMessage("You won't see items or comments from this user.")
            .setCancelable(false)
            .setPositiveButton("Block", this::blockUser)
            .setNegativeButton("Cancel", null)
            .show()
    }
    //endregion

    companion object {
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener,
            reportable: Boolean
        ): CommentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_comment_item, parent, false)
            // For reportable lists the view with id view_hidden_if_reportable is hidden, if the
            // layout has one.
            if (reportable) {
                view.findViewById<View>(ViewIds.view_hidden_if_reportable)?.let {
                    ViewUtils.hide(it)
                }
            }
            return CommentViewHolder(view, glideRequests, onItemClickListener, reportable)
        }
    }

}
