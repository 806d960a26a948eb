/*
 * Gives typed access to a full-screen native ad layout whose root is the SDK's NativeAdView, so
 * the binding's root and the ad view are one object. The asset views under it are found once by id
 * for the caller to fill.
 */
package lib.page.core.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

import lib.page.core.R;

/** Binds the full-screen AdMob native ad (view_full_admob_type_c): the ad view, its asset views and the close button. */
public final class ViewFullAdmobTypeCBinding implements ViewBinding {
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final TextView adMark;

  @NonNull
  public final TextView primary;

  @NonNull
  public final TextView secondary;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView infoField;

  @NonNull
  public final TextView cta;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button adClose;

  private ViewFullAdmobTypeCBinding(@NonNull NativeAdView root) {
    this.nativeAdView = root;
    this.mediaView = root.findViewById(R.id.media_view);
    this.adMark = root.findViewById(R.id.ad_mark);
    this.primary = root.findViewById(R.id.primary);
    this.secondary = root.findViewById(R.id.secondary);
    this.body = root.findViewById(R.id.body);
    this.infoField = root.findViewById(R.id.info_field);
    this.cta = root.findViewById(R.id.cta);
    this.icon = root.findViewById(R.id.icon);
    this.adClose = root.findViewById(R.id.ad_close);
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return nativeAdView;
  }

  @NonNull
  public static ViewFullAdmobTypeCBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the caller adds the returned view to a container itself; the
    // cast throws a ClassCastException if the layout's root is not a NativeAdView.
    return new ViewFullAdmobTypeCBinding((NativeAdView) inflater.inflate(R.layout.view_full_admob_type_c, null, false));
  }
}
