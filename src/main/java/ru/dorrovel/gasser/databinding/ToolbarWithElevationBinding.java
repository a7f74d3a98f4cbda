/*
 * Binds the toolbar_with_elevation layout, where the root view is the Toolbar and must contain a
 * Spinner with id languages. inflate builds the tree and passes the root to bind. bind finds the
 * Spinner first and only then casts the root. If the Spinner is missing, it throws an error naming
 * that id.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dorrovel.gasser.R;

public final class ToolbarWithElevationBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Spinner languages;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarWithElevationBinding(@NonNull Toolbar rootView, @NonNull Spinner languages,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.languages = languages;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarWithElevationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarWithElevationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params and returns
    // the toolbar itself. A true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.toolbar_with_elevation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarWithElevationBinding bind(@NonNull View rootView) {
    // Leaving the labeled block means a required child view was not found.
    int id;
    missingId: {
      id = R.id.languages;
      // Looks the id up under the root. A null result breaks out of the labeled block instead of
      // building a binding.
      Spinner languages = ViewBindings.findChildViewById(rootView, id);
      if (languages == null) {
        break missingId;
      }

      // Reached only after the Spinner was found; the cast throws ClassCastException if the root
      // is not a Toolbar.
      Toolbar toolbar = (Toolbar) rootView;

      return new ToolbarWithElevationBinding((Toolbar) rootView, languages, toolbar);
    }
    // Turns the failed id into its resource name so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
