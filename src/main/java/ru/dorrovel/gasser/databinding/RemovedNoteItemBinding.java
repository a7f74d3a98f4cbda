/*
 * Holds typed references to the views of the removed_note_item layout, rooted at a CardView.
 * inflate hands the root to bind, which builds the instance only after btnPopup, delim and phrase
 * are all found. cardView is the root itself.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dorrovel.gasser.R;

public final class RemovedNoteItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnPopup;

  @NonNull
  public final CardView cardView;

  /**
   * Typed as plain View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View delim;

  @NonNull
  public final TextView phrase;

  private RemovedNoteItemBinding(@NonNull CardView rootView, @NonNull ImageView btnPopup,
      @NonNull CardView cardView, @NonNull View delim, @NonNull TextView phrase) {
    this.rootView = rootView;
    this.btnPopup = btnPopup;
    this.cardView = cardView;
    this.delim = delim;
    this.phrase = phrase;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RemovedNoteItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root comes back detached, without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemovedNoteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.removed_note_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemovedNoteItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so the break carries the id of the first view that was not
    // found.
    missingId: {
      id = R.id.btnPopup;
      ImageView btnPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnPopup == null) {
        break missingId;
      }

      // The root is cast, not looked up. If it is not a CardView this throws ClassCastException
      // after btnPopup has passed but before delim is checked.
      CardView cardView = (CardView) rootView;

      id = R.id.delim;
      View delim = ViewBindings.findChildViewById(rootView, id);
      if (delim == null) {
        break missingId;
      }

      id = R.id.phrase;
      TextView phrase = ViewBindings.findChildViewById(rootView, id);
      if (phrase == null) {
        break missingId;
      }

      return new RemovedNoteItemBinding((CardView) rootView, btnPopup, cardView, delim, phrase);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
