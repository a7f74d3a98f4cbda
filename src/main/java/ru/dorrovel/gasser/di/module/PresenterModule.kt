/*
 * Dagger module that creates one NotesPresenter per singleton component from an injected Context,
 * which another module in the graph has to bind.
 */
package ru.dorrovel.gasser.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.migration.DisableInstallInCheck
import javax.inject.Singleton
import ru.dorrovel.gasser.notes.NotesPresenter

@DisableInstallInCheck
@Module
class PresenterModule {

  @Provides
  @Singleton
  internal fun provideNotesPresenter(context: Context): NotesPresenter {
    return NotesPresenter(context)
  }
}
