/*
 * Binds the review guide dialog layout. `inflate` builds the view tree from `dialog_review_guide`
 * and hands it to `bind`, which finds the close button and wraps it with the `LinearLayout` root.
 */
package lib.wordbit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import lib.wordbit.R;

/** Binds the review guide dialog (dialog_review_guide): its text and close button. */
public final class DialogReviewGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  private DialogReviewGuideBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose) {
    this.rootView = rootView;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReviewGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the parent only supplies layout parameters. Attaching
    // is done by hand below, and `attachToParent` true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_review_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReviewGuideBinding bind(@NonNull View rootView) {
    Button btnClose = rootView.findViewById(R.id.btn_close);
    // Without a `btn_close` view, binding throws and names the missing id rather than returning a
    // half-built binding.
    if (btnClose == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.btn_close));
    }
    return new DialogReviewGuideBinding((LinearLayout) rootView, btnClose);
  }
}
