/*
 * Collects stateless helpers that take a Context: reading app metadata, checking network,
 * permission and installed packages, hashing the signing certificate, building dialogs, showing
 * toasts, and launching store, browser and email intents. Each intent launcher catches the failure
 * when no activity can handle the request, then tries a web URL or shows a toast. The store and
 * email launchers also set the application's ads flag before starting the activity. Most messages
 * go through showToast, which drops blank text.
 */
package app.contextutil

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

fun getAppName(context: Context): String {
    return context.getString(R.string.app_name)
}

/**
 * Reads versionName from this package's own PackageInfo. If the lookup throws, the stack trace is
 * printed and an empty string is returned instead of propagating.
 */
fun getVersionName(context: Context): String {
    return try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (ex: Exception) {
        ex.printStackTrace()
        ""
    }
}

/**
 * Only an Activity can report these states, so any other Context, such as the application context,
 * yields false; a restricted Activity is treated like a finishing one.
 */
fun isActivityFinishing(context: Context): Boolean {
    if (context is Activity) {
        return context.isFinishing || context.isDestroyed || context.isRestricted
    }
    return false
}

/**
 * On API 23 and newer it reads the active network's capabilities and returns true for cellular,
 * Wi-Fi, Ethernet or Bluetooth transport. This checks the transport only, not whether the network
 * actually reaches the internet.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    } else {
        // Releases before API 23 have no capabilities API, so the deprecated NetworkInfo
        // connection state is used instead.
        @Suppress("DEPRECATION") val activeNetworkInfo = connectivityManager.activeNetworkInfo
            ?: return false
        return activeNetworkInfo.isConnected
    }
}

/**
 * Checks only the WRITE_EXTERNAL_STORAGE runtime grant.
 */
fun hasStoragePermission(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}

@TargetApi(Build.VERSION_CODES.P)
@SuppressLint("PackageManagerGetSignatures")
fun getSignatureHash(context: Context): ByteArray? {
    // API 28 and newer reads the current signers from SigningInfo, and older releases use the
    // deprecated GET_SIGNATURES array; either way only the first entry is hashed below.
    val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val signingInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
        signingInfo.apkContentsSigners
    } else {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
    }
    if (signatures.isNotEmpty()) {
        val sig = signatures[0]
        val sha256 = MessageDigest.getInstance("SHA-256")
        sha256.update(sig.toByteArray())
        val cfs = CertificateFactory.getInstance("X509")
        val x509Certificate = cfs.generateCertificate(ByteArrayInputStream(sig.toByteArray())) as X509Certificate
        val publicKeyBytes = sha256.digest(x509Certificate.encoded)
        val signatureBytes = sha256.digest()
        // Joins two 32-byte SHA-256 digests, so a non-null result is 64 bytes long; null means the
        // package reported no signatures.
        return signatureBytes + publicKeyBytes
    }

    return null
}

/**
 * Returns the builder unshown, with the given theme and a rounded background, so callers add
 * title, message and buttons and call show themselves.
 */
fun createAlertDialog(context: Context, style: Int = R.style.Alert): MaterialAlertDialogBuilder {
    val dialogBuilder = MaterialAlertDialogBuilder(context, style)
    val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.background_rounder_fa_8dp)
    dialogBuilder.setBackground(drawable)
    return dialogBuilder
}

/**
 * getApplicationInfo throws NameNotFoundException for an unknown package, so reaching the next
 * line means it is installed. Other exceptions are not caught and reach the caller.
 */
fun isPackageInstalled(context: Context, name: String): Boolean {
    return try {
        context.packageManager.getApplicationInfo(name, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Delegates to isPackageInstalled with a fixed package id.
 */
fun isGameInstalled(context: Context): Boolean {
    return isPackageInstalled(context, "com.mojang.minecraftpe")
}

fun showActivityToast(activity: Activity, @StringRes strId: Int) {
    showToast(activity, activity.getString(strId))
}

fun showResToast(context: Context, @StringRes strId: Int, duration: Int = Toast.LENGTH_LONG) {
    showToast(context, context.getString(strId), duration)
}

/**
 * Null, empty or whitespace-only text is silently dropped instead of showing an empty toast; the
 * duration defaults to long.
 */
fun showToast(context: Context, txt: String?, duration: Int = Toast.LENGTH_LONG) {
    if (!txt.isNullOrBlank()) {
        Toast.makeText(context, txt, duration).show()
    }
}

fun getStorePageUrl(context: Context): String {
    return "http://play.google.com/store/apps/details?id=" + context.packageName
}

fun getStoreUrl(
    context: Context, rate: Boolean = false
): String {
    // With rate = true the referrer becomes
    // utm_source%3Din_app%26utm_medium%3Drate%26utm_campaign%3Duser_rate. The percent-encoded =
    // and & keep the whole referrer as a single query parameter.
    val type = if (rate) "rate" else "share"
    return "http://play.google.com/store/apps/details?id=" + context.packageName + "&referrer=" + "utm_source%3D" + "in_app" + "%26utm_medium%3D" + type + "%26utm_campaign%3D" + "user_" + type
}

fun rateApp(context: Context) {
    try {
        // The ads flag is set before leaving the app; unlike sendEmail, this is not undone if no
        // handler is found.
        MCApplication.instance?.setAdsAllowed(true)
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + context.packageName + "&referrer=" + "utm_source%3Dinapp%26utm_medium%3Drate%26utm_campaign%3Duser_rate"
                )
            )
        )
    } catch (err: ActivityNotFoundException) {
        // If no app handles the market scheme, the http store URL with the rate referrer is opened
        // in any browser.
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        getStoreUrl(
                            context, true
                        )
                    )
                )
            )
        } catch (err2: ActivityNotFoundException) {
            // Neither a store app nor a browser exists, so the user is told no browser was found.
            showToast(context, context.getString(R.string.error_not_found_browser_app))
        }
    }
}

fun copyToClipboard(context: Context, value: String, toastTxt: String?) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip label is the app name; only the value is what gets pasted.
    val clip = ClipData.newPlainText(context.getString(R.string.app_name), value)
    clipboard.setPrimaryClip(clip)
    // A null or empty toastTxt falls back to the generic copied message, shown briefly.
    if (toastTxt.isNullOrEmpty()) {
        showToast(context, context.getString(R.string.ms_copied), Toast.LENGTH_SHORT)
    } else {
        showToast(context, toastTxt, Toast.LENGTH_SHORT)
    }
}

fun openUrl(context: Context, url: String?) {
    try {
        // A null or blank URL returns silently without a toast.
        if (url.isNullOrBlank()) {
            return
        }
        val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(browse)
    } catch (ex: Exception) {
        // Any exception, including a URI no activity accepts, is reported as a missing browser.
        showToast(context, context.getString(R.string.error_not_found_browser_app))
    }
}

fun sendEmail(context: Context, email: String, subject: String, message: String, title: String?) {
    val intent = Intent(Intent.ACTION_SEND)
    // The message/rfc822 type limits the chooser to apps that handle email.
    intent.type = "message/rfc822"
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, message)
    try {
        MCApplication.instance?.setAdsAllowed(true)
        // A null or blank title falls back to the fixed chooser title Contact.
        val chooserTitle = if (title.isNullOrBlank()) "Contact" else title
        context.startActivity(Intent.createChooser(intent, chooserTitle))
    } catch (ex: ActivityNotFoundException) {
        // The ads flag set before the launch is reset because the user never left the app.
        MCApplication.instance?.setAdsAllowed(false)
        Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Open The Minecraft Store Page.
 *
 * @param context is the `Context`.
 */
fun openMinecraftStore(context: Context) {
    // Tries the market scheme first, then the https store page. If both fail, the exception is
    // swallowed and nothing is shown.
    try {
        MCApplication.instance?.setAdsAllowed(true)
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mojang.minecraftpe")))
    } catch (ex: ActivityNotFoundException) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe")))
        } catch (ex2: Exception) {
        }
    }
}
