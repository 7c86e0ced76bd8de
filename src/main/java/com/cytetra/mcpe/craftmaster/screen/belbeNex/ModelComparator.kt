/*
 * Orders skin layers by ascending timestamp, so lower timestamps are drawn first.
 */
package com.cytetra.mcpe.craftmaster.screen.belbeNex

import app.skin.ui.SkinRenderData

class ModelComparator : Comparator<SkinRenderData> {
    override fun compare(a: SkinRenderData, b: SkinRenderData) =
        compareValues(a.timestamp, b.timestamp)
}
