package app.base

/**
 * An activity that can show the alerts a view model sends (see observeAlerts).
 */
interface AlertActivity {
    fun showAlertMessage(message: String)

    fun showAlertResId(resId: Int)
}
