/*
 * Base fragment that inflates the layout from getLayoutId and, in onViewCreated, calls
 * onViewsCreated, setupListeners and then bindViews, in that order. setupAdapter can wrap a list
 * adapter in an AdRecyclerAdapter that places native ads at fixed positions, and the wrapper is
 * kept in adAdapter for position lookups. The fragment keeps at most one AlertDialog in
 * alertDialog, because each new one replaces the last, and it keeps one Snackbar. It releases them
 * in onDestroyView and onDestroy, and it logs a screen view on each resume when trackScreen is
 * set.
 */
package app.base

import ads.AdRecyclerAdapter
import ads.AdUnitIds
import ads.FixedPositions
import ads.NativeAdViewIds
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AdResultListener
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Job
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import android.content.DialogInterface
import java.lang.ref.WeakReference

/**
 * Passing trackScreen as true makes onResume log a screen view under the name from getScreenName.
 */
abstract class BaseFragment(var trackScreen: Boolean = false) : Fragment() {

    /**
     * Together with adIds, this is read only when the ad wrapper is first built; a null value
     * becomes 0 and a null adIds becomes an empty array.
     */
    var adIndex: Int? = null
    var adIds: Array<Int>? = null
    var helper: AdResultListener? = null
    var adAdapter: AdRecyclerAdapter? = null
    open fun getScreenName(): String = javaClass.simpleName
    // Backing views
    var alertDialog: AlertDialog? = null
    var loadingView: View? = null
    var snackbar: Snackbar? = null
    /**
     * Emptied in onDestroyView through clearViewCache, so the cached views do not outlive the
     * fragment's view.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Cancelled in onDestroyView, so work started for one view does not run on after that view is
     * gone.
     */
    var pendingJob: Job? = null
    protected var popupFragment: DialogFragment? = null
    /**
     * True from onViewCreated until onDestroyView; isViewActive reads this flag.
     */
    protected var viewActive = false
    var selectedIndex = -1

    /** Layout ID to inflate */
    abstract fun getLayoutId(): Int
    open fun onViewsCreated() {}
    private fun onViewReady() {}
    abstract fun setupListeners()
    abstract fun bindViews()

    /**
     * With a blank or missing native unit id the plain adapter is attached as it is. Otherwise the
     * ad wrapper is built once and attached, and it starts loading an ad. On later calls the
     * existing wrapper is attached again and the viewAdapter argument is not used.
     */
    fun setupAdapter(
        viewList: RecyclerView,
        viewAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ) {
        val unitId = AdUnitIds.getNative()

        if (unitId.isNullOrBlank()) {
            viewList.adapter = viewAdapter
            return
        }

        val layout = R.layout.admob_native_ad_full_width
        if (adAdapter == null) {
            val adViewIds = NativeAdViewIds(
                layoutId = layout,
                headlineId = R.id.admob_native_ad_primary,
                mediaId = R.id.admob_native_ad_media_view,
                iconId = R.id.admob_native_ad_icon,
                secondaryId = R.id.admob_native_ad_secondary,
                ratingBarId = R.id.admob_native_ad_rating_bar,
                bodyId = R.id.admob_native_ad_body,
                callToActionId = R.id.admob_native_ad_cta,
                adChoicesId = R.id.admob_native_ad_ad_choices
            )

            val dragonBullPoses = FixedPositions(adIds ?: emptyArray(), adIndex ?: 0)
            // The wrapper gets the context only through a weak reference, so it does not keep the
            // context alive on its own.
            val act = WeakReference(requireContext())

            adAdapter = AdRecyclerAdapter(
                contextRef = act,
                originalAdapter = viewAdapter,
                adSettings = dragonBullPoses,
                adBinder = adViewIds
            )

            updateAdData()
        }


        viewList.adapter = adAdapter
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Dismisses any current dialog and loading view before the new dialog is shown, so only one
     * dialog reference is held at a time.
     */
    fun replaceAlertDialog(alertBuilder: MaterialAlertDialogBuilder) {
        dismissAlert()
        alertDialog = alertBuilder.show()
    }

    fun showMessage(message: String) {
        showOkAlert(null, message)
    }

    fun showAlertRes(resId: Int) {
        showOkAlert(null, getString(resId))
    }

    /**
     * Returns without showing anything when the fragment is detached or its activity is finishing
     * or destroyed. A null title becomes "Alert". The dialog cannot be cancelled, so it closes
     * only through its OK button, and the listener runs only if one is given.
     */
    fun showOkAlert(
        title: String?,
        message: String,
        listener: ((DialogInterface, Int) -> Unit)? = null
    ) {
        if (context == null || activity == null) return
        if (requireActivity().isFinishing || requireActivity().isDestroyed) {
            return
        }
        val builder = createAlertDialog(requireContext()).apply {
            setTitle(title ?: "Alert")
            setMessage(message)
            setPositiveButton(getString(R.string.alert_ok), listener?.let { f ->
                DialogInterface.OnClickListener { dialog, which -> f(dialog, which) }
            })
            setCancelable(false)
        }

        replaceAlertDialog(builder)
    }


    /**
     * A button is added only when its listener is non-null, and its text falls back to the
     * alert_ok or alert_no string. With both listeners null the dialog has no buttons and cannot
     * be cancelled.
     */
    fun showAlertDialog(
        title: String?,
        message: String,
        positiveListener: ((DialogInterface, Int) -> Unit)?,
        negativeListener: ((DialogInterface, Int) -> Unit)? = null,
        positiveText: String? = null,
        negativeText: String? = null
    ) {
        if (context == null || activity == null) return
        if (requireActivity().isFinishing || requireActivity().isDestroyed) {
            return
        }
        val builder = createAlertDialog(requireContext()).apply {
            setTitle(title ?: "Alert")
            setMessage(message)
            setCancelable(false)

            positiveListener?.let {
                val posText = positiveText ?: getString(R.string.alert_ok)
                setPositiveButton(posText, DialogInterface.OnClickListener { dialog, which ->
                    it(dialog, which)
                })
            }

            negativeListener?.let {
                val finalNegText = negativeText ?: getString(R.string.alert_no)
                setNegativeButton(finalNegText, DialogInterface.OnClickListener { dialog, which ->
                    it(dialog, which)
                })
            }
        }

        replaceAlertDialog(builder)
    }


    /**
     * Requires adAdapter to be set already, as setupAdapter does before calling it; with a blank
     * unit id nothing is loaded.
     */
    fun updateAdData() {
        val unitId = AdUnitIds.getNative()
        if (!unitId.isNullOrBlank()) {
            adAdapter!!.loadAd(unitId)
        }
    }

    /**
     * Maps a list position to the wrapped adapter's own position. Returns null when no ad wrapper
     * exists.
     */
    fun getOriginalPosition(position: Int): Int? {
        return adAdapter?.getOriginalPosition(position)
    }

    fun isAdItem(position: Int): Boolean {
        return adAdapter?.isAdPosition(position) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewActive = true
        onViewsCreated()
        onViewReady()
        setupListeners()
        bindViews()
    }


    override fun onPause() {
        super.onPause()
    }

    /**
     * Destroys the ad wrapper and drops the popup, dialog, snackbar and helper references. The
     * popup is dismissed with state loss allowed, because this can run after the state is saved.
     */
    override fun onDestroy() {
        adAdapter?.destroy()
        adAdapter = null
        popupFragment?.dismissAllowingStateLoss()
        popupFragment = null
        dismissAlert()
        dismissSnackBar()
        helper = null
        viewActive = false
        super.onDestroy()
    }

    /**
     * Hides the keyboard for whichever view has focus, so it does not stay open once this view is
     * torn down.
     */
    override fun onDestroyView() {
        alertDialog?.setOnShowListener(null)
        pendingJob?.cancel()


        activity?.currentFocus?.let {
            ViewUtils.hideKeyboard(it)
        }

        viewActive = false
        super.onDestroyView()
        clearViewCache()

    }

    override fun onResume() {
        super.onResume()
        if (trackScreen) {
            FirebaseTracker.logScreenView(requireActivity(), getScreenName())

        }
    }

    /**
     * Also removes loadingView from its parent, so a single call clears both the dialog and any
     * loading overlay.
     */
    fun dismissAlert() {
        alertDialog?.setOnShowListener(null)
        alertDialog?.dismiss()
        loadingView?.apply {
            ViewUtils.removeFromParent(this)
        }
        loadingView = null
        alertDialog = null
    }

    fun showSnackBarRes(
        resId: Int,
        view: View,
        anchorView: View? = null,
        duration: Int = Snackbar.LENGTH_INDEFINITE
    ) {
        showSnackBar(getString(resId), view, anchorView, duration)
    }

    /**
     * Does nothing when detached. The message text may wrap to ten lines, and the OK action
     * dismisses the bar and clears the snackbar field.
     */
    fun showSnackBar(
        message: String,
        view: View,
        anchorView: View?,
        duration: Int
    ) {
        if (context == null) return
        snackbar = Snackbar.make(view, message, duration).apply {
            setAnchorView(anchorView)
            setGestureInsetBottomIgnored(false)
            setAction("OK") { onSnackBarActionClicked(it) }
            setActionTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            this.view.findViewById<TextView>(R.id.snackbar_text)?.maxLines = 10
        }
        snackbar?.show()
    }


    private fun onSnackBarActionClicked(view: View) {
        dismissSnackBar()
    }

    fun dismissSnackBar() {
        snackbar?.dismiss()
        snackbar = null
    }


    fun isViewActive() = viewActive

}
