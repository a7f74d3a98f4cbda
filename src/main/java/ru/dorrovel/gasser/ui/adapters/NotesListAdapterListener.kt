/*
 * Receives per-note actions from the notes list, passing the note's id, the note itself or its
 * text.
 */
package ru.dorrovel.gasser.ui.adapters

import ru.dorrovel.gasser.data.source.local.Note

interface NotesListAdapterListener {

    fun onEdit(id: Long)

    fun onDelete(note: Note)

    fun onShare(text: String)

    fun onCopy(text: String)

    fun onChooseColor(note: Note)
}
