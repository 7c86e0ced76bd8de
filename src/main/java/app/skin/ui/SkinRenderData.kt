/*
 * Pairs a rendered skin bitmap with its layer and category, plus a timestamp and a model.
 */
package app.skin.ui

import android.graphics.Bitmap
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel

data class SkinRenderData(
    val layer: Int,
    val bitmap: Bitmap,
    val part: SkinCategory,
) {
    var timestamp: Long = 0L
    var model: BelbeNexModel? = null
}
