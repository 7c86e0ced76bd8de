/*
 * Holds an app-wide observable premium flag, initially false.
 */
package app.subscription

import androidx.lifecycle.MutableLiveData

object PremiumStateHolder {
    val premiumState = MutableLiveData(false)
}
