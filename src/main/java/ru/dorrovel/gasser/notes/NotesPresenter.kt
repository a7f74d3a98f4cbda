/*
 * Loads one category of notes from the repository and pushes each emitted list to the attached
 * view on the main thread. loadNotes picks the stream by source type, subscribes, and hands the
 * subscription to the base class through unsubscribeOnDrop. A non-empty list is shown; an empty
 * list or an error shows the empty state. The view is put into progress as soon as it attaches.
 */
package ru.dorrovel.gasser.notes

import android.content.Context
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import javax.inject.Inject
import kotlin.annotation.AnnotationRetention
import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.data.source.NotesRepository
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.mvp.SubscribedPresenter

class NotesPresenter(context: Context) : SubscribedPresenter<NotesListView>() {
    companion object {
        /**
         * These are the values for loadNotes; any other value loads all notes.
         */
        const val ALL = 0
        const val FAVORITES = 1
        const val REMOVED = 2
        const val ARCHIVED = 3

        @Retention(AnnotationRetention.SOURCE)
        annotation class SourceType
    }

    @Inject
    lateinit var notesRepository: NotesRepository
    @SourceType
    private var sourceType : Int = 0

    init {
        // Injection runs in init, so notesRepository is set before any method can use it.
        MainApplication.component(context).inject(this)
    }

    override fun onViewAttached(view: NotesListView) {
        view.showProgress()
    }

    fun loadNotes(@SourceType _sourceType : Int) {
        sourceType = _sourceType

        val notesObservable = when (sourceType) {
            ALL -> notesRepository.getNotesListsObservable()
            FAVORITES -> notesRepository.getFavoriteNotesObservable()
            ARCHIVED -> notesRepository.getArchivedNotesListsObservable()
            REMOVED -> notesRepository.getRemovedNotesListsObservable()
            else -> notesRepository.getNotesListsObservable()
        }

        // Only delivery moves to the main thread; the thread the query runs on is left to the
        // repository's observable.
        val disposable = notesObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<List<Note>>() {
                override fun onNext(notes: List<Note>) {
                    processNotes(notes)
                }

                override fun onError(e: Throwable) {
                    // An error ends the stream, so the screen stays empty until loadNotes is
                    // called again.
                    view?.showEmpty()
                    Log.e(null, e.toString())
                }

                override fun onComplete() {}
            })

        unsubscribeOnDrop(disposable)
    }

    private fun processNotes(notes: List<Note>?) {
        // A null or empty list shows the empty state, and the view gets a mutable copy of anything
        // else.
        if (notes.isNullOrEmpty().not()) {
            view?.showNotes(notes!!.toMutableList())
        } else {
            view?.showEmpty()
        }
    }

    fun notifyDataChanged() {
        notesRepository.notifyAllSubscribers()
    }
}
