/*
 * Gives typed access to a full-screen native ad layout's container and close controls, each found
 * once by id from the inflated RelativeLayout root, which stays private and is reached only
 * through getRoot.
 */
package lib.page.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import lib.page.core.R;

/** Binds the full-screen Lorrera native ad (layout_mobwith_native_full): the ad's container and the close buttons. */
public final class LayoutMobwithNativeFullBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout viewRoot;

  @NonNull
  public final ImageView progressCloseBtn;

  @NonNull
  public final Button adClose;

  private LayoutMobwithNativeFullBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
    this.viewRoot = rootView.findViewById(R.id.view_root);
    this.progressCloseBtn = rootView.findViewById(R.id.progress_close_btn);
    this.adClose = rootView.findViewById(R.id.ad_close);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMobwithNativeFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.layout_mobwith_native_full, parent, false);
    // The root is inflated unattached and added afterwards only when asked, so with attachToParent
    // true the parent must not be null, or addView throws a NullPointerException.
    if (attachToParent) parent.addView(root);
    return new LayoutMobwithNativeFullBinding(root);
  }
}
