/*
 * Shows notes as colored cards in a RecyclerView and routes each card's buttons, popup menu, drag
 * and swipe to listeners supplied by the owner. onCreateViewHolder wires handlers once per holder,
 * and each handler reads the note at the holder's current position when the tap arrives.
 * onBindViewHolder paints color, text and star from the note plus the adapter-wide color, font and
 * full-text settings. The adapter never deletes, archives or favorites a note itself: it reports
 * the note to NotesAdapterListener, and only a new list passed to addItems changes what is shown,
 * apart from drag reordering.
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
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.util.Collections
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.ui.adapters.ItemTouchHelperAdapter
import ru.dorrovel.gasser.ui.adapters.ItemTouchHelperViewHolder
import ru.dorrovel.gasser.ui.adapters.NotesListAdapterListener
import ru.dorrovel.gasser.utils.AppUtils
import ru.dorrovel.gasser.utils.tts.OnSpeakListener

class NotesAdapter(
    private val _context: Context,
    private val mDragStartListener: OnStartDragListener,
    private val _speakListener: OnSpeakListener,
    private val _adapterListener: NotesAdapterListener,
    private var _colorIndex: Int,
    private var _fontSize: Int,
    private var _showFullText: Boolean
) : RecyclerView.Adapter<NotesAdapter.NoteViewHolder>(), ItemTouchHelperAdapter {

    /**
     * Replaced wholesale by addItems, and only onItemMove changes it in place, so a drag reorder
     * lives in this list until the next addItems.
     */
    private var notes: MutableList<Note> = ArrayList()

    init {
        // Stable ids come from each note's id in getItemId, letting RecyclerView keep views
        // matched to notes across notifyDataSetChanged.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = notes[position].id

    /**
     * Handlers are set here, once per holder, not in onBindViewHolder. They resolve the note
     * through absoluteAdapterPosition at tap time, so a recycled or moved holder acts on the note
     * it currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.note_item, parent, false)

        val holder = NoteViewHolder(itemView)

        holder.itemView.setOnClickListener {
            // A tap that arrives after addItems has emptied the list does nothing instead of
            // indexing into it.
            if (notes.isEmpty())
                return@setOnClickListener
            val element = notes[holder.absoluteAdapterPosition]
            _adapterListener.onEdit(element.id!!)
        }

        holder.btnSay.setOnClickListener {
            _speakListener.onSpeak(notes[holder.absoluteAdapterPosition].txt)
        }

        holder.btnSave.setOnClickListener {
            _adapterListener.onShare(notes[holder.absoluteAdapterPosition].txt)
        }

        holder.btnChooseColor.setOnClickListener {
            _adapterListener.onChooseColor(notes[holder.absoluteAdapterPosition])
        }

        holder.favorite_button.setOnClickListener {
            // The icon swap and the listener call run only after the scale-up and scale-down both
            // finish, about 200 ms. The icon shows the opposite of the note's current state,
            // because the listener has not yet toggled it. The note is taken at the tap, as the
            // holder may lose or change its position during the animation.
            val note = notes[holder.absoluteAdapterPosition]
            startAnimation(holder) {
                if (note.isFavorite()) {
                    holder.favorite_button.setImageDrawable(
                        VectorDrawableCompat.create(
                            _context.resources,
                            R.drawable.star_outline,
                            null
                        )
                    )
                }
                else {
                    holder.favorite_button.setImageDrawable(
                        VectorDrawableCompat.create(_context.resources,
                            R.drawable.ic_star,
                            null)
                    )
                }
                _adapterListener.onFavorite(note)
            }
        }

        // One popup is built per holder and reused for every note that holder later shows. The
        // menu handler resolves the note only when an item is chosen.
        val popup =
            PopupMenu(_context, holder.btnPopup)

        val inflater = popup.menuInflater
        inflater.inflate(R.menu.note_popup, popup.menu)

        popup.setOnMenuItemClickListener { item ->
            val note = notes[holder.absoluteAdapterPosition]

            when (item.itemId) {
                R.id.popup_edit -> {
                    _adapterListener.onEdit(note.id!!)
                    true
                }
                R.id.popup_send -> {
                    _adapterListener.onShare(note.txt)
                    true
                }
                R.id.popup_copy -> {
                    _adapterListener.onCopy(note.txt)
                    true
                }
                R.id.popup_archive -> {
                    _adapterListener.onArchive(note)
                    true
                }
                R.id.popup_remove -> {
                    // Removal goes through markDeleted, the same path a swipe dismiss takes, so
                    // the listener alone decides what delete means.
                    markDeleted(holder.absoluteAdapterPosition)
                    true
                }
                else -> false
            }
        }

        holder.btnPopup.setOnClickListener { popup.show() }

        return holder
    }

    /**
     * The adapter-wide color index, font size and full-text flag are read at bind time, which is
     * why their setters take effect only when a card is rebound.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]

        // The note's own color comes first; if it has no matching color resource, setCardColor
        // falls back to _colorIndex.
        holder.setCardColor(_context, note.cardColor.toInt(), _colorIndex)
        holder.bindText(_context, note.txt, _fontSize, _showFullText)

        val isFavorite = note.isFavorite()
        holder.setFavoriteState(_context, isFavorite)

        // Touching the card starts a drag; the event is not consumed
        holder.cardView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN)
                mDragStartListener.onStartDrag(holder)
            false
        }
    }

    /**
     * Holds the views of one note card and the helpers that paint them. The drag-selection
     * callbacks are empty, so a dragged card keeps its look.
     */
    class NoteViewHolder(view: View) : RecyclerView.ViewHolder(view),
        ItemTouchHelperViewHolder {

        val cardView: CardView = view.findViewById(R.id.card_view)
        private val cardLayout: RelativeLayout = view.findViewById(R.id.card_layout)
        private val phrase: TextView = view.findViewById(R.id.phrase)

        val btnPopup: ImageView = view.findViewById(R.id.btnPopup)
        val btnSave: ImageView = view.findViewById(R.id.btnSave)
        val btnSay: ImageView = view.findViewById(R.id.button_say)
        val btnChooseColor: ImageView = view.findViewById(R.id.button_choose_color)
        val favorite_button: ImageView = view.findViewById(R.id.favorite_button)
        private val bottomMenu: RelativeLayout = view.findViewById(R.id.bottom_menu)

        // Unless full text is requested, shortens the note to 5 lines, 20 words or 50 characters
        fun bindText(
            _context: Context, _text: String, _fontSize: Int, _showFullText: Boolean) {
            val text: CharSequence = _text
            // "\r\n" is listed before "\r", so a CRLF pair counts as one break. Text without
            // breaks gives a one-element list.
            val breaksArray = text.split("\r\n", "\r", "\n", "\n\r")
            // Words are counted by single spaces only: runs of spaces add empty entries, and line
            // breaks do not split words.
            val bySpace = text.split(" ")

            if (_showFullText) {
                phrase.text = text
            }
            else {
                var shortText = ""

                when {
                    // Five or more lines with at most 20 words keep the first 5 lines. For
                    // example, 7 lines give those 5 lines, then a newline and "...".
                    breaksArray.size >= 5 && bySpace.size <= 20 -> {
                        shortText =
                            breaksArray.joinToString(
                                prefix = "",
                                postfix = "",
                                separator = "\n",
                                truncated = "...",
                                limit = 5
                            )
                    }
                    // More than 20 words, whatever the line count, keeps the first 20
                    // space-separated pieces followed by " ...". Line breaks inside those pieces
                    // stay in place.
                    bySpace.size > 20 -> {
                        shortText =
                            bySpace.joinToString(
                                prefix = "",
                                postfix = "",
                                separator = " ",
                                truncated = "...",
                                limit = 20
                            )
                    }
                    else -> {
                        // Short text, or text with few lines, is cut at 50 characters. For
                        // example, 80 characters show the first 50 plus " ...", while 50 or fewer
                        // show unchanged.
                        val sliceSize = if (_text.length >= 50) 50
                        else _text.length

                        if (_text.length <= 50) {
                            shortText =
                                _text.substring(0, sliceSize)
                        }
                        else {
                            shortText =
                                _text.substring(0, sliceSize) + " ..."
                        }
                    }
                }
                phrase.text = shortText
            }

            // The white color is set after the text appearance, so it wins over any color the
            // chosen style may carry.
            phrase.setTextAppearance(AppUtils.getFontSizeByIndex(_fontSize))
            phrase.setTextColor(
                _context.resources.getColor(R.color.white, null)
            )
        }

        /**
         * Paints the body and the bottom menu from the note's color index. If either lookup throws
         * NotFoundException, both are repainted from the default index.
         */
        fun setCardColor(_context: Context, _cardColorId :Int, _defaultColorId :Int) {
            try {
                cardLayout.setBackgroundColor(
                    _context.resources.getColor(AppUtils.getCardColorByIndex(_cardColorId), null)
                )

                bottomMenu.setBackgroundColor(
                    _context.resources.getColor(AppUtils.getCardMenuColor(_cardColorId), null)
                )
            } catch (e: Resources.NotFoundException) {
                cardLayout.setBackgroundColor(
                    _context.resources.getColor(AppUtils.getCardColorByIndex(_defaultColorId), null)
                )

                bottomMenu.setBackgroundColor(
                    _context.resources.getColor(AppUtils.getCardMenuColor(_defaultColorId), null)
                )
            }
        }

        /**
         * Runs on every bind, so a recycled holder never keeps another note's star.
         */
        fun setFavoriteState(_context : Context, _state : Boolean) {
            if (_state) {
                favorite_button.setImageDrawable(
                    VectorDrawableCompat.create(
                        _context.resources,
                        R.drawable.ic_star,
                        null
                    )
                )
            } else {
                favorite_button.setImageDrawable(
                    VectorDrawableCompat.create(_context.resources,
                        R.drawable.star_outline,
                        null)
                )

            }
        }

        override fun onItemSelected() {
        }

        override fun onItemClear() {
        }
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    /**
     * Swapping keeps the local list in the order shown while dragging. The new order is not
     * reported to any listener.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(notes, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Swiping does not remove the note from this adapter's list; the listener is told, and the
     * list changes only when addItems supplies a new one.
     */
    override fun onItemDismiss(position: Int) {
        markDeleted(position)
    }

    private fun markDeleted(position: Int) {
        _adapterListener.onDelete(notes[position])
    }

    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Copies the given list, so drag swaps never reorder the caller's list, then redraws every
     * card.
     */
    fun addItems(items: List<Note>) {
        notes = items.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Stored for the next bind only; cards already on screen change only when they are rebound.
     * The same holds for the two setters below.
     */
    fun setFontSize(fontSize: Int) {
        _fontSize = fontSize
    }

    fun setCardColor(cardColor: Int) {
        _colorIndex = cardColor
    }

    fun showFullText(show :Boolean) {
        _showFullText = show
    }

    /**
     * Scales the star to 1.3 and back in two 100 ms steps, then runs endAnimation from the second
     * step's end action on the UI thread.
     */
    private fun startAnimation(holder : NoteViewHolder, endAnimation: () -> Unit) {
        holder.favorite_button.animate()
            .scaleX(1.3f)
            .scaleY(1.3f)
            .setDuration(100)
            .withEndAction {
                holder.favorite_button.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(100)
                    .withEndAction {
                        endAnimation()
                    }
                    .start()
            }
            .start()
    }

    /**
     * Adds archive and favorite to the inherited callbacks. Edit, share, copy, color choice and
     * delete come from NotesListAdapterListener.
     */
    interface NotesAdapterListener : NotesListAdapterListener {
        fun onArchive(note : Note)
        fun onFavorite(note : Note)
    }
}
