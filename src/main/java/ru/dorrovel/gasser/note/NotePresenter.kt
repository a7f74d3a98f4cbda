package ru.dorrovel.gasser.note

import android.util.Log
import io.reactivex.Observable
import javax.inject.Inject
import ru.dorrovel.gasser.data.source.NotesRepository
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.di.scope.NoteScope
import ru.dorrovel.gasser.mvp.BasePresenter

@NoteScope
class NotePresenter @Inject
  constructor(private val noteId: Long, view: NoteContract.NoteView) :
    BasePresenter<NoteContract.NoteView>(view), NoteContract.NotePresenter {

  @Inject
  lateinit var notesRepository: NotesRepository

  // Progress is always shown; when noteId is zero or negative no note is loaded and progress is
  // never replaced.
  override fun start() {
    view.showProgress()
    if (noteId > 0) {
      // The note is loaded right here, on the calling thread, before subscription; just only wraps
      // the result, so errors thrown by load escape this method and never reach the error
      // callback.
      val notesObservable = Observable.just(Note.load(Note::class.java, noteId))
      addDisposable(notesObservable.subscribe({ note ->
        view.showNote(note)
      }) { e ->
        Log.e(null, e.toString())
        view.showError(e)
      })
    }
  }

  // Incoming shared text goes straight to the view without being stored.
  override fun handleSendText(text: String) {
    view.pasteText(text)
  }

  fun notifyAllSubscribers() {
    notesRepository.notifyAllSubscribers()
  }
}
