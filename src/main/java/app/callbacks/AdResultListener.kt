package app.callbacks

interface AdResultListener {
    /**
     * The outcome of a full-screen ad shown for a screen: true once it was watched and dismissed,
     * null when it could not be shown.
     */
    fun onResult(result: Any?)
}
