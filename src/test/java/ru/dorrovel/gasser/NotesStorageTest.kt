/*
 * Checks how the repository sorts saved notes into its four observable lists (main, favourites,
 * archive and trash) and how filters and sort orders change what those lists emit. Before each
 * test, every list is subscribed once and mirrored as plain texts in a local list, which each
 * emission replaces whole. Changes are saved directly on Note and then pushed with
 * notifyAllSubscribers. After that, all four lists are compared at once.
 */
package ru.dorrovel.gasser

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorrovel.gasser.data.source.local.Note

@RunWith(RobolectricTestRunner::class)
class NotesStorageTest {

    private val repository = AppHost.repository()
    private val notes = mutableListOf<String>()
    private val favorites = mutableListOf<String>()
    private val archived = mutableListOf<String>()
    private val removed = mutableListOf<String>()

    @Before
    fun subscribe() {
        // Called before subscribing, so emissions arrive within notifyAllSubscribers and the
        // filter calls, which the assertions right after them rely on.
        AppHost.runBackgroundWorkInline()
        repository.getNotesListsObservable().subscribe { replace(notes, it) }
        repository.getFavoriteNotesObservable().subscribe { replace(favorites, it) }
        repository.getArchivedNotesListsObservable().subscribe { replace(archived, it) }
        repository.getRemovedNotesListsObservable().subscribe { replace(removed, it) }
    }

    private fun replace(target: MutableList<String>, list: List<Note>) {
        target.clear()
        target.addAll(list.map { it.txt })
    }

    /**
     * Applies a change, saves it and notifies subscribers, the order that every state move in
     * these tests follows.
     */
    private fun moved(note: Note, change: Note.() -> Unit) {
        note.change()
        note.save()
        repository.notifyAllSubscribers()
    }

    private fun assertLists(n: List<String>, f: List<String>, a: List<String>, r: List<String>) {
        assertEquals(listOf(n, f, a, r), listOf(notes, favorites, archived, removed))
    }

    @Test
    fun noteMovesBetweenTheListsAndBack() {
        val note = AppHost.saveNote("walk")
        repository.notifyAllSubscribers()
        assertLists(listOf("walk"), listOf(), listOf(), listOf())

        // Favouriting keeps the note in the main list as well as adding it to favourites.
        moved(note) { setFavorite(1) }
        assertLists(listOf("walk"), listOf("walk"), listOf(), listOf())
        moved(note) { setFavorite(0) }
        assertLists(listOf("walk"), listOf(), listOf(), listOf())

        // Archiving takes the note out of the main list.
        moved(note) { setNoteState(2) }
        assertLists(listOf(), listOf(), listOf("walk"), listOf())
        // Deletion overrides the archive state. Undoing it returns the note to the archive,
        // because noteState is still 2.
        moved(note) { isDeleted = 1 }
        assertLists(listOf(), listOf(), listOf(), listOf("walk"))
        moved(note) { isDeleted = 0 }
        assertLists(listOf(), listOf(), listOf("walk"), listOf())
        moved(note) { noteState = 0 }
        assertLists(listOf("walk"), listOf(), listOf(), listOf())

        // Deleting the stored row removes the note from every list.
        val reloaded = Note.load(Note::class.java, note.id)
        reloaded.delete()
        repository.notifyAllSubscribers()
        assertLists(listOf(), listOf(), listOf(), listOf())
    }

    @Test
    fun emptyTrashDeletesOnlyTheRemovedNotes() {
        AppHost.saveNote("kept")
        AppHost.saveNote("gone") { isDeleted = 1 }
        // Removed notes are dropped even when they are also archived, so the archive stays empty.
        AppHost.saveNote("gone too") { isDeleted = 1; noteState = 2 }
        Note.dropAllRemovedNotes()
        repository.notifyAllSubscribers()
        assertLists(listOf("kept"), listOf(), listOf(), listOf())
    }

    @Test
    fun filtersMatchTextWithinTheirOwnList() {
        AppHost.saveNote("buy milk", 1)
        AppHost.saveNote("call mum", 2) { setFavorite(1) }
        AppHost.saveNote("milk shake", 3) { setFavorite(1) }
        AppHost.saveNote("old milk", 4) { noteState = 2 }
        AppHost.saveNote("milk in trash", 5) { isDeleted = 1 }
        AppHost.saveNote("100 cows", 6)
        repository.notifyAllSubscribers()

        // Each filter searches only its own list. The main list includes favourites but not
        // archived or trashed notes, largest number first.
        repository.filterNotes("milk")
        assertEquals(listOf("milk shake", "buy milk"), notes)
        repository.filterFavoritesNotes("milk")
        assertEquals(listOf("milk shake"), favorites)
        repository.filterArchivedNotes("milk")
        assertEquals(listOf("old milk"), archived)
        // The percent sign is matched as a literal character, so "100%" finds nothing while "100"
        // finds "100 cows".
        repository.filterNotes("100%")
        assertEquals(listOf<String>(), notes)
        repository.filterNotes("100")
        assertEquals(listOf("100 cows"), notes)
    }

    @Test
    fun sortOrdersOfTheMainList() {
        AppHost.saveNote("b", 1) { updatedAt = 30 }
        AppHost.saveNote("C", 2) { updatedAt = 10 }
        AppHost.saveNote("a", 3) { updatedAt = 20 }

        // Order 0 follows the second saveNote argument, largest first (a, C, b), and order 1
        // reverses it. Order 2 sorts by updatedAt, largest first (30, 20, 10). Order 3 sorts by
        // text, ignoring case.
        assertEquals(listOf("a", "C", "b"), Note.getAll(0).map { it.txt })
        assertEquals(listOf("b", "C", "a"), Note.getAll(1).map { it.txt })
        assertEquals(listOf("b", "a", "C"), Note.getAll(2).map { it.txt })
        assertEquals(listOf("a", "b", "C"), Note.getAll(3).map { it.txt })

        // sortNotes makes the main list emit again in the chosen order.
        repository.sortNotes(3)
        assertEquals(listOf("a", "b", "C"), notes)
    }
}
