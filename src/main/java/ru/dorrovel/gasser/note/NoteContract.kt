/*
 * MVP contract for a single note screen. The view shows a note, progress, an error, an empty state
 * or pasted text, and the presenter takes text to pass to the view.
 */
package ru.dorrovel.gasser.note

import ru.dorrovel.gasser.data.source.local.Note

interface NoteContract {

  interface NoteView {
    fun showNote(note: Note)
    fun showProgress()
    fun showError(throwable: Throwable)
    fun showEmpty()
    fun pasteText(text: String)
  }

  interface NotePresenter {
    fun handleSendText(text: String)
  }
}
