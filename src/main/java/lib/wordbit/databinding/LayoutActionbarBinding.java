/*
 * Binds the action bar layout's root and its seventeen child views to typed, non-null fields so
 * callers reach them without repeated lookups. Both inflate overloads build the view tree from the
 * layout resource and hand it to bind, which is also the entry point for a tree that already
 * exists. bind looks up each id in a fixed order and stops at the first one that is absent,
 * throwing with that id's resource name, so a binding is only ever built with every view present.
 * Instances hold no other state and their fields never change after construction.
 */
package lib.wordbit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import lib.wordbit.R;

/**
 * The fields refer to views of the one tree passed to bind; binding a second tree yields a
 * separate instance rather than updating this one.
 */
public final class LayoutActionbarBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; the root must be a LinearLayout, since bind casts the
   * passed view to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonCategory;

  @NonNull
  public final ImageButton buttonChangeMode;

  @NonNull
  public final Button buttonRepeat;

  @NonNull
  public final ImageButton buttonSearch;

  @NonNull
  public final ImageButton buttonSetting;

  @NonNull
  public final ImageButton buttonWordlist;

  @NonNull
  public final ImageButton buttonWronglist;

  @NonNull
  public final ImageView iconCategoryMore;

  @NonNull
  public final LinearLayout layoutClock;

  @NonNull
  public final LinearLayout layoutDateTime;

  @NonNull
  public final LinearLayout layoutFunctions;

  @NonNull
  public final LinearLayout simpleActionbarBottom;

  @NonNull
  public final TextView textAmpm;

  @NonNull
  public final TextView textCategory;

  @NonNull
  public final TextView textCategoryCount;

  @NonNull
  public final TextView textClock;

  @NonNull
  public final TextView textDate;

  /**
   * Private, so bind is the only way to build an instance, and bind calls this only after each of
   * the seventeen lookups returned a non-null view, which is what makes the NonNull annotations on
   * the fields hold.
   */
  private LayoutActionbarBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonCategory, @NonNull ImageButton buttonChangeMode,
      @NonNull Button buttonRepeat, @NonNull ImageButton buttonSearch,
      @NonNull ImageButton buttonSetting, @NonNull ImageButton buttonWordlist,
      @NonNull ImageButton buttonWronglist, @NonNull ImageView iconCategoryMore,
      @NonNull LinearLayout layoutClock, @NonNull LinearLayout layoutDateTime,
      @NonNull LinearLayout layoutFunctions, @NonNull LinearLayout simpleActionbarBottom,
      @NonNull TextView textAmpm, @NonNull TextView textCategory, @NonNull TextView textCategoryCount,
      @NonNull TextView textClock, @NonNull TextView textDate) {
    this.rootView = rootView;
    this.buttonCategory = buttonCategory;
    this.buttonChangeMode = buttonChangeMode;
    this.buttonRepeat = buttonRepeat;
    this.buttonSearch = buttonSearch;
    this.buttonSetting = buttonSetting;
    this.buttonWordlist = buttonWordlist;
    this.buttonWronglist = buttonWronglist;
    this.iconCategoryMore = iconCategoryMore;
    this.layoutClock = layoutClock;
    this.layoutDateTime = layoutDateTime;
    this.layoutFunctions = layoutFunctions;
    this.simpleActionbarBottom = simpleActionbarBottom;
    this.textAmpm = textAmpm;
    this.textCategory = textCategory;
    this.textCategoryCount = textCategoryCount;
    this.textClock = textClock;
    this.textDate = textDate;
  }

  /**
   * Satisfies the ViewBinding contract by returning the same root that was passed to bind, e.g.
   * the view a caller gives to setContentView or adds to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; without a parent the inflater has no container to
   * build layout parameters for the root from its XML, so whoever later adds the root must supply
   * them.
   */
  @NonNull
  public static LayoutActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachment is requested: passing parent still
    // lets the inflater create layout parameters suited to it, the addView below does the
    // attaching, and so the returned root is always the inflated layout itself rather than the
    // parent.
    View root = inflater.inflate(R.layout.layout_actionbar, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so the lookups search the same tree whether or not it was
    // attached.
    return bind(root);
  }

  @NonNull
  public static LayoutActionbarBinding bind(@NonNull View rootView) {
    // The id of the first view that is not found is reported in the exception below.
    int id;
    // The labelled block works as a forward jump: each failed lookup breaks out with id still
    // holding the id that failed, skipping the constructor call and landing on the throw. For
    // example, if button_category is found but button_change_mode is not, id equals
    // R.id.button_change_mode when the block ends, and the later ids are never looked up.
    missingId: {
      id = R.id.button_category;
      // findViewById searches the root and all its descendants, so a view nested at any depth of
      // the layout is found.
      RelativeLayout buttonCategory = rootView.findViewById(id);
      if (buttonCategory == null) {
        break missingId;
      }

      id = R.id.button_change_mode;
      ImageButton buttonChangeMode = rootView.findViewById(id);
      if (buttonChangeMode == null) {
        break missingId;
      }

      id = R.id.button_repeat;
      Button buttonRepeat = rootView.findViewById(id);
      if (buttonRepeat == null) {
        break missingId;
      }

      id = R.id.button_search;
      ImageButton buttonSearch = rootView.findViewById(id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.button_setting;
      ImageButton buttonSetting = rootView.findViewById(id);
      if (buttonSetting == null) {
        break missingId;
      }

      id = R.id.button_wordlist;
      ImageButton buttonWordlist = rootView.findViewById(id);
      if (buttonWordlist == null) {
        break missingId;
      }

      id = R.id.button_wronglist;
      ImageButton buttonWronglist = rootView.findViewById(id);
      if (buttonWronglist == null) {
        break missingId;
      }

      id = R.id.icon_category_more;
      ImageView iconCategoryMore = rootView.findViewById(id);
      if (iconCategoryMore == null) {
        break missingId;
      }

      id = R.id.layout_clock;
      LinearLayout layoutClock = rootView.findViewById(id);
      if (layoutClock == null) {
        break missingId;
      }

      id = R.id.layout_date_time;
      LinearLayout layoutDateTime = rootView.findViewById(id);
      if (layoutDateTime == null) {
        break missingId;
      }

      id = R.id.layout_functions;
      LinearLayout layoutFunctions = rootView.findViewById(id);
      if (layoutFunctions == null) {
        break missingId;
      }

      id = R.id.simple_actionbar_bottom;
      LinearLayout simpleActionbarBottom = rootView.findViewById(id);
      if (simpleActionbarBottom == null) {
        break missingId;
      }

      id = R.id.text_ampm;
      TextView textAmpm = rootView.findViewById(id);
      if (textAmpm == null) {
        break missingId;
      }

      id = R.id.text_category;
      TextView textCategory = rootView.findViewById(id);
      if (textCategory == null) {
        break missingId;
      }

      id = R.id.text_category_count;
      TextView textCategoryCount = rootView.findViewById(id);
      if (textCategoryCount == null) {
        break missingId;
      }

      id = R.id.text_clock;
      TextView textClock = rootView.findViewById(id);
      if (textClock == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = rootView.findViewById(id);
      if (textDate == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast throws ClassCastException if
      // the root is not a LinearLayout, even though every child was found.
      return new LayoutActionbarBinding((LinearLayout) rootView, buttonCategory, buttonChangeMode,
          buttonRepeat, buttonSearch, buttonSetting, buttonWordlist, buttonWronglist,
          iconCategoryMore, layoutClock, layoutDateTime, layoutFunctions, simpleActionbarBottom,
          textAmpm, textCategory, textCategoryCount, textClock, textDate);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form, so the
    // message names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
