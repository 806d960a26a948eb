/*
 * Wraps a radio settings row around its root, which must be a `LinearLayout`. `bind` looks up no
 * child views, so its only failure is a `ClassCastException` when the root is of another type.
 */
package lib.wordbit.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** Binds a radio row of the pronunciation section of the settings screen 2 (item_setting_radio). */
public final class ItemSettingRadioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemSettingRadioBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingRadioBinding bind(@NonNull View rootView) {
    return new ItemSettingRadioBinding((LinearLayout) rootView);
  }
}
