package ru.dorrovel.gasser.data.source.local;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A stored note. A note is in exactly one list: the notes (not deleted, state 0), the archive
 * (not deleted, state 2) or the trash (deleted, whatever its state); the favourites are the
 * favourite notes of the first list.
 */
@Table(name = "Notes")
public class Note extends Model {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ARCHIVED = 2;

    private static final String NOTES = "is_deleted = 0 AND note_state = " + STATE_NORMAL;
    private static final String ARCHIVED = "is_deleted = 0 AND note_state = " + STATE_ARCHIVED;
    private static final String FAVORITES = NOTES + " AND favorite = 1";
    private static final String REMOVED = "is_deleted = 1";
    private static final String TEXT_CONTAINS = " AND txt LIKE ? ESCAPE '\\'";
    private static final String NEWEST_FIRST = "created_at DESC";

    /**
     * The orders the main screen's sort offers, by the stored sort index.
     */
    private static final String[] SORT_ORDERS = {
            NEWEST_FIRST, "created_at ASC", "updated_at DESC", "txt COLLATE NOCASE ASC"
    };

    @Column(name = "txt")
    public String txt = "";

    @Column(name = "created_at")
    public long createdAt;

    @Column(name = "updated_at")
    public long updatedAt;

    @Column(name = "cursor_position")
    public int cursorPosition;

    /**
     * Index into the card colour palette.
     */
    @Column(name = "card_color")
    public long cardColor;

    @Column(name = "is_deleted")
    public int isDeleted;

    @Column(name = "note_state")
    public int noteState = STATE_NORMAL;

    @Column(name = "favorite")
    private int favorite;

    public void setNoteState(int noteState) {
        this.noteState = noteState;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    /**
     * An unknown sort index gives the default order, newest first.
     */
    public static List<Note> getAll(int sort) {
        String order = sort >= 0 && sort < SORT_ORDERS.length ? SORT_ORDERS[sort] : NEWEST_FIRST;
        return new Select().from(Note.class).where(NOTES).orderBy(order).execute();
    }

    public static List<Note> getRemovedNotes() {
        return new Select().from(Note.class).where(REMOVED).orderBy("updated_at DESC").execute();
    }

    public static List<Note> getArchivedNotes() {
        return new Select().from(Note.class).where(ARCHIVED).orderBy(NEWEST_FIRST).execute();
    }

    public static List<Note> getFavoriteNotes() {
        return new Select().from(Note.class).where(FAVORITES).orderBy(NEWEST_FIRST).execute();
    }

    public static List<Note> getFilteredList(String filter) {
        return filtered(NOTES, filter);
    }

    public static List<Note> getFilteredFavoritesList(String filter) {
        return filtered(FAVORITES, filter);
    }

    public static List<Note> getFilteredArchivedList(String filter) {
        return filtered(ARCHIVED, filter);
    }

    public static void dropAllRemovedNotes() {
        new Delete().from(Note.class).where(REMOVED).execute();
    }

    /**
     * The filter's own % and _ match themselves.
     */
    private static String escapeLike(String filter) {
        return filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static List<Note> filtered(String list, String filter) {
        return new Select().from(Note.class)
                .where(list + TEXT_CONTAINS, "%" + escapeLike(filter) + "%")
                .orderBy(NEWEST_FIRST)
                .execute();
    }
}
