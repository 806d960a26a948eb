/*
 * Binds the content popup layout to typed view references. `bind` looks up the close button and
 * the title under the given root, fails fast when either is missing, and wraps them with the root
 * cast to `LinearLayout`.
 */
package lib.wordbit.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import lib.wordbit.R;

/** Binds the item popup (activity_content_popup): its title and its close button. */
public final class ActivityContentPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final TextView title;

  private ActivityContentPopupBinding(@NonNull LinearLayout rootView, @NonNull Button buttonClose,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContentPopupBinding bind(@NonNull View rootView) {
    // The order of these ids must match the casts in the return: `views[0]` becomes the `Button`
    // and `views[1]` the `TextView`.
    int[] ids = {R.id.button_close, R.id.title};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = rootView.findViewById(ids[i]);
      if (views[i] == null) {
        // A missing view throws at once and names its resource, rather than leaving a null field
        // in the binding.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
      }
    }
    return new ActivityContentPopupBinding((LinearLayout) rootView, (Button) views[0], (TextView) views[1]);
  }
}
