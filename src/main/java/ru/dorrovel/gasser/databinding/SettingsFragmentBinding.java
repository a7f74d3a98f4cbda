/*
 * Holds typed references to the 27 child views of the settings_fragment layout, whose root is a
 * ScrollView. inflate creates the layout and passes the root to bind. bind looks up every child by
 * id in a fixed order and calls the constructor only when none is missing. Unlike the other
 * bindings here, no field aliases the root, so it is reachable only through getRoot. Fields come
 * in groups that share a prefix, such as prefFontSize, prefFontSizeSeek and
 * prefFontSizeSeekIndicator, which are a LinearLayout, a SeekBar and a TextView each found by its
 * own id.
 */
package ru.dorrovel.gasser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dorrovel.gasser.R;

public final class SettingsFragmentBinding implements ViewBinding {
  /**
   * The ScrollView passed to bind. No public field refers to it, so getRoot is the only way to
   * reach it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView changePoint;

  /**
   * Found by R.id.languages_section. bind fails if it is absent, so the field is never null once
   * an instance exists.
   */
  @NonNull
  public final LinearLayout languagesSection;

  /**
   * Uses the same R.id.languages_spinner constant as the two notes-list bindings, but is looked up
   * only within this layout's root.
   */
  @NonNull
  public final Spinner languagesSpinner;

  @NonNull
  public final LinearLayout menuAppVersion;

  @NonNull
  public final LinearLayout menuPrivacyPolicy;

  @NonNull
  public final LinearLayout prefCardsColor;

  @NonNull
  public final LinearLayout prefFontSize;

  /**
   * Bound from R.id.pref_font_size_seek. The same prefix pattern repeats for pitch and speed, each
   * with a LinearLayout, a SeekBar and a TextView indicator.
   */
  @NonNull
  public final SeekBar prefFontSizeSeek;

  @NonNull
  public final TextView prefFontSizeSeekIndicator;

  @NonNull
  public final LinearLayout prefOsTts;

  /**
   * A SwitchCompat rather than the framework Switch. The view under this id must be of that class,
   * or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat prefShowFullTextSwitch;

  @NonNull
  public final SwitchCompat prefTtsKeepScreenSwitch;

  @NonNull
  public final LinearLayout prefTtsPitch;

  @NonNull
  public final SeekBar prefTtsPitchSeek;

  @NonNull
  public final TextView prefTtsPitchSeekIndicator;

  @NonNull
  public final LinearLayout prefTtsSentencePause;

  /**
   * An EditText, so its value arrives as editable text rather than a seek position; this binding
   * does no parsing of it.
   */
  @NonNull
  public final EditText prefTtsSentencePauseEdit;

  @NonNull
  public final LinearLayout prefTtsSpeed;

  @NonNull
  public final SeekBar prefTtsSpeedSeek;

  @NonNull
  public final TextView prefTtsSpeedSeekIndicator;

  @NonNull
  public final LinearLayout prefTtsTestPlay;

  /**
   * Looked up by its own id, separately from the prefTtsTestPlay LinearLayout that shares its
   * prefix.
   */
  @NonNull
  public final Button prefTtsTestPlayButton;

  @NonNull
  public final TextView privacyPolicyTextView;

  @NonNull
  public final TextView textViewAppVersion;

  @NonNull
  public final TextView ttsInfoTextView;

  @NonNull
  public final LinearLayout voicesSection;

  /**
   * Last in bind's lookup order, so it is checked only when all 26 earlier lookups have succeeded.
   */
  @NonNull
  public final Spinner voicesSpinner;

  /**
   * Only bind calls this, passing views in the same order as the field list. Adding a view means
   * changing the field, this signature, the lookup and the final call in bind together.
   */
  private SettingsFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView changePoint,
      @NonNull LinearLayout languagesSection, @NonNull Spinner languagesSpinner,
      @NonNull LinearLayout menuAppVersion, @NonNull LinearLayout menuPrivacyPolicy,
      @NonNull LinearLayout prefCardsColor, @NonNull LinearLayout prefFontSize,
      @NonNull SeekBar prefFontSizeSeek, @NonNull TextView prefFontSizeSeekIndicator,
      @NonNull LinearLayout prefOsTts, @NonNull SwitchCompat prefShowFullTextSwitch,
      @NonNull SwitchCompat prefTtsKeepScreenSwitch, @NonNull LinearLayout prefTtsPitch,
      @NonNull SeekBar prefTtsPitchSeek, @NonNull TextView prefTtsPitchSeekIndicator,
      @NonNull LinearLayout prefTtsSentencePause, @NonNull EditText prefTtsSentencePauseEdit,
      @NonNull LinearLayout prefTtsSpeed, @NonNull SeekBar prefTtsSpeedSeek,
      @NonNull TextView prefTtsSpeedSeekIndicator, @NonNull LinearLayout prefTtsTestPlay,
      @NonNull Button prefTtsTestPlayButton, @NonNull TextView privacyPolicyTextView,
      @NonNull TextView textViewAppVersion, @NonNull TextView ttsInfoTextView,
      @NonNull LinearLayout voicesSection, @NonNull Spinner voicesSpinner) {
    this.rootView = rootView;
    this.changePoint = changePoint;
    this.languagesSection = languagesSection;
    this.languagesSpinner = languagesSpinner;
    this.menuAppVersion = menuAppVersion;
    this.menuPrivacyPolicy = menuPrivacyPolicy;
    this.prefCardsColor = prefCardsColor;
    this.prefFontSize = prefFontSize;
    this.prefFontSizeSeek = prefFontSizeSeek;
    this.prefFontSizeSeekIndicator = prefFontSizeSeekIndicator;
    this.prefOsTts = prefOsTts;
    this.prefShowFullTextSwitch = prefShowFullTextSwitch;
    this.prefTtsKeepScreenSwitch = prefTtsKeepScreenSwitch;
    this.prefTtsPitch = prefTtsPitch;
    this.prefTtsPitchSeek = prefTtsPitchSeek;
    this.prefTtsPitchSeekIndicator = prefTtsPitchSeekIndicator;
    this.prefTtsSentencePause = prefTtsSentencePause;
    this.prefTtsSentencePauseEdit = prefTtsSentencePauseEdit;
    this.prefTtsSpeed = prefTtsSpeed;
    this.prefTtsSpeedSeek = prefTtsSpeedSeek;
    this.prefTtsSpeedSeekIndicator = prefTtsSpeedSeekIndicator;
    this.prefTtsTestPlay = prefTtsTestPlay;
    this.prefTtsTestPlayButton = prefTtsTestPlayButton;
    this.privacyPolicyTextView = privacyPolicyTextView;
    this.textViewAppVersion = textViewAppVersion;
    this.ttsInfoTextView = ttsInfoTextView;
    this.voicesSection = voicesSection;
    this.voicesSpinner = voicesSpinner;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false), giving a detached root with no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here whatever the caller asked; attaching happens just below. That step
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child makes bind throw even if the root was already added to parent on the line
    // above.
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a null result breaks out with id holding that view's
    // id. Lookups run in field order: with both change_point and voices_spinner absent, the
    // message names change_point. Each result is cast to its declared type, so a view of another
    // class under a listed id throws ClassCastException instead of the NullPointerException below.
    missingId: {
      id = R.id.change_point;
      TextView changePoint = ViewBindings.findChildViewById(rootView, id);
      if (changePoint == null) {
        break missingId;
      }

      id = R.id.languages_section;
      LinearLayout languagesSection = ViewBindings.findChildViewById(rootView, id);
      if (languagesSection == null) {
        break missingId;
      }

      id = R.id.languages_spinner;
      Spinner languagesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languagesSpinner == null) {
        break missingId;
      }

      // The R field name matches the layout id exactly, camelCase included. Renaming the id in the
      // layout without changing this line stops the code from compiling.
      id = R.id.menuAppVersion;
      LinearLayout menuAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (menuAppVersion == null) {
        break missingId;
      }

      id = R.id.menu_privacy_policy;
      LinearLayout menuPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (menuPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.pref_cards_color;
      LinearLayout prefCardsColor = ViewBindings.findChildViewById(rootView, id);
      if (prefCardsColor == null) {
        break missingId;
      }

      id = R.id.pref_font_size;
      LinearLayout prefFontSize = ViewBindings.findChildViewById(rootView, id);
      if (prefFontSize == null) {
        break missingId;
      }

      id = R.id.pref_font_size_seek;
      SeekBar prefFontSizeSeek = ViewBindings.findChildViewById(rootView, id);
      if (prefFontSizeSeek == null) {
        break missingId;
      }

      id = R.id.pref_font_size_seek_indicator;
      TextView prefFontSizeSeekIndicator = ViewBindings.findChildViewById(rootView, id);
      if (prefFontSizeSeekIndicator == null) {
        break missingId;
      }

      id = R.id.pref_os_tts;
      LinearLayout prefOsTts = ViewBindings.findChildViewById(rootView, id);
      if (prefOsTts == null) {
        break missingId;
      }

      id = R.id.pref_show_full_text_switch;
      SwitchCompat prefShowFullTextSwitch = ViewBindings.findChildViewById(rootView, id);
      if (prefShowFullTextSwitch == null) {
        break missingId;
      }

      id = R.id.pref_tts_keep_screen_switch;
      SwitchCompat prefTtsKeepScreenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsKeepScreenSwitch == null) {
        break missingId;
      }

      id = R.id.pref_tts_pitch;
      LinearLayout prefTtsPitch = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsPitch == null) {
        break missingId;
      }

      id = R.id.pref_tts_pitch_seek;
      SeekBar prefTtsPitchSeek = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsPitchSeek == null) {
        break missingId;
      }

      id = R.id.pref_tts_pitch_seek_indicator;
      TextView prefTtsPitchSeekIndicator = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsPitchSeekIndicator == null) {
        break missingId;
      }

      id = R.id.pref_tts_sentence_pause;
      LinearLayout prefTtsSentencePause = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsSentencePause == null) {
        break missingId;
      }

      id = R.id.pref_tts_sentence_pause_edit;
      EditText prefTtsSentencePauseEdit = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsSentencePauseEdit == null) {
        break missingId;
      }

      id = R.id.pref_tts_speed;
      LinearLayout prefTtsSpeed = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsSpeed == null) {
        break missingId;
      }

      id = R.id.pref_tts_speed_seek;
      SeekBar prefTtsSpeedSeek = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsSpeedSeek == null) {
        break missingId;
      }

      id = R.id.pref_tts_speed_seek_indicator;
      TextView prefTtsSpeedSeekIndicator = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsSpeedSeekIndicator == null) {
        break missingId;
      }

      id = R.id.pref_tts_test_play;
      LinearLayout prefTtsTestPlay = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsTestPlay == null) {
        break missingId;
      }

      id = R.id.pref_tts_test_play_button;
      Button prefTtsTestPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (prefTtsTestPlayButton == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text_view;
      TextView privacyPolicyTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTextView == null) {
        break missingId;
      }

      id = R.id.textViewAppVersion;
      TextView textViewAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewAppVersion == null) {
        break missingId;
      }

      id = R.id.tts_info_text_view;
      TextView ttsInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (ttsInfoTextView == null) {
        break missingId;
      }

      id = R.id.voices_section;
      LinearLayout voicesSection = ViewBindings.findChildViewById(rootView, id);
      if (voicesSection == null) {
        break missingId;
      }

      id = R.id.voices_spinner;
      Spinner voicesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (voicesSpinner == null) {
        break missingId;
      }

      // Only here is the root cast, unlike the other bindings, which cast it into a field partway
      // through the lookups. A root that is not a ScrollView throws ClassCastException only after
      // all 27 lookups succeed.
      return new SettingsFragmentBinding((ScrollView) rootView, changePoint, languagesSection,
          languagesSpinner, menuAppVersion, menuPrivacyPolicy, prefCardsColor, prefFontSize,
          prefFontSizeSeek, prefFontSizeSeekIndicator, prefOsTts, prefShowFullTextSwitch,
          prefTtsKeepScreenSwitch, prefTtsPitch, prefTtsPitchSeek, prefTtsPitchSeekIndicator,
          prefTtsSentencePause, prefTtsSentencePauseEdit, prefTtsSpeed, prefTtsSpeedSeek,
          prefTtsSpeedSeekIndicator, prefTtsTestPlay, prefTtsTestPlayButton, privacyPolicyTextView,
          textViewAppVersion, ttsInfoTextView, voicesSection, voicesSpinner);
    }
    // getResourceName turns the numeric id into a package:type/name string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
