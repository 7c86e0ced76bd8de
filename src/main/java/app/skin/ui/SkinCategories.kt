/*
 * Gives the skin categories a user can pick, rebuilt from the enum on each read.
 */
package app.skin.ui

internal object SkinCategories {
    // All categories except the leading "none"
    val selectableCategories: List<SkinCategory>
        get() {
            val categories = SkinCategory.values()
                    .toMutableList()
            // This depends on none being declared first.
            categories.removeAt(0)
            return categories.toList()
        }
}
