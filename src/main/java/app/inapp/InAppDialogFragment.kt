/*
 * Shows a non-cancelable promotional dialog built from an InAppModel passed in the fragment
 * arguments, filling in a title, a description, a button label and a banner image. onViewCreated
 * reads the model and binds the views, and onStart sizes the window to full width. onClick either
 * opens the model's URL or closes the dialog, logging an analytics event in each case. Every path
 * that ends the dialog goes through the overridden dismiss, which also runs the optional dismiss
 * listener. Views are looked up through a per-instance cache that onDestroyView empties.
 */
package app.inapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.contextutil.isActivityFinishing
import app.contextutil.openUrl
import app.glide.ImageLoader
import app.glide.ImageLoader2
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.InAppModel

class InAppDialogFragment : DialogFragment(), View.OnClickListener {

    private var inAppModel: InAppModel? = null
    /**
     * Invoked after every dismiss call, including the early dismissals made when the activity is
     * finishing or the arguments hold no model.
     */
    private var onDismissListener: (() -> Unit)? = null

    // Cache of views looked up by id
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun setOnDismissListener(listener: (() -> Unit)?) {
        this.onDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_inapp, container, false)
    }

    /**
     * Calls super.onStart() and then dismisses and returns when the activity is finishing, so the
     * window is never resized or made non-cancelable. Errors from dismiss() are ignored.
     */
    override fun onStart() {
        activity?.let {
            if (isActivityFinishing(it)) {
                super.onStart()
                try {
                    dismiss()
                } catch (e: Exception) {
                    //no worries
                }
                return
            }
        }

        super.onStart()

        val dialog = dialog
        // The window is full width but only as tall as its content. With isCancelable set to
        // false, back presses and outside taps no longer close it, so only the buttons do.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            if (isActivityFinishing(it)) {
                try {
                    dismiss()
                } catch (e: Exception) {
                    //no worries
                }
                return
            }
        }

        // A missing bundle, or a bundle with no model under this key, closes the dialog before any
        // view is bound.
        if (arguments == null) {
            dismiss()
            return
        }

        // Get bundle data using requireArguments()
        inAppModel = requireArguments().getSerializable("pro_in_data") as InAppModel?

        if (inAppModel == null) {
            dismiss()
            return
        }

        // Setup views
        (findCachedView(ViewIds.text_view_title) as TextView).text = inAppModel!!.title
        (findCachedView(ViewIds.text_view_detail) as TextView).text = inAppModel!!.description
        // A null or empty button label falls back to the literal OPEN.
        if (!inAppModel!!.submitBtn.isNullOrEmpty()) {
            (findCachedView(ViewIds.text_view_open) as TextView).text = inAppModel!!.submitBtn
        } else {
            (findCachedView(ViewIds.text_view_open) as TextView).text = "OPEN"
        }

        (findCachedView(ViewIds.text_view_open) as TextView).setOnClickListener(this)
        (findCachedView(ViewIds.text_view_close) as TextView).setOnClickListener(this)

        // Load image
        val glide = ImageLoader.with(this)
        ImageLoader2.load(glide, inAppModel!!.image, findCachedView(ViewIds.image_view_banner) as ImageView)
    }

    override fun dismiss() {
        super.dismiss()
        onDismissListener?.invoke()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.text_view_close -> {
                dismiss()
                FirebaseTracker.logItemEvent("promoted_popup_close")
            }
            R.id.text_view_open -> {
                // Opening the link leaves the dialog showing; only the close button dismisses it.
                context?.let { openUrl(it, inAppModel!!.url) }
                FirebaseTracker.logItemEvent("promoted_popup_open")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Clear all cached views
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Caches findViewById results
     */
    fun findCachedView(id: Int): View? {
        // The non-local return exits findCachedView with null and stores nothing, so a lookup made
        // before the view exists can be retried later. onDestroyView clears the cache so ids never
        // map to views of a destroyed layout.
        return viewCache.getOrPut(id) {
            view?.findViewById<View>(id) ?: return null
        }
    }
}
