package app.subscription

import androidx.lifecycle.MutableLiveData

val premiumState = MutableLiveData(false)
