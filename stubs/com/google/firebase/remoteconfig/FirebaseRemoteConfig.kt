/*
 * Stand-in for Firebase Remote Config's client, whose only source is Google's servers with the
 * maker's project keys, which can't be had here. It answers as the client does when no server
 * answers: the fetch fails, so nothing is activated and getString gives the defaults.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig internal constructor() {

    private val defaults = HashMap<String, String>()

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> {
        return Tasks.forException(IllegalStateException("No Remote Config server can be reached"))
    }

    fun getString(key: String): String {
        return defaults[key] ?: ""
    }

    companion object {
        internal val instance by lazy { FirebaseRemoteConfig() }
    }
}
