package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.callbacks.ItemClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base for bottom sheets that inflate getLayoutResId() and set up their views in setupViews.
 * A sheet reports picks to [listener].
 */
abstract class BaseBottomSheet : BottomSheetDialogFragment() {

    var listener: ItemClickListener? = null

    abstract fun getLayoutResId(): Int

    open fun setupViews(view: View, savedInstanceState: Bundle?) {}

    /** Drops the views a sheet keeps; called when its view is destroyed. */
    open fun clearViewCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
