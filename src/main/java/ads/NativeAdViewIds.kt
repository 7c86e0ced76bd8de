package ads

/**
 * The layout of a native ad and the ids of its asset views, for NativeAdStreamer.bindAdView.
 */
class NativeAdViewIds(
    val layoutId: Int,
    val headlineId: Int,
    val mediaId: Int,
    val iconId: Int,
    val secondaryId: Int,
    val ratingBarId: Int,
    val bodyId: Int,
    val callToActionId: Int,
    val adChoicesId: Int
)
