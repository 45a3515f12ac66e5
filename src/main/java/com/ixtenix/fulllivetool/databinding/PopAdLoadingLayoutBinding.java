/*
 * Binds pop_ad_loading_layout, a LinearLayout root holding a progress bar and a title text view.
 * inflate inflates detached, optionally adds the root to a parent, and passes it to bind. bind
 * requires pop_progress_bar, then pop_title_tv, and builds the holder only when both exist.
 */
package com.ixtenix.fulllivetool.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenix.fulllivetool.R;

public final class PopAdLoadingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar popProgressBar;

  @NonNull
  public final TextView popTitleTv;

  private PopAdLoadingLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar popProgressBar, @NonNull TextView popTitleTv) {
    this.rootView = rootView;
    this.popProgressBar = popProgressBar;
    this.popTitleTv = popTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopAdLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopAdLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by hand after inflating unattached, so a true flag with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.pop_ad_loading_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopAdLoadingLayoutBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.pop_progress_bar;
      ProgressBar popProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (popProgressBar == null) {
        break missingId;
      }

      // Reached only after pop_progress_bar was found; id is reassigned before each lookup so the
      // failure message matches the lookup that failed.
      id = R.id.pop_title_tv;
      TextView popTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (popTitleTv == null) {
        break missingId;
      }

      // getRoot later returns this same root, cast here to LinearLayout.
      return new PopAdLoadingLayoutBinding((LinearLayout) rootView, popProgressBar, popTitleTv);
    }
    // With the progress bar present but the title missing, id equals R.id.pop_title_tv here and
    // the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
