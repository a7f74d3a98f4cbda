/*
 * Holds typed references to the views of the note_item layout, whose root is a CardView. The
 * inflate overloads create the layout and pass its root to bind, and a caller may also pass bind a
 * view it already has. bind checks each required child by id and calls the private constructor
 * only once all of them are found, so every field of an instance is set. cardView and getRoot both
 * give back the root itself.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dorrovel.gasser.R;

public final class NoteItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout bottomMenu;

  @NonNull
  public final ImageView btnPopup;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final ImageView buttonChooseColor;

  @NonNull
  public final ImageView buttonSay;

  @NonNull
  public final RelativeLayout cardLayout;

  /**
   * Not found by id: bind stores the root view here, so this is the same object as rootView.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView favoriteButton;

  @NonNull
  public final TextView phrase;

  /**
   * bind is the only caller, and it calls this only after every lookup has succeeded.
   */
  private NoteItemBinding(@NonNull CardView rootView, @NonNull RelativeLayout bottomMenu,
      @NonNull ImageView btnPopup, @NonNull ImageView btnSave, @NonNull ImageView buttonChooseColor,
      @NonNull ImageView buttonSay, @NonNull RelativeLayout cardLayout, @NonNull CardView cardView,
      @NonNull ImageView favoriteButton, @NonNull TextView phrase) {
    this.rootView = rootView;
    this.bottomMenu = bottomMenu;
    this.btnPopup = btnPopup;
    this.btnSave = btnSave;
    this.buttonChooseColor = buttonChooseColor;
    this.buttonSay = buttonSay;
    this.cardLayout = cardLayout;
    this.cardView = cardView;
    this.favoriteButton = favoriteButton;
    this.phrase = phrase;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call, and the root is added below only when asked. That step
    // needs a non-null parent whenever attachToParent is true, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.note_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a null result breaks out with id naming that view. The
    // first missing view in this order wins: if bottom_menu and phrase are both absent, the
    // message names bottom_menu.
    missingId: {
      id = R.id.bottom_menu;
      RelativeLayout bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.btnPopup;
      ImageView btnPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnPopup == null) {
        break missingId;
      }

      id = R.id.btnSave;
      ImageView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.button_choose_color;
      ImageView buttonChooseColor = ViewBindings.findChildViewById(rootView, id);
      if (buttonChooseColor == null) {
        break missingId;
      }

      id = R.id.button_say;
      ImageView buttonSay = ViewBindings.findChildViewById(rootView, id);
      if (buttonSay == null) {
        break missingId;
      }

      id = R.id.card_layout;
      RelativeLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      // Cast, not a lookup: a root that is not a CardView throws ClassCastException here, after
      // the first six lookups and before favorite_button is checked.
      CardView cardView = (CardView) rootView;

      id = R.id.favorite_button;
      ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.phrase;
      TextView phrase = ViewBindings.findChildViewById(rootView, id);
      if (phrase == null) {
        break missingId;
      }

      return new NoteItemBinding((CardView) rootView, bottomMenu, btnPopup, btnSave,
          buttonChooseColor, buttonSay, cardLayout, cardView, favoriteButton, phrase);
    }
    // Reached only by a break; getResourceName turns the numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
