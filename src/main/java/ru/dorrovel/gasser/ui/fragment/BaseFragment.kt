/*
 * Base for fragments: subclasses supply a layout id that is inflated as the view, add Rx
 * subscriptions that are cleared with the view, and have the soft keyboard hidden on stop.
 */
package ru.dorrovel.gasser.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import ru.dorrovel.gasser.ui.LayoutOwner
import ru.dorrovel.gasser.utils.KeyboardUtils

abstract class BaseFragment : Fragment(), LayoutOwner {

    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layout, container, false)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onStop() {
        // Both are checked because requireContext and requireView throw when the fragment is
        // detached or has no view.
        if (view != null && context != null) {
            KeyboardUtils.hideSoftKeyboard(requireContext(), requireView())
        }
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear, unlike dispose, keeps the composite usable for subscriptions added after the view
        // is recreated.
        disposables.clear()
    }
}
