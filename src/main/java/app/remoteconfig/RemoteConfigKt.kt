/*
 * Extension that lets Firebase code fetch the shared FirebaseRemoteConfig instance through
 * getInstance().
 */
package app.remoteconfig

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

fun Firebase.remoteConfig(): FirebaseRemoteConfig {
    return FirebaseRemoteConfig.getInstance()
}
