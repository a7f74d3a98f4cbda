/*
 * Holds typed references to the views of the notes_fragment layout, whose root is a
 * CoordinatorLayout. inflate creates the layout and passes its root to bind. bind checks each
 * required child in turn and builds the instance only when all of them are present. mainContent
 * and getRoot both refer to the root itself.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.dorrovel.gasser.R;

public final class NotesFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final Spinner languagesSpinner;

  /**
   * Not found by id: bind assigns the root view here, so this is the same object getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final RecyclerView recyclerView;

  private NotesFragmentBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView emptyText,
      @NonNull FloatingActionButton fab, @NonNull Spinner languagesSpinner,
      @NonNull CoordinatorLayout mainContent, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.fab = fab;
    this.languagesSpinner = languagesSpinner;
    this.mainContent = mainContent;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call, so adding the root to parent happens below only when
    // asked. A true attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.notes_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first failed lookup breaks out with id still holding that view's id. The order is
    // empty_text, fab, languages_spinner, recycler_view.
    missingId: {
      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.languages_spinner;
      Spinner languagesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languagesSpinner == null) {
        break missingId;
      }

      // Cast instead of a lookup: a root of another type throws ClassCastException here, before
      // recycler_view is checked.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new NotesFragmentBinding((CoordinatorLayout) rootView, emptyText, fab, languagesSpinner,
          mainContent, recyclerView);
    }
    // getResourceName turns the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
