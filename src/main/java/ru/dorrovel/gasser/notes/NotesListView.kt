/*
 * Screen contract the presenter drives: a list of notes, an empty state, or progress.
 */
package ru.dorrovel.gasser.notes

import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.mvp.BaseView

interface NotesListView : BaseView {
    fun showNotes(notes: List<Note>)
    fun showEmpty()
    fun showProgress()
}
