/*
 * Ties the views of the edit_note_activity layout to typed fields. inflate builds the layout and
 * hands its root to bind, which looks up each required child by id and builds the binding only
 * when all five are found. The binding keeps no other state: callers read the public fields and
 * getRoot.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dorrovel.gasser.R;
import ru.dorrovel.gasser.ui.custom.MonitoringEditText;

/**
 * Binds edit_note_activity: the note text, its last-changes label, the reading progress and the
 * play and replay buttons under a LinearLayout root.
 */
public final class EditNoteActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final ImageView btnReplay;

  @NonNull
  public final TextView lastChangesText;

  @NonNull
  public final MonitoringEditText noteText;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so bind is the only way to build one, and it passes only views it has found.
   */
  private EditNoteActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnPlay,
      @NonNull ImageView btnReplay, @NonNull TextView lastChangesText,
      @NonNull MonitoringEditText noteText, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnReplay = btnReplay;
    this.lastChangesText = lastChangesText;
    this.noteText = noteText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditNoteActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the layout gets no parent layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditNoteActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the parent here only supplies layout params. A true
    // attachToParent then needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.edit_note_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditNoteActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the first view not found.
    // For example, with btn_play present and btn_replay absent, the block exits at the second
    // check holding R.id.btn_replay.
    missingId: {
      id = R.id.btn_play;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_replay;
      ImageView btnReplay = ViewBindings.findChildViewById(rootView, id);
      if (btnReplay == null) {
        break missingId;
      }

      id = R.id.last_changes_text;
      TextView lastChangesText = ViewBindings.findChildViewById(rootView, id);
      if (lastChangesText == null) {
        break missingId;
      }

      id = R.id.note_text;
      MonitoringEditText noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast requires the layout's root to be a
      // LinearLayout.
      return new EditNoteActivityBinding((LinearLayout) rootView, btnPlay, btnReplay,
          lastChangesText, noteText, progressBar);
    }
    // Only a break reaches here. getResourceName turns the numeric id into its full resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
