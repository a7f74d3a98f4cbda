/*
 * Initializes app-wide libraries when the process starts, then builds the dependency component,
 * injects this object and registers the injected foreground-status service for activity lifecycle
 * callbacks. The component belongs to this instance and is reached through component(context),
 * which casts the application context. getInstance returns null until onCreate has run.
 */
package ru.dorrovel.gasser

import android.app.Application
import android.content.Context
import com.activeandroid.ActiveAndroid
import com.google.android.gms.ads.MobileAds
import javax.inject.Inject
import net.danlew.android.joda.JodaTimeAndroid
import ru.dorrovel.gasser.di.MainComponent
import ru.dorrovel.gasser.services.AppForegroundStatusService

@Suppress("unused")
class MainApplication : Application() {

    @Inject
    lateinit var appForegroundStatusService: AppForegroundStatusService

    var adCounter = 0

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this) {}
        initJodaTime()
        initActiveAndroid()
        // The static instance is set here, inside onCreate, so any code calling getInstance before
        // this point gets null.
        instance = this
        // The component must exist and inject before the registration below, or the lateinit
        // service is read uninitialized.
        buildComponentAndInject()
        registerActivityLifecycleCallbacks(appForegroundStatusService)
    }

    private fun initActiveAndroid() {
        ActiveAndroid.initialize(this)
    }

    private fun initJodaTime() {
        JodaTimeAndroid.init(this)
    }

    private fun buildComponentAndInject() {
        component = MainComponent.Initializer.init(this)
        component.inject(this)
    }

    private lateinit var component: MainComponent

    companion object {
        private var instance: MainApplication? = null

        fun getInstance(): MainApplication? {
            return instance
        }

        /**
         * Throws ClassCastException if the application context is not a MainApplication. Throws
         * UninitializedPropertyAccessException if called before onCreate has built the component.
         */
        fun component(context: Context): MainComponent {
            return (context.applicationContext as MainApplication).component
        }
    }
}
