/*
 * Tracks whether any activity of the app is visible by counting activity starts and stops through
 * the application's lifecycle callbacks. When the count of started activities drops to zero, it
 * resets the application's ad counter and stops the speech service.
 */
package ru.dorrovel.gasser.services

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import javax.inject.Singleton
import ru.dorrovel.gasser.MainApplication

@Singleton
class AppForegroundStatusService : Application.ActivityLifecycleCallbacks {
    private var pauseStatus = 0
    private var startStatus = 0

    /**
     * True while at least one activity is between start and stop; for example, A starts (1), B
     * starts (2), A stops (1), and the app stays in the foreground.
     */
    private val isAppInForeground: Boolean
        get() = startStatus > 0

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startStatus++
    }

    override fun onActivityResumed(activity: Activity) {
        pauseStatus--
    }

    override fun onActivityPaused(activity: Activity) {
        pauseStatus++
    }

    override fun onActivityStopped(activity: Activity) {
        startStatus--

        // last visible activity stopped: reset ad counter and stop speech
        if (!isAppInForeground) {
            // The instance may be null, in which case the reset is skipped.
            MainApplication.getInstance()?.adCounter = 0
            activity.stopService(Intent(activity, TextToSpeechService::class.java))
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
