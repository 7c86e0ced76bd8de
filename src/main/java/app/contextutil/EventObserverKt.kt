package app.contextutil

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.base.AlertActivity
import app.base.BaseFragment
import event.CommandEvent
import event.EventAction
import event.EventObserver

/**
 * Observes command events from this [LiveData] and lets [activity] show the
 * alerts and toasts they carry.
 */
fun LiveData<CommandEvent<Any>>.observeAlerts(owner: LifecycleOwner, activity: Activity) {
    this.observe(owner, EventObserver { event ->
        if (activity is AlertActivity) {
            handleActivityEvent(activity, event)
        }
    })
}

/**
 * Observes command events from this [LiveData] and shows the alerts and toasts
 * they carry on the activity hosting [fragment].
 */
fun LiveData<CommandEvent<Any>>.observeFragmentAlerts(owner: LifecycleOwner, fragment: Fragment) {
    this.observe(owner, EventObserver { event ->
        if (fragment is BaseFragment) {
            handleFragmentEvent(fragment, event)
        }
    })
}

/**
 * SHOW_ALERT and SHOW_ERROR show an alert, SHOW_TOAST a toast; other actions are ignored. Payloads other than String or Int are ignored, as
 * are blank strings and negative resource ids.
 */
fun handleActivityEvent(activity: Activity, event: CommandEvent<Any>) {
    when (event.action) {
        EventAction.SHOW_ALERT, EventAction.SHOW_ERROR -> when (val data = event.data) {
            is String -> if (data.isNotBlank()) {
                // Alerts need an AlertActivity. For any other activity the alert is dropped, while
                // toasts still show.
                if (activity is AlertActivity) activity.showAlertMessage(data)
            }

            is Int -> if (data >= 0) {
                if (activity is AlertActivity) activity.showAlertResId(data)
            }

            else -> {}
        }

        EventAction.SHOW_TOAST -> when (val data = event.data) {
            is String -> if (data.isNotBlank()) {
                showToast(activity, data, 0)
            }

            is Int -> if (data >= 0) {
                showResToast(activity, data, 0)
            }

            else -> {}
        }

        else -> {}
    }
}

/**
 * Does nothing while the fragment is not attached to an activity.
 */
fun handleFragmentEvent(fragment: Fragment, event: CommandEvent<Any>) {
    fragment.activity?.let {
        handleActivityEvent(it, event)
    }
}
