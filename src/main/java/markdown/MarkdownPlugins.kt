package markdown

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonPlugin

/**
 * The Markwon plugin the item descriptions are rendered with: Markwon's core rendering, unchanged.
 */
object MarkdownPlugins {
    fun create(): MarkwonPlugin = object : AbstractMarkwonPlugin() {}
}
