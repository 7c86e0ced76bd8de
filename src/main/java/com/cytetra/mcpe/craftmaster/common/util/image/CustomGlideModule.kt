/*
 * Glide's app-wide module, found through the @GlideModule annotation, that makes every request
 * default to RGB_565 decoding. That uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving
 * bitmap memory at the cost of color depth.
 */
package com.cytetra.mcpe.craftmaster.common.util.image

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.DecodeFormat

@GlideModule
class CustomGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(
            RequestOptions().format(
                DecodeFormat.PREFER_RGB_565
            )
        )
        super.applyOptions(context, builder)
    }
}
