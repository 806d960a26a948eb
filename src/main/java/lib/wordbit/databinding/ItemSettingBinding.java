/*
 * Binds one settings row layout. `inflate` builds the tree from `item_setting` and passes it to
 * `bind`, which looks up the toggle, icon, summary, title and underline by id and wraps them with
 * the `LinearLayout` root. A missing child fails the binding with the name of its id.
 */
package lib.wordbit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import lib.wordbit.R;

/** Binds one row of the settings screen 2 (item_setting): icon, title, summary, toggle. */
public final class ItemSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkItemSettingToggle;

  @NonNull
  public final ImageView imageItemSettingIcon;

  @NonNull
  public final TextView textItemSettingSummary;

  @NonNull
  public final TextView textItemSettingTitle;

  @NonNull
  public final View underline;

  private ItemSettingBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkItemSettingToggle,
      @NonNull ImageView imageItemSettingIcon, @NonNull TextView textItemSettingSummary,
      @NonNull TextView textItemSettingTitle, @NonNull View underline) {
    this.rootView = rootView;
    this.checkItemSettingToggle = checkItemSettingToggle;
    this.imageItemSettingIcon = imageItemSettingIcon;
    this.textItemSettingSummary = textItemSettingSummary;
    this.textItemSettingTitle = textItemSettingTitle;
    this.underline = underline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. The row is added to it below
    // only if `attachToParent` is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingBinding bind(@NonNull View rootView) {
    // The casts in the return follow this order: `CheckBox`, `ImageView`, two `TextView`s with the
    // summary before the title, then the underline kept as a plain `View`.
    int[] ids = {R.id.check_item_setting_toggle, R.id.image_item_setting_icon, R.id.text_item_setting_summary,
        R.id.text_item_setting_title, R.id.underline};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = rootView.findViewById(ids[i]);
      if (views[i] == null) {
        // `getResourceName` turns the numeric id into its resource name for the message, so a row
        // layout lacking the underline reports that id by name.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
      }
    }
    return new ItemSettingBinding((LinearLayout) rootView, (CheckBox) views[0], (ImageView) views[1],
        (TextView) views[2], (TextView) views[3], views[4]);
  }
}
