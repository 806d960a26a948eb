/*
 * Holds references to the briefing layout's views, each looked up once from the root so callers
 * reach them as fields. inflate builds a detached root and passes it to bind, which wraps a root
 * given to it; both go through the one private constructor.
 */
package lib.page.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;

import lib.page.core.R;

/**
 * Binds the briefing screen (activity_briefing): the root, the content frame with its ComposeView
 * and the bottom banner frame. The layout has no binding expressions, so the lifecycle owner is
 * only kept.
 */
public final class ActivityBriefingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout fieldRoot;

  @NonNull
  public final FrameLayout fieldContent;

  @NonNull
  public final ComposeView briefComposeView;

  @NonNull
  public final FrameLayout adLayout;

  @Nullable
  private LifecycleOwner lifecycleOwner;

  private ActivityBriefingBinding(@NonNull ConstraintLayout fieldRoot) {
    this.fieldRoot = fieldRoot;
    this.fieldContent = fieldRoot.findViewById(R.id.field_content);
    this.briefComposeView = fieldRoot.findViewById(R.id.brief_compose_view);
    this.adLayout = fieldRoot.findViewById(R.id.ad_layout);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return fieldRoot;
  }

  @Nullable
  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
  }

  @NonNull
  public static ActivityBriefingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root comes back detached and its own XML layout
    // params are dropped.
    return bind(inflater.inflate(R.layout.activity_briefing, null, false));
  }

  @NonNull
  public static ActivityBriefingBinding bind(@NonNull View rootView) {
    // The cast requires the layout's root element to be a ConstraintLayout; any other root view
    // makes bind throw a ClassCastException.
    return new ActivityBriefingBinding((ConstraintLayout) rootView);
  }
}
