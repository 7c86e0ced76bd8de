package ads

interface ShowCompleteListener {
    /** Called when an app-open ad was dismissed or could not be shown, or none was ready. */
    fun onShowAdComplete()
}
