/*
 * Wraps the study-mode settings row around its root view for `getRoot`. `bind` finds no children
 * by id and only casts, so a root that is not a `LinearLayout` throws `ClassCastException`.
 */
package lib.wordbit.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** Binds the study-mode row of the settings screen 2 (layout_setting_study_mode). */
public final class LayoutSettingStudyModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutSettingStudyModeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingStudyModeBinding bind(@NonNull View rootView) {
    return new LayoutSettingStudyModeBinding((LinearLayout) rootView);
  }
}
