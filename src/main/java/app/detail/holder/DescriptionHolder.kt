/*
 * Shows an item description, as plain text or as markdown rendered by Markwon, along with a
 * supported-versions line. Text of 20 or more lines can be collapsed, with a see-more/see-less
 * toggle. After the text is set, scheduleLineCheck uses the line count the caller passes in. If
 * that count is 0 or less, it reads the TextView's lineCount 500 ms later, and updateExpansion
 * then decides whether the toggle shows and whether the text is expanded. The expanded flag and
 * the line count live in the holder. Toggle, expand and link events all reach ItemClickListener
 * with code 4.
 */
package app.detail.holder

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
import java.util.Locale
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import markdown.MarkdownPlugins

class DescriptionHolder(
    parent: View,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * This is both the threshold for offering the toggle and the maxLines value used when
     * collapsed.
     */
    private val collapsedLines = 20

    /**
     * Tracks the state last applied; only expand and collapse set it.
     */
    private var expanded = false

    private var linkifier: Markwon? = null

    /**
     * A value of 0 or less means the count is not known yet, which triggers the delayed
     * measurement.
     */
    private var lineCount = 0

    /**
     * Kept so the pending check from an earlier bind can be removed before a new one is posted.
     */
    private var hideRunnable: Runnable? = null

    init {
        itemView.findViewById<TextView>(R.id.see_more_btn).setOnClickListener(::onSeeMoreClick)
        itemView.findViewById<LinearLayout>(R.id.expand).setOnClickListener(::onExpandClick)
    }

    private fun onSeeMoreClick(v: View) {

        // Flips the state and then reports code 4 with 6 after collapsing or 5 after expanding.
        if (expanded) {

            collapse()

            onItemClickListener.onItemClick(4, null, null, 6)
        } else {
            expand()

            onItemClickListener.onItemClick(4, null, null, 5)
        }

    }

    private fun onExpandClick(v: View) {
        // A click on the expand container reports code 4 with that view's id.
        onItemClickListener.onItemClick(4, v.id)
    }

    private fun onDescriptionLaidOut(isExpanded: Boolean) {

        // Runs from the delayed runnable, once the text has had time to be laid out.
        lineCount = itemView.findViewById<TextView>(R.id.description).lineCount

        updateExpansion(isExpanded)
    }

    fun bindDescription(
        description: String?,
        supportedVersion: String?,
        isHtml: Boolean?,
        isExpanded: Boolean,
        lineCount: Int
    ) {

        bindText(description, isHtml, isExpanded, lineCount)

        // A null or blank version hides the line. Otherwise the version is put into the resource
        // format string using the default locale.
        if (supportedVersion.isNullOrBlank()) {
            itemView.findViewById<TextView>(R.id.text_view_item_versions).hide()
        } else {
            itemView.findViewById<TextView>(R.id.text_view_item_versions).text = String.format(
                Locale.getDefault(),
                itemView.context.getString(R.string.item_support_versions),
                supportedVersion
            )
            itemView.findViewById<TextView>(R.id.text_view_item_versions).show()
        }
    }

    fun bindText(text: String?, isHtml: Boolean?, isExpanded: Boolean, lineCount: Int) {

        // Blank text clears the view and returns without scheduling a line check, so the toggle
        // keeps its state from the previous bind.
        if (text.isNullOrBlank()) {
            itemView.findViewById<TextView>(R.id.description).text = ""
            return
        }

        // A null isHtml is treated as plain text. When it is true, the text goes through Markwon's
        // setMarkdown.
        if (isHtml != true) {

            itemView.findViewById<TextView>(R.id.description).text = text

            scheduleLineCheck(isExpanded, lineCount)

        } else {
            getLinkifier()?.setMarkdown(itemView.findViewById<TextView>(R.id.description), text)

            scheduleLineCheck(isExpanded, lineCount)
        }
    }

    fun updateExpansion(isExpanded: Boolean) {

        // Under 20 lines the text is shown in full and the toggle is hidden, whatever isExpanded
        // says. For example, 12 lines gives expand and a hidden button. At 35 lines the count is
        // reported through onItemLongClick(4, 7, 35), the button shows, and isExpanded false
        // collapses the text to 20 lines.
        if (this.lineCount < collapsedLines) {
            expand()
            itemView.findViewById<TextView>(R.id.see_more_btn).hide()
            return
        } else {
            onItemClickListener.onItemLongClick(4, 7, this.lineCount)
            itemView.findViewById<TextView>(R.id.see_more_btn).show()
        }

        // This amounts to taking the caller's isExpanded as the new state.
        if (isExpanded != expanded) {
            expanded = isExpanded
        }

        if (expanded) {
            expand()
        } else {
            collapse()
        }
    }

    fun collapse() {

        val label = itemView.context.getString(R.string.label_see_more)

        // The label is underlined through HTML. API 24 and later use FROM_HTML_MODE_LEGACY, and
        // older versions use the single-argument fromHtml.
        val html = "<u>$label</u>"

        itemView.findViewById<TextView>(R.id.see_more_btn).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    html,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(html)
            }

        itemView.findViewById<TextView>(R.id.description).maxLines = collapsedLines
        // Text past the 20th line is cut with an ellipsis at the end.
        itemView.findViewById<TextView>(R.id.description).ellipsize = TextUtils.TruncateAt.END
        expanded = false
    }

    fun expand() {
        val label = itemView.context.getString(R.string.label_see_less)
        val html = "<u>$label</u>"

        itemView.findViewById<TextView>(R.id.see_more_btn).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    html,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(html)
            }
        // Int.MAX_VALUE lifts the line cap.
        itemView.findViewById<TextView>(R.id.description).maxLines = Int.MAX_VALUE
        expanded = true
    }

    fun getLinkifier(): Markwon? {

        itemView.context ?: return null

        // Markwon is built once per holder and reused on later binds.
        if (linkifier == null) {
            linkifier =
                Markwon
                    .builder(itemView.context)
                    .usePlugin(MarkdownPlugins.create())
                    .usePlugin(object : AbstractMarkwonPlugin() {
                        override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                            // The custom resolver sends tapped links to the listener as code 4
                            // with the link string, in place of Markwon's default link handling.
                            builder.linkResolver { _, link ->

                                itemView.context ?: return@linkResolver

                                onItemClickListener.onItemClick(
                                    4,
                                    null,
                                    link
                                )
                            }

                            super.configureConfiguration(builder)
                        }
                    })
                    .build()
        }

        return linkifier
    }

    fun scheduleLineCheck(isExpanded: Boolean, lineCount: Int) {

        // A count passed in by the caller overrides the stored one, even when it is 0.
        if (lineCount != this.lineCount) {
            this.lineCount = lineCount
        }

        // The line count is unknown until the text is laid out, so check again later
        if (this.lineCount <= 0) {

            val descriptionView = itemView.findViewById<TextView>(R.id.description)

            // Removes any runnable still pending from an earlier bind, so only the latest check
            // runs.
            descriptionView.removeCallbacks(hideRunnable)

            hideRunnable = Runnable {
                onDescriptionLaidOut(isExpanded)
            }
            // Measures again after 500 ms. That callback reads lineCount and calls
            // updateExpansion.
            descriptionView.postDelayed(hideRunnable, 500)
        } else {

            // A known count is applied at once, with no waiting for layout.
            updateExpansion(isExpanded)
        }
    }

    /**
     * Inflates the description-section layout without attaching it to the parent.
     */
    class Creator {

        fun create(
            parent: ViewGroup,
            onItemClickListener: ItemClickListener
        ): DescriptionHolder {

            return DescriptionHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_mod_detail_description_section, parent, false),
                onItemClickListener
            )
        }
    }

    companion object {

        val creator = Creator()
    }
}
