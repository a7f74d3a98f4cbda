/*
 * Binds the simple_elevated_toolbar layout, whose root view is itself the Toolbar, so the binding
 * holds that one view under two fields. Callers either inflate the layout through inflate, which
 * hands the new root to bind, or call bind on a view they already have.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.dorrovel.gasser.R;

public final class SimpleElevatedToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  private SimpleElevatedToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleElevatedToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleElevatedToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching gives the new view the parent's layout params, and
    // makes inflate return the toolbar itself rather than the parent. Attaching is then done by
    // hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.simple_elevated_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleElevatedToolbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the given view is not a Toolbar.
    Toolbar toolbar = (Toolbar) rootView;

    return new SimpleElevatedToolbarBinding((Toolbar) rootView, toolbar);
  }
}
