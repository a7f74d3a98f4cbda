package ru.dorrovel.gasser.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Subscribed version of presenter
 * disposables registered via unsubscribeOnDrop(disposable) will be disposed in dropView() method
 *
 * @param <V> view that will be attached and detached
 */
abstract class SubscribedPresenter<V : BaseView> {

  var view: V? = null
    private set

  private val compositeDisposable = CompositeDisposable()

  /**
   * view is set before the hook runs, so onViewAttached code can read it.
   */
  open fun takeView(view: V) {
    this.view = view
    onViewAttached(view)
  }

  /**
   * view is nulled first, then subscriptions are cleared; the presenter can take a new view
   * afterwards.
   */
  open fun dropView() {
    this.view = null
    unsubscribe()
  }

  fun unsubscribeOnDrop(disposable: Disposable) {
    compositeDisposable.add(disposable)
  }

  private fun unsubscribe() {
    // clear rather than dispose, so disposables added after a drop are still tracked.
    compositeDisposable.clear()
  }

  open fun onViewAttached(view: V) {
  }

}
