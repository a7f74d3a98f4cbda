/*
 * Lists notes held in the trash in a RecyclerView, one text row per Note, each with a popup menu
 * to delete the note for good or to restore it. The host fills the list through addNotes and
 * passes a callback. With a null callback neither menu action touches the note. Each action
 * reports back through the callback after it has changed the note.
 */
package ru.dorrovel.gasser.notes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.local.Note

class RemovedNoteAdapter(
    private val context: Context,
    private val callback: RemovedNoteCallback?
) : RecyclerView.Adapter<RemovedNoteAdapter.NoteViewHolder>() {
    /**
     * Replaced wholesale by addNotes, and shrunk in place by the delete action, so indexes here
     * must match adapter positions.
     */
    private var notes: MutableList<Note> = ArrayList()

    init {
        // Rows are identified by Note.id through getItemId, so ids must be unique within the list.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.removed_note_item, parent, false)
        val holder = NoteViewHolder(view)

        // One popup per holder, built once. Its listener reads holder.adapterPosition at click
        // time, so it acts on whichever note the recycled holder shows at that moment.
        val popup = PopupMenu(context, holder.btnPopup)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.removed_note_popup, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.popup_delete_forever -> {
                    callback?.apply {
                        AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.warning))
                            .setMessage(R.string.dialog_remove_item)
                            .setPositiveButton(R.string.positive_btn) { _, _ ->
                                // Read once: after notifyItemRemoved the holder has no position.
                                val position = holder.adapterPosition
                                // The note is deleted and dropped from the list before the
                                // notifications, so the removal animation and the rebind of rows
                                // from this position onward see the shorter list.
                                notes[position].delete()
                                notes.remove(notes[position])

                                notifyItemRemoved(position)
                                notifyItemRangeChanged(position, itemCount)

                                onRemoveNote()
                            }
                            .setNegativeButton(R.string.dialog_cancel) { dialog, _ -> dialog.dismiss() }
                            .show()
                    }
                    true
                }
                R.id.popup_restore -> {
                    callback?.apply {
                        // Restoring only clears isDeleted and saves. The row stays in this adapter
                        // until the host supplies a new list through addNotes.
                        notes[holder.adapterPosition].apply {
                            isDeleted = 0
                            save()
                        }
                        onRestoreNote()
                    }
                    true
                }
                else -> false
            }
        }

        holder.btnPopup.setOnClickListener {
            popup.show()
        }

        return holder
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        holder.setText(notes[position].txt)
    }

    override fun getItemCount() = notes.size

    override fun getItemId(position: Int) = notes[position].id

    fun addNotes(items: List<Note>) {
        // Copies the given list, so later removals here do not alter the caller's list, then
        // redraws every row.
        notes = items.toMutableList()
        notifyDataSetChanged()
    }

    class NoteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val phrase: TextView = view.findViewById(R.id.phrase)
        val btnPopup : ImageView = view.findViewById(R.id.btnPopup)

        fun setText(_text: String) {
            phrase.text = _text
        }
    }

    interface RemovedNoteCallback {
        fun onRemoveNote()

        fun onRestoreNote()
    }
}
