/*
 * Binds the custom_video_layout layout to a holder of its RelativeLayout root and two
 * RelativeLayout children, surface_container and thumb. inflate creates the tree and calls bind,
 * which checks surface_container first and thumb second. It throws a NullPointerException naming
 * whichever is absent first.
 */
package com.ixtenix.fulllivetool.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenix.fulllivetool.R;

public final class CustomVideoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout surfaceContainer;

  @NonNull
  public final RelativeLayout thumb;

  private CustomVideoLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout surfaceContainer, @NonNull RelativeLayout thumb) {
    this.rootView = rootView;
    this.surfaceContainer = surfaceContainer;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomVideoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form: there is no parent and nothing is attached, so the returned root
    // stands alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_video_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomVideoLayoutBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.surface_container;
      // A view with this id that is not a RelativeLayout fails the cast at this assignment with a
      // ClassCastException rather than reaching the null check.
      RelativeLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      id = R.id.thumb;
      RelativeLayout thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      return new CustomVideoLayoutBinding((RelativeLayout) rootView, surfaceContainer, thumb);
    }
    // getResourceName turns the numeric id into its full resource name for the message; if both
    // views are missing, only surface_container is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
