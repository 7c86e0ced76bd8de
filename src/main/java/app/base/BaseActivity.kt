package app.base

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.contextutil.createAlertDialog
import com.cytetra.mcpe.craftmaster.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Base for activities that set getLayoutId() as their content and then run the hooks initView,
 * observeData and setUpData, in that order. Keeps at most one alert dialog at a time.
 */
abstract class BaseActivity : AppCompatActivity(), AlertActivity {

    var alertDialog: AlertDialog? = null

    abstract fun getLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun observeData()
    open fun setUpData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        observeData()
        setUpData()
    }

    /**
     * Shows the built dialog in place of the current one. Nothing is shown on a finishing or
     * destroyed activity.
     */
    fun showDialog(builder: MaterialAlertDialogBuilder) {
        if (isFinishing || isDestroyed) return
        dismissAlert()
        alertDialog = builder.show()
    }

    /**
     * A null title falls back to "Alert". Each button is added only when its listener is given.
     */
    fun showAlert(
        title: String?,
        message: String,
        positiveListener: ((DialogInterface, Int) -> Unit)?,
        negativeListener: ((DialogInterface, Int) -> Unit)? = null
    ) {
        val builder = createAlertDialog(this).apply {
            setTitle(title ?: "Alert")
            setMessage(message)
            setCancelable(false)
            positiveListener?.let { setPositiveButton(getString(R.string.alert_ok)) { d, which -> it(d, which) } }
            negativeListener?.let { setNegativeButton(getString(R.string.alert_no)) { d, which -> it(d, which) } }
        }
        showDialog(builder)
    }

    override fun showAlertMessage(message: String) {
        showAlert(null, message, { _, _ -> })
    }

    override fun showAlertResId(resId: Int) {
        showAlertMessage(getString(resId))
    }

    fun dismissAlert() {
        alertDialog?.dismiss()
        alertDialog = null
    }

    override fun onDestroy() {
        dismissAlert()
        super.onDestroy()
    }
}
