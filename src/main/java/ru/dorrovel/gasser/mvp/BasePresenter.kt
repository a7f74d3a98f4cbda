package ru.dorrovel.gasser.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Subclasses register subscriptions through addDisposable so that stop releases them together.
 */
abstract class BasePresenter<V>(protected val view: V) {

  private val compositeDisposable = CompositeDisposable()

  /**
   * Starts the presenter's work for the attached view.
   */
  abstract fun start()

  /**
   * Clears all disposables added via [addDisposable].
   */
  fun stop() {
    // clear disposes current items but keeps the container usable, so start may run again after
    // stop.
    compositeDisposable.clear()
  }

  protected fun addDisposable(disposable: Disposable) {
    compositeDisposable.add(disposable)
  }

}
