/*
 * Binds the two-button dialog layout to typed references. `inflate` builds the tree from
 * `dialog_two_button_lannovik` and passes it to `bind`, which finds six child views by id, fails
 * on the first missing one, and builds the binding. The root is kept twice: as `rootView` for
 * `getRoot` and as `fieldRoot`.
 */
package lib.wordbit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import lib.wordbit.R;

/** Binds the two-button dialog (dialog_two_button_lannovik): title bar, texts and buttons. */
public final class DialogTwoButtonLannovikBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final LinearLayout fieldRoot;

  @NonNull
  public final LinearLayout fieldTitle;

  @NonNull
  public final TextView textDes;

  @NonNull
  public final TextView textExtra;

  @NonNull
  public final TextView textTitle;

  private DialogTwoButtonLannovikBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnDone, @NonNull LinearLayout fieldTitle, @NonNull TextView textDes,
      @NonNull TextView textExtra, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    // `fieldRoot` is the root view itself, not a child found by id, so it is set whenever the root
    // cast succeeds.
    this.fieldRoot = rootView;
    this.fieldTitle = fieldTitle;
    this.textDes = textDes;
    this.textExtra = textExtra;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTwoButtonLannovikBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // `attachToRoot` is false, so the parent only gives layout parameters. `attachToParent` true
    // then needs a non-null parent for the `addView` below.
    View root = inflater.inflate(R.layout.dialog_two_button_lannovik, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTwoButtonLannovikBinding bind(@NonNull View rootView) {
    // Order matters here. Indexes 0 and 1 are the cancel and done buttons, 2 is the title bar, and
    // 3 to 5 are the description, extra and title texts, matching the casts in the return.
    int[] ids = {R.id.btn_cancel, R.id.btn_done, R.id.field_title, R.id.text_des, R.id.text_extra,
        R.id.text_title};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = rootView.findViewById(ids[i]);
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
      }
    }
    return new DialogTwoButtonLannovikBinding((LinearLayout) rootView, (Button) views[0], (Button) views[1],
        (LinearLayout) views[2], (TextView) views[3], (TextView) views[4], (TextView) views[5]);
  }
}
