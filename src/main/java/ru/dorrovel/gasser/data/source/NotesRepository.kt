/*
 * Serves four note lists (all, removed, archived, favorite) through BehaviorSubjects that are
 * created on first request. Each subject is filled once on the computation scheduler from a Note
 * query. The update, sort and filter methods later push new lists into whichever subjects already
 * exist. Because of the safe calls, they do nothing for a list whose getter has not yet run.
 * notesSort is read from preferences at construction, with 0 as the default, and sets the order
 * for the initial load and for each reload.
 */
package ru.dorrovel.gasser.data.source

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import ru.dorrovel.gasser.data.source.local.Note

@Singleton
class NotesRepository @Inject constructor(sharedPreferences: SharedPreferences) {

    /**
     * Only sortNotes changes this value, and only in memory. This class reads the preference once
     * and never writes it back.
     */
    private var notesSort: Int = sharedPreferences.getInt("ru.dorrovel.talker.notes_sort_order", 0)

    private var notesSubject: BehaviorSubject<List<Note>>? = null
    private var mRemovedNotesSubject: BehaviorSubject<List<Note>>? = null
    private var mArchivedNotesSubject: BehaviorSubject<List<Note>>? = null
    private var mFavoriteNotesSubject: BehaviorSubject<List<Note>>? = null

    fun getNotesListsObservable(): Observable<List<Note>> {
        // Every call returns the same subject, so all callers share one stream, and a new
        // subscriber gets the latest list at once.
        if (notesSubject != null) return notesSubject!!

        // The field is set before subscribing because the source pushes through this field rather
        // than its own emitter. Since that emitter never completes, the subject stays open for
        // later updates.
        notesSubject = BehaviorSubject.create()
        // The source never emits itself; it only loads the initial list into the subject off the main thread
        Observable.create<List<Note>> { updateNotesListsSubject() }
            .subscribeOn(Schedulers.computation())
            .subscribeWith(notesSubject!!)

        return notesSubject!!
    }

    fun getRemovedNotesListsObservable(): Observable<List<Note>> {
        if (mRemovedNotesSubject != null) return mRemovedNotesSubject!!

        mRemovedNotesSubject = BehaviorSubject.create()
        Observable.create<List<Note>> { updateRemovedNotesListsSubject() }
            .subscribeOn(Schedulers.computation())
            .subscribeWith(mRemovedNotesSubject!!)

        return mRemovedNotesSubject!!
    }

    fun getArchivedNotesListsObservable(): Observable<List<Note>> {
        if (mArchivedNotesSubject != null) return mArchivedNotesSubject!!

        mArchivedNotesSubject = BehaviorSubject.create()
        Observable.create<List<Note>> { updateArchivedNotesListsSubject() }
            .subscribeOn(Schedulers.computation())
            .subscribeWith(mArchivedNotesSubject!!)

        return mArchivedNotesSubject!!
    }

    fun getFavoriteNotesObservable(): Observable<List<Note>> {
        if (mFavoriteNotesSubject != null) return mFavoriteNotesSubject!!

        mFavoriteNotesSubject = BehaviorSubject.create()
        Observable.create<List<Note>> { updateFavoritesNotes() }
            .subscribeOn(Schedulers.computation())
            .subscribeWith(mFavoriteNotesSubject!!)

        return mFavoriteNotesSubject!!
    }

    private fun updateNotesListsSubject() {
        val notes = Note.getAll(notesSort)
        // A null query result emits nothing, so subscribers keep their previous list, or have none
        // yet.
        if (notes != null) notesSubject?.onNext(notes)
    }

    /**
     * This is the only public update method among the four.
     */
    fun updateRemovedNotesListsSubject() {
        val notes = Note.getRemovedNotes()
        if (notes != null) mRemovedNotesSubject?.onNext(notes)
    }

    private fun updateArchivedNotesListsSubject() {
        val notes = Note.getArchivedNotes()
        if (notes != null) mArchivedNotesSubject?.onNext(notes)
    }

    private fun updateFavoritesNotes() {
        val notes = Note.getFavoriteNotes()
        if (notes != null) mFavoriteNotesSubject?.onNext(notes)
    }

    /**
     * Reloads every list synchronously on the caller's thread. Lists whose subject was never
     * created are skipped.
     */
    fun notifyAllSubscribers() {
        updateNotesListsSubject()
        updateRemovedNotesListsSubject()
        updateArchivedNotesListsSubject()
        updateFavoritesNotes()
    }

    /**
     * Emits a list in the given order and keeps it as notesSort for later reloads.
     */
    fun sortNotes(sort: Int) {
        notesSort = sort
        // If the query returns null, subscribers keep the old order, but notesSort has already
        // changed. The next reload then uses the new order.
        val sorted = Note.getAll(sort)
        if (sorted != null) notesSubject?.onNext(sorted)
    }

    fun filterNotes(filter: String) {
        // The filtered list replaces the shown list until the next update or sort overwrites it.
        // notesSort is not passed to this query.
        notesSubject?.onNext(Note.getFilteredList(filter))
    }

    fun filterFavoritesNotes(filter: String) {
        mFavoriteNotesSubject?.onNext(Note.getFilteredFavoritesList(filter))
    }

    fun filterArchivedNotes(filter: String) {
        mArchivedNotesSubject?.onNext(Note.getFilteredArchivedList(filter))
    }
}
