/*
 * Binds the ordering-talk quiz layout's root and six child views to typed, non-null fields.
 * inflate builds the tree from the layout resource, optionally adds it to a parent, and passes it
 * to bind; bind can also be called on a tree that already exists. Lookups run in a fixed order and
 * the first absent id ends the search with an exception naming it, so no instance is built with a
 * view missing.
 */
package lib.wordbit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import lib.wordbit.R;

public final class LayoutQuizTypeOrderingTalkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonDeleteOrderingTalk;

  @NonNull
  public final ImageButton buttonHintOrderingTalk;

  @NonNull
  public final LinearLayout layoutExampleRowsOrderingTalk;

  @NonNull
  public final ScrollView scrollExampleRowsOrderingTalk;

  @NonNull
  public final TextView textQuestionOrderingTalk;

  @NonNull
  public final TextView textUserAnswerOrderingTalk;

  /**
   * Private; bind calls it only after all six lookups succeed, which keeps the NonNull fields
   * non-null.
   */
  private LayoutQuizTypeOrderingTalkBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonDeleteOrderingTalk, @NonNull ImageButton buttonHintOrderingTalk,
      @NonNull LinearLayout layoutExampleRowsOrderingTalk,
      @NonNull ScrollView scrollExampleRowsOrderingTalk,
      @NonNull TextView textQuestionOrderingTalk, @NonNull TextView textUserAnswerOrderingTalk) {
    this.rootView = rootView;
    this.buttonDeleteOrderingTalk = buttonDeleteOrderingTalk;
    this.buttonHintOrderingTalk = buttonHintOrderingTalk;
    this.layoutExampleRowsOrderingTalk = layoutExampleRowsOrderingTalk;
    this.scrollExampleRowsOrderingTalk = scrollExampleRowsOrderingTalk;
    this.textQuestionOrderingTalk = textQuestionOrderingTalk;
    this.textUserAnswerOrderingTalk = textUserAnswerOrderingTalk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, no layout parameters are derived for the root from its XML; the caller
   * supplies them when adding it.
   */
  @NonNull
  public static LayoutQuizTypeOrderingTalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutQuizTypeOrderingTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached: parent only guides the layout parameters, the addView below does
    // the attaching, and so the returned root is the layout itself. parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_quiz_type_ordering_talk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQuizTypeOrderingTalkBinding bind(@NonNull View rootView) {
    // The id of the first view that is not found is reported in the exception below.
    int id;
    // Each failed lookup breaks out of this block with id still set to the failing id; e.g. a
    // missing scroll_example_rows_ordering_talk leaves id at that value, and the two text views
    // are never searched.
    missingId: {
      id = R.id.button_delete_ordering_talk;
      ImageButton buttonDeleteOrderingTalk = rootView.findViewById(id);
      if (buttonDeleteOrderingTalk == null) {
        break missingId;
      }

      id = R.id.button_hint_ordering_talk;
      ImageButton buttonHintOrderingTalk = rootView.findViewById(id);
      if (buttonHintOrderingTalk == null) {
        break missingId;
      }

      id = R.id.layout_example_rows_ordering_talk;
      LinearLayout layoutExampleRowsOrderingTalk = rootView.findViewById(id);
      if (layoutExampleRowsOrderingTalk == null) {
        break missingId;
      }

      id = R.id.scroll_example_rows_ordering_talk;
      ScrollView scrollExampleRowsOrderingTalk = rootView.findViewById(id);
      if (scrollExampleRowsOrderingTalk == null) {
        break missingId;
      }

      id = R.id.text_question_ordering_talk;
      TextView textQuestionOrderingTalk = rootView.findViewById(id);
      if (textQuestionOrderingTalk == null) {
        break missingId;
      }

      id = R.id.text_user_answer_ordering_talk;
      TextView textUserAnswerOrderingTalk = rootView.findViewById(id);
      if (textUserAnswerOrderingTalk == null) {
        break missingId;
      }

      // Reached only once every lookup is non-null; the cast fails with ClassCastException if the
      // root is not a LinearLayout.
      return new LayoutQuizTypeOrderingTalkBinding((LinearLayout) rootView, buttonDeleteOrderingTalk,
          buttonHintOrderingTalk, layoutExampleRowsOrderingTalk, scrollExampleRowsOrderingTalk,
          textQuestionOrderingTalk, textUserAnswerOrderingTalk);
    }
    // The numeric id is turned into its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
