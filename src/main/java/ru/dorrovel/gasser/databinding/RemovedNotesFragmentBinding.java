/*
 * Holds typed references to the views of the removed_notes_fragment layout, whose root is a
 * LinearLayout. inflate passes its root to bind, which resolves empty_text, languages_spinner and
 * recycler_view by id. The instance is built only when all three exist, and mainActivityLayout is
 * the root itself. It uses the same id constants as NotesFragmentBinding for those three views but
 * has no fab.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dorrovel.gasser.R;

public final class RemovedNotesFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final Spinner languagesSpinner;

  /**
   * bind fills this by casting the root, so this field and getRoot return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout mainActivityLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private RemovedNotesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyText, @NonNull Spinner languagesSpinner,
      @NonNull LinearLayout mainActivityLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.languagesSpinner = languagesSpinner;
    this.mainActivityLayout = mainActivityLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemovedNotesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemovedNotesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for its layout params; attaching is done below. That step needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.removed_notes_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemovedNotesFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On the first null lookup the break exits with id naming that view, so the error points at
    // it.
    missingId: {
      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.languages_spinner;
      Spinner languagesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languagesSpinner == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, before recycler_view is
      // looked up.
      LinearLayout mainActivityLayout = (LinearLayout) rootView;

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new RemovedNotesFragmentBinding((LinearLayout) rootView, emptyText, languagesSpinner,
          mainActivityLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
