/*
 * Shows an item description and an optional supported-versions line. The description is plain
 * text, or Markdown rendered with Markwon, and a see-more button switches it between 20 lines and
 * no limit. bindDescription sets the text and then calls checkLineCount. Because a TextView knows
 * its line count only after layout, an unknown count schedules getLineCount 500 ms later. Both
 * paths end in updateExpandButton, which hides the button for short text, or reports the count and
 * applies the expanded or collapsed state. The fields expanded and lineCount are shared by these
 * steps and by expand and collapse.
 */
package app.lorrozo

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.R
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import java.util.Locale
import markdown.MarkdownPlugins

class DescriptionSectionHolder(
    parent: View,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * Markwon instance built the first time a rich description is bound, then reused.
     */
    private var richTextBuilder: Markwon? = null
    /**
     * Keeps the last scheduled measurement, so a new bind can cancel it before posting another.
     */
    private var layoutRunnable: Runnable? = null
    /**
     * True while the description has no line limit.
     */
    private var expanded: Boolean = false
    /**
     * Last known line count of the description; zero or less means it still has to be measured.
     */
    private var lineCount: Int = 0
    /**
     * Line limit used when collapsed, and also the count below which the button is hidden.
     */
    private val collapsedLinesCount: Int = 20

    init {
        itemView.findViewById<TextView>(R.id.see_more_btn).setOnClickListener { onSeeMoreClick(it) }
        itemView.findViewById<LinearLayout>(R.id.labelView).setOnClickListener { onDescriptionClick(it) }
    }

    /**
     * Toggles the state, then reports code 4 with payload 6 after collapsing or payload 5 after
     * expanding.
     */
    fun onSeeMoreClick(view: View) {
        if (expanded) {
            collapse()
            onItemClickListener.onItemClick(4, payload = 6)
        } else {
            expand()
            onItemClickListener.onItemClick(4, payload = 5)
        }
    }

    fun onDescriptionClick(view: View) {
        onItemClickListener.onItemClick(4, view.id)
    }

    /**
     * Returns nothing: it reads the measured line count into lineCount and applies the button
     * state. The delayed runnable calls it.
     */
    fun getLineCount(expandedOnCompleted: Boolean) {
        lineCount = itemView.findViewById<TextView>(R.id.descriptionView).lineCount
        updateExpandButton(expandedOnCompleted)
    }

    /**
     * A positive lineCount from the caller is taken as already known and skips the delayed
     * measurement.
     */
    fun bind(description: String?,
             supportVersions: String?,
             isRich: Boolean?,
             expandedOnCompleted: Boolean, lineCount: Int) {
        bindDescription(description, isRich, expandedOnCompleted, lineCount)
        if (supportVersions.isNullOrBlank()) {
            itemView.findViewById<TextView>(R.id.text_view_item_versions).hide()
        } else {
            itemView.findViewById<TextView>(R.id.text_view_item_versions).apply {
                text = String.format(Locale.getDefault(),
                    itemView.context.getString(R.string.item_support_versions), supportVersions)
                show()
            }
        }
    }

    fun bindDescription(description: String?,
                        isRich: Boolean?,
                        expandedOnCompleted: Boolean, lineCount: Int) {
        // A blank description clears the text and leaves the button, lineCount and expanded
        // unchanged.
        if (description.isNullOrBlank()) {
            itemView.findViewById<TextView>(R.id.descriptionView).text = ""
            return
        }

        // Both null and false are treated as plain text.
        if (isRich != true) {
            itemView.findViewById<TextView>(R.id.descriptionView).text = description
            checkLineCount(expandedOnCompleted, lineCount)
            return
        }

        // If richText is null the view keeps its previous text, but the line count check still
        // runs.
        richText?.setMarkdown(itemView.findViewById(R.id.descriptionView), description)
        checkLineCount(expandedOnCompleted, lineCount)
    }

    private fun updateExpandButton(expand: Boolean) {
        // For example, 12 lines is under 20, so the text is shown in full and the button hidden;
        // 20 or more lines shows the button.
        if (lineCount < collapsedLinesCount) {
            expand()
            itemView.findViewById<TextView>(R.id.see_more_btn).hide()
            return
        }

        // The count is reported through onItemLongClick with codes 4 and 7, and only for text of
        // at least 20 lines.
        onItemClickListener.onItemLongClick(4, 7, lineCount)
        itemView.findViewById<TextView>(R.id.see_more_btn).show()
        // The caller's expandedOnCompleted overrides the current state.
        if (expand != expanded) {
            expanded = expand
        }
        if (expanded) {
            expand()
        } else {
            collapse()
        }
    }

    fun collapse() {
        val html = "<u>${itemView.context.getString(R.string.label_see_more)}</u>"
        // The label is underlined through HTML; from API 24 the flagged overload is used.
        itemView.findViewById<TextView>(R.id.see_more_btn).text =
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(html)
            }
        itemView.findViewById<TextView>(R.id.descriptionView).run {
            setMaxLines(collapsedLinesCount)
            // The text is cut at the collapsed limit and ends with an ellipsis.
            ellipsize = TextUtils.TruncateAt.END
        }
        expanded = false
    }

    fun expand() {
        val html = "<u>${itemView.context.getString(R.string.label_see_less)}</u>"
        itemView.findViewById<TextView>(R.id.see_more_btn).text =
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(html)
            }
        itemView.findViewById<TextView>(R.id.descriptionView).maxLines = Integer.MAX_VALUE
        expanded = true
    }

    /**
     * Built once; link taps in the rendered text go to the listener as code 4 with the link.
     */
    private val richText: Markwon?
        get() {
            if (itemView.context == null) {
                return null
            }
            if (richTextBuilder == null) {
                richTextBuilder = Markwon.builder(itemView.context)
                    .usePlugin(MarkdownPlugins.create())
                    .usePlugin(object : AbstractMarkwonPlugin() {
                        override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                            builder.linkResolver { _, link ->
                                if (itemView.context == null) {
                                    return@linkResolver
                                }
                                onItemClickListener.onItemClick(4, item = link)
                            }
                            super.configureConfiguration(builder)
                        }
                    })
                    .build()
            }
            return richTextBuilder
        }

    private fun checkLineCount(expandedOnCompleted: Boolean, lineCount: Int) {
        // The passed count replaces the stored one whenever it differs. For example, a passed 0
        // with 35 stored sets lineCount to 0, which then schedules a measurement.
        lineCount.takeIf { it != this.lineCount }?.run {
            this@DescriptionSectionHolder.lineCount = this
        }
        if (this.lineCount <= 0) {
            // Line count is only known after layout, so measure again shortly
            itemView.findViewById<TextView>(R.id.descriptionView).removeCallbacks(layoutRunnable)
            layoutRunnable = Runnable { getLineCount(expandedOnCompleted) }
            itemView.findViewById<TextView>(R.id.descriptionView).postDelayed(layoutRunnable, 500L)
        } else {
            updateExpandButton(expandedOnCompleted)
        }
    }

    companion object Factory {

        fun create(parent: ViewGroup, onItemClickListener: ItemClickListener): DescriptionSectionHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_mod_detail_description_section, parent, false)
            return DescriptionSectionHolder(view, onItemClickListener)
        }

    }

}
