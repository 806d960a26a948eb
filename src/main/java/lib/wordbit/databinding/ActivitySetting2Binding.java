/*
 * Turns the activity_setting2 layout into one object with a typed field for each named child, so
 * callers reach the header texts, the close button, the scroll view and every setting row directly
 * instead of searching by id. The inflate methods build the view tree and always finish in bind.
 * bind looks up each required child in a fixed order, wraps the included setting rows in their own
 * binding classes, and passes everything to the private constructor. It stops at the first id it
 * cannot find and throws with that id's resource name, so an instance exists only when every field
 * has been filled.
 */
package lib.wordbit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import lib.wordbit.R;

/**
 * Immutable holder: every field is final and assigned once in the constructor, and instances come
 * only from bind, either directly or through inflate.
 */
public final class ActivitySetting2Binding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same LinearLayout object as bg, because
   * bind passes the root view in both places.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by id: bind casts the root view itself, so bg is the layout's top-level
   * LinearLayout and is identical to getRoot().
   */
  @NonNull
  public final LinearLayout bg;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final TextView headerAppInfo;

  @NonNull
  public final TextView headerGeneral;

  @NonNull
  public final TextView headerOthers;

  @NonNull
  public final TextView headerPronunciation;

  @NonNull
  public final TextView headerSelectMode;

  @NonNull
  public final TextView headerSupport;

  /**
   * Each included row is held as an ItemSettingBinding rather than a bare View, so its inner views
   * are reached through that nested binding, for example itemAppInfo followed by the row's own
   * fields.
   */
  @NonNull
  public final ItemSettingBinding itemAppInfo;

  @NonNull
  public final ItemSettingBinding itemAutoTts;

  @NonNull
  public final ItemSettingBinding itemButtonSwap;

  @NonNull
  public final ItemSettingBinding itemChoiceVoice;

  @NonNull
  public final ItemSettingBinding itemDeleteHistory;

  @NonNull
  public final ItemSettingBinding itemFavorite;

  @NonNull
  public final ItemSettingBinding itemFeedback;

  @NonNull
  public final ItemSettingBinding itemFontPhrase;

  @NonNull
  public final ItemSettingBinding itemFontVocb;

  @NonNull
  public final ItemSettingBinding itemFurigana;

  @NonNull
  public final ItemSettingBinding itemGoPlaystore;

  @NonNull
  public final ItemSettingBinding itemGoogleBackup;

  @NonNull
  public final ItemSettingBinding itemGoogleSync;

  @NonNull
  public final ItemSettingBinding itemAiHistory;

  @NonNull
  public final ItemSettingBinding itemInstallTts;

  @NonNull
  public final ItemSettingBinding itemOffApp;

  @NonNull
  public final ItemSettingBinding itemOffForAlarm;

  @NonNull
  public final ItemSettingBinding itemOkButtonNext;

  @NonNull
  public final ItemSettingBinding itemOtherLanguages;

  @NonNull
  public final ItemSettingBinding itemPincodeSetting;

  /**
   * Unlike its neighbours, this row is bound with LayoutSettingStudyModeBinding, so its children
   * differ from those of the plain setting rows.
   */
  @NonNull
  public final LayoutSettingStudyModeBinding itemSelectMode;

  @NonNull
  public final ItemSettingBinding itemShare;

  @NonNull
  public final ItemSettingBinding itemShortcut;

  @NonNull
  public final ItemSettingBinding itemSortWords;

  @NonNull
  public final ItemSettingBinding itemStressMarkNSyllable;

  @NonNull
  public final ItemSettingBinding itemTheme;

  @NonNull
  public final ItemSettingBinding itemTtsSetting;

  /**
   * The two speech-engine choices use ItemSettingRadioBinding rather than ItemSettingBinding; code
   * that reads them must use the radio binding's fields.
   */
  @NonNull
  public final ItemSettingRadioBinding itemTtsSystem;

  @NonNull
  public final ItemSettingRadioBinding itemTtsWeb;

  @NonNull
  public final ItemSettingBinding itemTutorial;

  @NonNull
  public final ItemSettingBinding itemUseMarks;

  @NonNull
  public final ItemSettingBinding itemWordSign;

  @NonNull
  public final ItemSettingBinding itemWrongAnswers;

  /**
   * Found by id like the headers, but it is a child of the root, not the root itself.
   */
  @NonNull
  public final ScrollView scroll;

  /**
   * Only bind calls this constructor. Arguments are matched by position, and many neighbouring
   * parameters share a type, so swapping two of them in the call would still compile but would
   * assign the wrong row to a field.
   */
  private ActivitySetting2Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout bg,
      @NonNull Button buttonClose, @NonNull TextView headerAppInfo,
      @NonNull TextView headerGeneral, @NonNull TextView headerOthers,
      @NonNull TextView headerPronunciation, @NonNull TextView headerSelectMode,
      @NonNull TextView headerSupport, @NonNull ItemSettingBinding itemAppInfo,
      @NonNull ItemSettingBinding itemAutoTts, @NonNull ItemSettingBinding itemButtonSwap,
      @NonNull ItemSettingBinding itemChoiceVoice, @NonNull ItemSettingBinding itemDeleteHistory,
      @NonNull ItemSettingBinding itemFavorite, @NonNull ItemSettingBinding itemFeedback,
      @NonNull ItemSettingBinding itemFontPhrase, @NonNull ItemSettingBinding itemFontVocb,
      @NonNull ItemSettingBinding itemFurigana, @NonNull ItemSettingBinding itemGoPlaystore,
      @NonNull ItemSettingBinding itemGoogleBackup, @NonNull ItemSettingBinding itemGoogleSync,
      @NonNull ItemSettingBinding itemAiHistory, @NonNull ItemSettingBinding itemInstallTts,
      @NonNull ItemSettingBinding itemOffApp, @NonNull ItemSettingBinding itemOffForAlarm,
      @NonNull ItemSettingBinding itemOkButtonNext, @NonNull ItemSettingBinding itemOtherLanguages,
      @NonNull ItemSettingBinding itemPincodeSetting,
      @NonNull LayoutSettingStudyModeBinding itemSelectMode, @NonNull ItemSettingBinding itemShare,
      @NonNull ItemSettingBinding itemShortcut, @NonNull ItemSettingBinding itemSortWords,
      @NonNull ItemSettingBinding itemStressMarkNSyllable, @NonNull ItemSettingBinding itemTheme,
      @NonNull ItemSettingBinding itemTtsSetting, @NonNull ItemSettingRadioBinding itemTtsSystem,
      @NonNull ItemSettingRadioBinding itemTtsWeb, @NonNull ItemSettingBinding itemTutorial,
      @NonNull ItemSettingBinding itemUseMarks, @NonNull ItemSettingBinding itemWordSign,
      @NonNull ItemSettingBinding itemWrongAnswers, @NonNull ScrollView scroll) {
    // Plain assignments with no checks; bind has already ensured that each argument is non-null
    // before calling.
    this.rootView = rootView;
    this.bg = bg;
    this.buttonClose = buttonClose;
    this.headerAppInfo = headerAppInfo;
    this.headerGeneral = headerGeneral;
    this.headerOthers = headerOthers;
    this.headerPronunciation = headerPronunciation;
    this.headerSelectMode = headerSelectMode;
    this.headerSupport = headerSupport;
    this.itemAppInfo = itemAppInfo;
    this.itemAutoTts = itemAutoTts;
    this.itemButtonSwap = itemButtonSwap;
    this.itemChoiceVoice = itemChoiceVoice;
    this.itemDeleteHistory = itemDeleteHistory;
    this.itemFavorite = itemFavorite;
    this.itemFeedback = itemFeedback;
    this.itemFontPhrase = itemFontPhrase;
    this.itemFontVocb = itemFontVocb;
    this.itemFurigana = itemFurigana;
    this.itemGoPlaystore = itemGoPlaystore;
    this.itemGoogleBackup = itemGoogleBackup;
    this.itemGoogleSync = itemGoogleSync;
    this.itemAiHistory = itemAiHistory;
    this.itemInstallTts = itemInstallTts;
    this.itemOffApp = itemOffApp;
    this.itemOffForAlarm = itemOffForAlarm;
    this.itemOkButtonNext = itemOkButtonNext;
    this.itemOtherLanguages = itemOtherLanguages;
    this.itemPincodeSetting = itemPincodeSetting;
    this.itemSelectMode = itemSelectMode;
    this.itemShare = itemShare;
    this.itemShortcut = itemShortcut;
    this.itemSortWords = itemSortWords;
    this.itemStressMarkNSyllable = itemStressMarkNSyllable;
    this.itemTheme = itemTheme;
    this.itemTtsSetting = itemTtsSetting;
    this.itemTtsSystem = itemTtsSystem;
    this.itemTtsWeb = itemTtsWeb;
    this.itemTutorial = itemTutorial;
    this.itemUseMarks = itemUseMarks;
    this.itemWordSign = itemWordSign;
    this.itemWrongAnswers = itemWrongAnswers;
    this.scroll = scroll;
  }

  /**
   * Returns the same object that was passed to bind, which is the root of the inflated
   * activity_setting2 tree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, which suits an activity that hands the root to
   * setContentView itself.
   */
  @NonNull
  public static ActivitySetting2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because the added root is placed into
   * parent directly.
   */
  @NonNull
  public static ActivitySetting2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. With attachment it would return the parent
    // instead of the layout's root, and bind needs the root LinearLayout.
    View root = inflater.inflate(R.layout.activity_setting2, parent, false);
    // Attaching by hand after inflation gives the same tree as inflating with attachment, while
    // keeping the root reference for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflate path ends here, so a layout missing a required id fails at inflation time
    // rather than on a later field access.
    return bind(root);
  }

  /**
   * Expects rootView to be the top of an activity_setting2 tree; each child is found with
   * findViewById below that root.
   */
  @NonNull
  public static ActivitySetting2Binding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the exception can name it.
    int id;
    // The labelled block acts as a single exit for every failed lookup: a break skips the
    // constructor and falls through to the exception, with id still holding the failed lookup.
    missingId: {
      // The root must be a LinearLayout. Any other type fails here with a ClassCastException,
      // before any lookup, and not with the missing-view message.
      LinearLayout bg = (LinearLayout) rootView;

      // id is assigned before each lookup, not after, so when a break happens it names the view
      // that was just not found.
      id = R.id.button_close;
      // Each cast assumes the view with this id has the declared type. A view of another type with
      // this id ends in a ClassCastException, not the missing-view exception.
      Button buttonClose = (Button) rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      // Lookups run in this fixed order, and only the first missing id is reported. If both
      // header_app_info and scroll were absent, the message would name header_app_info, and fixing
      // it would then reveal scroll.
      id = R.id.header_app_info;
      TextView headerAppInfo = (TextView) rootView.findViewById(id);
      if (headerAppInfo == null) {
        break missingId;
      }

      id = R.id.header_general;
      TextView headerGeneral = (TextView) rootView.findViewById(id);
      if (headerGeneral == null) {
        break missingId;
      }

      id = R.id.header_others;
      TextView headerOthers = (TextView) rootView.findViewById(id);
      if (headerOthers == null) {
        break missingId;
      }

      id = R.id.header_pronunciation;
      TextView headerPronunciation = (TextView) rootView.findViewById(id);
      if (headerPronunciation == null) {
        break missingId;
      }

      id = R.id.header_select_mode;
      TextView headerSelectMode = (TextView) rootView.findViewById(id);
      if (headerSelectMode == null) {
        break missingId;
      }

      id = R.id.header_support;
      TextView headerSupport = (TextView) rootView.findViewById(id);
      if (headerSupport == null) {
        break missingId;
      }

      // From here on, rows are found as plain Views and handed to the nested binding's bind. That
      // call performs its own child lookups, which can fail with its own exception for an id
      // inside the row rather than this layout's id.
      id = R.id.item_app_info;
      View itemAppInfo = rootView.findViewById(id);
      if (itemAppInfo == null) {
        break missingId;
      }
      // The nested binding is created right after the null check, so a missing inner view of this
      // row surfaces before any later row is examined.
      ItemSettingBinding itemAppInfoBinding = ItemSettingBinding.bind(itemAppInfo);

      id = R.id.item_auto_tts;
      View itemAutoTts = rootView.findViewById(id);
      if (itemAutoTts == null) {
        break missingId;
      }
      ItemSettingBinding itemAutoTtsBinding = ItemSettingBinding.bind(itemAutoTts);

      id = R.id.item_button_swap;
      View itemButtonSwap = rootView.findViewById(id);
      if (itemButtonSwap == null) {
        break missingId;
      }
      ItemSettingBinding itemButtonSwapBinding = ItemSettingBinding.bind(itemButtonSwap);

      id = R.id.item_choice_voice;
      View itemChoiceVoice = rootView.findViewById(id);
      if (itemChoiceVoice == null) {
        break missingId;
      }
      ItemSettingBinding itemChoiceVoiceBinding = ItemSettingBinding.bind(itemChoiceVoice);

      id = R.id.item_delete_history;
      View itemDeleteHistory = rootView.findViewById(id);
      if (itemDeleteHistory == null) {
        break missingId;
      }
      ItemSettingBinding itemDeleteHistoryBinding = ItemSettingBinding.bind(itemDeleteHistory);

      id = R.id.item_favorite;
      View itemFavorite = rootView.findViewById(id);
      if (itemFavorite == null) {
        break missingId;
      }
      ItemSettingBinding itemFavoriteBinding = ItemSettingBinding.bind(itemFavorite);

      id = R.id.item_feedback;
      View itemFeedback = rootView.findViewById(id);
      if (itemFeedback == null) {
        break missingId;
      }
      ItemSettingBinding itemFeedbackBinding = ItemSettingBinding.bind(itemFeedback);

      id = R.id.item_font_phrase;
      View itemFontPhrase = rootView.findViewById(id);
      if (itemFontPhrase == null) {
        break missingId;
      }
      ItemSettingBinding itemFontPhraseBinding = ItemSettingBinding.bind(itemFontPhrase);

      id = R.id.item_font_vocb;
      View itemFontVocb = rootView.findViewById(id);
      if (itemFontVocb == null) {
        break missingId;
      }
      ItemSettingBinding itemFontVocbBinding = ItemSettingBinding.bind(itemFontVocb);

      id = R.id.item_furigana;
      View itemFurigana = rootView.findViewById(id);
      if (itemFurigana == null) {
        break missingId;
      }
      ItemSettingBinding itemFuriganaBinding = ItemSettingBinding.bind(itemFurigana);

      id = R.id.item_go_playstore;
      View itemGoPlaystore = rootView.findViewById(id);
      if (itemGoPlaystore == null) {
        break missingId;
      }
      ItemSettingBinding itemGoPlaystoreBinding = ItemSettingBinding.bind(itemGoPlaystore);

      id = R.id.item_google_backup;
      View itemGoogleBackup = rootView.findViewById(id);
      if (itemGoogleBackup == null) {
        break missingId;
      }
      ItemSettingBinding itemGoogleBackupBinding = ItemSettingBinding.bind(itemGoogleBackup);

      id = R.id.item_google_sync;
      View itemGoogleSync = rootView.findViewById(id);
      if (itemGoogleSync == null) {
        break missingId;
      }
      ItemSettingBinding itemGoogleSyncBinding = ItemSettingBinding.bind(itemGoogleSync);

      // This row sits in the lookup order after item_google_sync, and its argument comes at the
      // same relative position in the constructor call; the two orders must stay aligned when rows
      // are added or moved.
      id = R.id.item_ai_history;
      View itemAiHistory = rootView.findViewById(id);
      if (itemAiHistory == null) {
        break missingId;
      }
      ItemSettingBinding itemAiHistoryBinding = ItemSettingBinding.bind(itemAiHistory);

      id = R.id.item_install_tts;
      View itemInstallTts = rootView.findViewById(id);
      if (itemInstallTts == null) {
        break missingId;
      }
      ItemSettingBinding itemInstallTtsBinding = ItemSettingBinding.bind(itemInstallTts);

      id = R.id.item_off_app;
      View itemOffApp = rootView.findViewById(id);
      if (itemOffApp == null) {
        break missingId;
      }
      ItemSettingBinding itemOffAppBinding = ItemSettingBinding.bind(itemOffApp);

      id = R.id.item_off_for_alarm;
      View itemOffForAlarm = rootView.findViewById(id);
      if (itemOffForAlarm == null) {
        break missingId;
      }
      ItemSettingBinding itemOffForAlarmBinding = ItemSettingBinding.bind(itemOffForAlarm);

      id = R.id.item_ok_button_next;
      View itemOkButtonNext = rootView.findViewById(id);
      if (itemOkButtonNext == null) {
        break missingId;
      }
      ItemSettingBinding itemOkButtonNextBinding = ItemSettingBinding.bind(itemOkButtonNext);

      id = R.id.item_other_languages;
      View itemOtherLanguages = rootView.findViewById(id);
      if (itemOtherLanguages == null) {
        break missingId;
      }
      ItemSettingBinding itemOtherLanguagesBinding = ItemSettingBinding.bind(itemOtherLanguages);

      id = R.id.item_pincode_setting;
      View itemPincodeSetting = rootView.findViewById(id);
      if (itemPincodeSetting == null) {
        break missingId;
      }
      ItemSettingBinding itemPincodeSettingBinding = ItemSettingBinding.bind(itemPincodeSetting);

      // Same null check as the other rows, but this row is wrapped with
      // LayoutSettingStudyModeBinding.bind, so the included layout must contain that binding's
      // required views.
      id = R.id.item_select_mode;
      View itemSelectMode = rootView.findViewById(id);
      if (itemSelectMode == null) {
        break missingId;
      }
      LayoutSettingStudyModeBinding itemSelectModeBinding = LayoutSettingStudyModeBinding.bind(itemSelectMode);

      id = R.id.item_share;
      View itemShare = rootView.findViewById(id);
      if (itemShare == null) {
        break missingId;
      }
      ItemSettingBinding itemShareBinding = ItemSettingBinding.bind(itemShare);

      id = R.id.item_shortcut;
      View itemShortcut = rootView.findViewById(id);
      if (itemShortcut == null) {
        break missingId;
      }
      ItemSettingBinding itemShortcutBinding = ItemSettingBinding.bind(itemShortcut);

      id = R.id.item_sort_words;
      View itemSortWords = rootView.findViewById(id);
      if (itemSortWords == null) {
        break missingId;
      }
      ItemSettingBinding itemSortWordsBinding = ItemSettingBinding.bind(itemSortWords);

      id = R.id.item_stress_mark_n_syllable;
      View itemStressMarkNSyllable = rootView.findViewById(id);
      if (itemStressMarkNSyllable == null) {
        break missingId;
      }
      ItemSettingBinding itemStressMarkNSyllableBinding = ItemSettingBinding.bind(itemStressMarkNSyllable);

      id = R.id.item_theme;
      View itemTheme = rootView.findViewById(id);
      if (itemTheme == null) {
        break missingId;
      }
      ItemSettingBinding itemThemeBinding = ItemSettingBinding.bind(itemTheme);

      id = R.id.item_tts_setting;
      View itemTtsSetting = rootView.findViewById(id);
      if (itemTtsSetting == null) {
        break missingId;
      }
      ItemSettingBinding itemTtsSettingBinding = ItemSettingBinding.bind(itemTtsSetting);

      // Both radio rows go through ItemSettingRadioBinding.bind; giving either id to a plain
      // item_setting include would fail inside that nested bind.
      id = R.id.item_tts_system;
      View itemTtsSystem = rootView.findViewById(id);
      if (itemTtsSystem == null) {
        break missingId;
      }
      ItemSettingRadioBinding itemTtsSystemBinding = ItemSettingRadioBinding.bind(itemTtsSystem);

      id = R.id.item_tts_web;
      View itemTtsWeb = rootView.findViewById(id);
      if (itemTtsWeb == null) {
        break missingId;
      }
      ItemSettingRadioBinding itemTtsWebBinding = ItemSettingRadioBinding.bind(itemTtsWeb);

      id = R.id.item_tutorial;
      View itemTutorial = rootView.findViewById(id);
      if (itemTutorial == null) {
        break missingId;
      }
      ItemSettingBinding itemTutorialBinding = ItemSettingBinding.bind(itemTutorial);

      id = R.id.item_use_marks;
      View itemUseMarks = rootView.findViewById(id);
      if (itemUseMarks == null) {
        break missingId;
      }
      ItemSettingBinding itemUseMarksBinding = ItemSettingBinding.bind(itemUseMarks);

      id = R.id.item_word_sign;
      View itemWordSign = rootView.findViewById(id);
      if (itemWordSign == null) {
        break missingId;
      }
      ItemSettingBinding itemWordSignBinding = ItemSettingBinding.bind(itemWordSign);

      id = R.id.item_wrong_answers;
      View itemWrongAnswers = rootView.findViewById(id);
      if (itemWrongAnswers == null) {
        break missingId;
      }
      ItemSettingBinding itemWrongAnswersBinding = ItemSettingBinding.bind(itemWrongAnswers);

      // The last required lookup. Reaching the return below means all forty-two looked-up views
      // were found, and for the included rows, that their nested bindings were built.
      id = R.id.scroll;
      ScrollView scroll = (ScrollView) rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      // rootView is cast again for the rootView parameter. It is the same object as bg, so both
      // fields refer to one LinearLayout.
      return new ActivitySetting2Binding((LinearLayout) rootView, bg, buttonClose, headerAppInfo,
          headerGeneral, headerOthers, headerPronunciation, headerSelectMode, headerSupport,
          itemAppInfoBinding, itemAutoTtsBinding, itemButtonSwapBinding, itemChoiceVoiceBinding,
          itemDeleteHistoryBinding, itemFavoriteBinding, itemFeedbackBinding,
          itemFontPhraseBinding, itemFontVocbBinding, itemFuriganaBinding, itemGoPlaystoreBinding,
          itemGoogleBackupBinding, itemGoogleSyncBinding, itemAiHistoryBinding, itemInstallTtsBinding, itemOffAppBinding, itemOffForAlarmBinding,
          itemOkButtonNextBinding, itemOtherLanguagesBinding, itemPincodeSettingBinding,
          itemSelectModeBinding, itemShareBinding, itemShortcutBinding, itemSortWordsBinding,
          itemStressMarkNSyllableBinding, itemThemeBinding, itemTtsSettingBinding,
          itemTtsSystemBinding, itemTtsWebBinding, itemTutorialBinding, itemUseMarksBinding,
          itemWordSignBinding, itemWrongAnswersBinding, scroll);
    }
    // Reached only through a break. id is always one of the R.id constants set just before that
    // break, so getResourceName can turn it into the package-qualified resource name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resource name of the first missing view, so
    // the missing id in the layout can be found from the message alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
