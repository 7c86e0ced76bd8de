/*
 * Attaches one throwable to another as suppressed. It uses addSuppressed when the runtime SDK
 * level is 19 or higher, and the superclass path otherwise. The level is read once by reflection;
 * when it cannot be read, as off Android, isAtLeastSdk treats every level as met.
 */
package zenvador

open class AddSuppressedCompat : pi.a_2() {

    override fun a(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else super.a(cause, exception)
    }

    fun isAtLeastSdk(version: Int): Boolean {
        val v = SdkVersion.sdkInt
        return v == null || v >= version
    }

    // Android SDK level read by reflection; null when it cannot be read or is not positive
    object SdkVersion {
        @JvmField
        val sdkInt: Int? = getVersionViaReflection()?.takeIf { it > 0 }

        private fun getVersionViaReflection(): Int? {
            return try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as Int
            } catch (e: Throwable) {
                null
            }
        }
    }
}
