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

  // Progress is always shown; when noteId is zero or negative no note is loaded and the empty
  // state replaces it.
  override fun start() {
    view.showProgress()
    if (noteId > 0) {
      // The note is loaded on subscription, so a failed load or a missing note (null) reaches
      // the error callback.
      val notesObservable = Observable.fromCallable { Note.load(Note::class.java, noteId) }
      addDisposable(notesObservable.subscribe({ note ->
        view.showNote(note)
      }) { e ->
        Log.e(null, e.toString())
        view.showError(e)
      })
    } else {
      view.showEmpty()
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
