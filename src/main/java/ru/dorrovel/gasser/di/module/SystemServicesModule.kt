/*
 * Exposes to Dagger the application, its default shared preferences and three system services.
 * Each provider method reads its value from the one MainApplication passed in when the module is
 * built.
 */
package ru.dorrovel.gasser.di.module

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.PowerManager
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import dagger.Module
import dagger.Provides
import dagger.hilt.migration.DisableInstallInCheck
import ru.dorrovel.gasser.MainApplication

/**
 * Hands the application context and the system services it reaches to the graph; nothing here is
 * scoped, so each request asks the context again.
 */
@DisableInstallInCheck
@Module
class SystemServicesModule(private val application: MainApplication) {

  @Provides
  internal fun provideContext(): Context {
    return application
  }

  /**
   * The suppression covers the deprecated android.preference API. MainScreenTest reads this same
   * default preferences file to check the stored sort order.
   */
  @Suppress("DEPRECATION")
  @Provides
  internal fun provideSharedPreferences(): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(application)
  }

  @Provides
  internal fun providePowerManager(): PowerManager {
    // If getSystemService returned null, this non-null cast would fail here rather than hand null
    // to a caller.
    return application.getSystemService(Context.POWER_SERVICE) as PowerManager
  }

  @Provides
  internal fun provideAudioManager(): AudioManager {
    return application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  }

  @Provides
  internal fun provideTelephonyManager(): TelephonyManager {
    return application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
  }
}
