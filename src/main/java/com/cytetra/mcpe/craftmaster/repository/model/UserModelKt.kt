@file:JvmName("UserModelKt")

package com.cytetra.mcpe.craftmaster.repository.model

import app.config.AppConfig

/**
 * Prefers the uploaded avatar path over the provider's avatar, with a default image as the last resort.
 */
fun UserModel.getAvatar(): String {
    // Both a blank value and null count as missing.
    if (avatarPath.isNullOrBlank() && avatar.isNullOrBlank()) {
        return AppConfig.defaultImageUrl()
    }
    if (!avatarPath.isNullOrBlank()) {
        return avatarPath!!.toImageUrl()!!
    }
    // When the provider avatar converts to null, the default image is used.
    return avatar.toImageUrl() ?: AppConfig.defaultImageUrl()
}

/**
 * Follows the same rule as getAvatar but has no second source.
 */
fun UserModel.getCover(): String {
    if (!coverPath.isNullOrBlank()) {
        return coverPath!!.toImageUrl()!!
    }
    return AppConfig.defaultImageUrl()
}
