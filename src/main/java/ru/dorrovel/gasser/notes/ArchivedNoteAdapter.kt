/*
 * RecyclerView adapter that shows archived notes as coloured cards. It turns clicks, popup menu
 * choices and drag or swipe gestures into calls on ArchivedNoteAdapterListener. addItems replaces
 * the whole list. Moves swap entries in place, and each deletion reports the note to the listener
 * before removing it locally. Click and menu handlers are wired once per holder and read the
 * holder's position when they fire. Colour, text and the drag touch listener are set again on
 * every bind.
 */
package ru.dorrovel.gasser.notes

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.ui.adapters.ItemTouchHelperAdapter
import ru.dorrovel.gasser.ui.adapters.ItemTouchHelperViewHolder
import ru.dorrovel.gasser.ui.adapters.NotesListAdapterListener
import ru.dorrovel.gasser.utils.AppUtils

class ArchivedNoteAdapter(
  private val mContext: Context,
  private val mDragStartListener: OnStartDragListener,
  private val mAdapterListener: ArchivedNoteAdapterListener,
  private val mColorIndex: Int,
  private val mFontSize: Int
) :
  RecyclerView.Adapter<ArchivedNoteAdapter.ArchivedNoteViewHolder>(), ItemTouchHelperAdapter {

  private var notes: MutableList<Note> = ArrayList()

  init {
    // Stable ids come from note ids through getItemId, so note ids must be unique within the list
    // for RecyclerView to track items correctly.
    setHasStableIds(true)
  }

  interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
  }

  interface ArchivedNoteAdapterListener : NotesListAdapterListener {
    fun onUnarchive(note: Note)
  }

  override fun onCreateViewHolder(
    viewGroup: ViewGroup,
    viewType: Int
  ): ArchivedNoteViewHolder {
    val layoutView =
      LayoutInflater.from(viewGroup.context)
        .inflate(R.layout.archived_notes_item, viewGroup, false)
    val holder = ArchivedNoteViewHolder(layoutView)
    // Each handler looks up its note through absoluteAdapterPosition at click time, so a recycled
    // holder always acts on the note it currently shows.
    holder.itemView.setOnClickListener { mAdapterListener.onEdit(notes[holder.absoluteAdapterPosition].id) }
    holder.btnChooseColor.setOnClickListener {
      mAdapterListener.onChooseColor(notes[holder.absoluteAdapterPosition])
    }
    holder.btnUnArchive.setOnClickListener {
      mAdapterListener.onUnarchive(notes[holder.absoluteAdapterPosition])
    }
    // Each holder builds its popup menu once, and a chosen item acts on the note at the holder's
    // position at that moment.
    val popup = PopupMenu(mContext, holder.btnPopup)
    val inflater = popup.menuInflater
    inflater.inflate(R.menu.archived_note_popup, popup.menu)

    popup.setOnMenuItemClickListener { item ->
      when (item.itemId) {
        R.id.popup_remove -> {
          // Delete from the popup takes the same path as a swipe dismiss: the listener is notified
          // first, then the note is removed from the list.
          markDeleted(holder.absoluteAdapterPosition)
          true
        }
        R.id.popup_send -> {
          mAdapterListener.onShare(notes[holder.absoluteAdapterPosition].txt)
          true
        }
        R.id.popup_copy -> {
          mAdapterListener.onCopy(notes[holder.absoluteAdapterPosition].txt)
          true
        }
        R.id.popup_edit -> {
          mAdapterListener.onEdit(notes[holder.absoluteAdapterPosition].id)
          true
        }
        else -> false
      }
    }
    holder.btnPopup.setOnClickListener { popup.show() }
    return holder
  }

  override fun onBindViewHolder(
    holder: ArchivedNoteViewHolder,
    position: Int
  ) {
    val note = notes[position]
    // The stored cardColor is narrowed to Int and used as an index into AppUtils' colour tables.
    // If that index yields a missing resource, setCardColor falls back to mColorIndex.
    val cardColor = note.cardColor.toInt()
    holder.setCardColor(mContext, cardColor, mColorIndex)
    holder.bindText(mContext, note.txt, mFontSize)
    // Touching the card starts dragging it
    holder.cardView.setOnTouchListener { _, motionEvent ->
      if (motionEvent.action == MotionEvent.ACTION_DOWN) {
        // The drag starts on finger-down, so the drag start listener receives a long press as the
        // start of a drag.
        mDragStartListener.onStartDrag(holder)
      }
      // Returning false leaves the touch unconsumed, so the card's own touch handling still runs.
      false
    }
  }

  fun addItems(items: List<Note>) {
    // toMutableList copies the list, so later swaps and removals here do not change the caller's
    // list; the full refresh redraws every row.
    notes = items.toMutableList()
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return notes.size
  }

  override fun getItemId(position: Int): Long {
    return notes[position].id
  }

  override fun onItemMove(
    fromPosition: Int,
    toPosition: Int
  ) {
    // Swap exchanges only the two given entries. For a move from 0 to 2, the notes at 0 and 2
    // trade places and the note at 1 stays where it is.
    Collections.swap(notes, fromPosition, toPosition)
    notifyItemMoved(fromPosition, toPosition)
  }

  override fun onItemDismiss(position: Int) {
    markDeleted(position)
  }

  private fun markDeleted(position: Int) {
    // The listener receives the note before removal. After removal, every note behind it moves up
    // one position; for example, removing position 1 of 4 leaves 3 rows.
    mAdapterListener.onDelete(notes[position])
    notes.removeAt(position)
    notifyItemRemoved(position)
  }

  class ArchivedNoteViewHolder(itemLayoutView: View) :
    RecyclerView.ViewHolder(itemLayoutView), ItemTouchHelperViewHolder {
    private val phrase: TextView = itemLayoutView.findViewById(R.id.phrase)
    private val card: RelativeLayout = itemLayoutView.findViewById(R.id.card)
    private val bottomMenu: RelativeLayout = itemLayoutView.findViewById(R.id.bottom_menu)
    val btnChooseColor: ImageView = itemLayoutView.findViewById(R.id.btnChooseColor)
    val btnUnArchive: ImageView = itemLayoutView.findViewById(R.id.btnUnArchive)
    val btnPopup: ImageView = itemLayoutView.findViewById(R.id.btnPopup)
    val cardView: CardView = itemLayoutView.findViewById(R.id.card_view)

    fun bindText(
      _context: Context,
      _text: String,
      _fontSize: Int
    ) {
      phrase.text = _text
      phrase.setTextAppearance(AppUtils.getFontSizeByIndex(_fontSize))
      phrase.setTextColor(_context.resources.getColor(R.color.white, null))
    }

    fun setCardColor(
      _context: Context,
      colorId: Int,
      _defaultColorId: Int
    ) {
      // The card and its bottom menu are both coloured from colorId. If either lookup throws
      // NotFoundException, both are repainted from the default index, which overwrites a card
      // colour that had already been set.
      try {
        card.setBackgroundColor(
          _context.resources.getColor(
            AppUtils.getCardColorByIndex(colorId),
            null
          )
        )
        bottomMenu.setBackgroundColor(
          _context.resources
            .getColor(AppUtils.getCardMenuColor(colorId), null)
        )
      } catch (e: Resources.NotFoundException) {
        card.setBackgroundColor(
          _context.resources.getColor(
            AppUtils.getCardColorByIndex(_defaultColorId),
            null
          )
        )
        bottomMenu.setBackgroundColor(
          _context.resources
            .getColor(AppUtils.getCardMenuColor(_defaultColorId), null)
        )
      }

    }

    override fun onItemSelected() {

    }

    override fun onItemClear() {

    }
  }
}
