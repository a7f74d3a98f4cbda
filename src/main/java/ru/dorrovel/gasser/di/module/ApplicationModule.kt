/*
 * Dagger module, exempt from Hilt's install check, that supplies a single
 * AppForegroundStatusService to its component.
 */
package ru.dorrovel.gasser.di.module

import dagger.Module
import dagger.Provides
import dagger.hilt.migration.DisableInstallInCheck
import javax.inject.Singleton
import ru.dorrovel.gasser.services.AppForegroundStatusService

@DisableInstallInCheck
@Module
class ApplicationModule {
  /**
   * ForegroundStatusService, provides information about Activities pause states
   *
   * @return - [AppForegroundStatusService]
   */
  @Provides
  @Singleton
  internal fun provideForegroundStatusService(): AppForegroundStatusService {
    // Because of @Singleton, Dagger calls this once per component, and every injection point
    // shares that instance.
    return AppForegroundStatusService()
  }

}
