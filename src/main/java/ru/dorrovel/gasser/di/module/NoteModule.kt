/*
 * Dagger module that carries a note id and a view, both given to its constructor, into the
 * NoteScope graph so that NotePresenter can receive them.
 */
package ru.dorrovel.gasser.di.module

import dagger.Module
import dagger.Provides
import dagger.hilt.migration.DisableInstallInCheck
import ru.dorrovel.gasser.di.scope.NoteScope
import ru.dorrovel.gasser.note.NoteContract

@Module
@DisableInstallInCheck
class NoteModule(private val noteId: Long, val view: NoteContract.NoteView) {

  @Provides
  @NoteScope
  internal fun provideNoteId(): Long {
    // This is an unqualified Long binding, so any other unqualified Long provider in the same
    // component would clash with it.
    return noteId
  }

  @Provides
  @NoteScope
  internal fun provideView(): NoteContract.NoteView {
    return view
  }

}
