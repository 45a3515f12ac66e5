/*
 * Binds pop_fun_auth_layout, a LinearLayout root with two LinearLayout sections, auth_ad_layout
 * and auth_vip_layout, and a title and intro text view for each. inflate builds the tree and
 * passes it to bind, which resolves the six required views in a fixed order and only then calls
 * the private constructor. The holder's fields are final, so the references stay the same after
 * binding.
 */
package com.ixtenix.fulllivetool.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenix.fulllivetool.R;

public final class PopFunAuthLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adIntroTv;

  @NonNull
  public final TextView adTitleTv;

  @NonNull
  public final LinearLayout authAdLayout;

  @NonNull
  public final LinearLayout authVipLayout;

  @NonNull
  public final TextView vipIntroTv;

  @NonNull
  public final TextView vipTitleTv;

  private PopFunAuthLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView adIntroTv,
      @NonNull TextView adTitleTv, @NonNull LinearLayout authAdLayout,
      @NonNull LinearLayout authVipLayout, @NonNull TextView vipIntroTv,
      @NonNull TextView vipTitleTv) {
    this.rootView = rootView;
    this.adIntroTv = adIntroTv;
    this.adTitleTv = adTitleTv;
    this.authAdLayout = authAdLayout;
    this.authVipLayout = authVipLayout;
    this.vipIntroTv = vipIntroTv;
    this.vipTitleTv = vipTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopFunAuthLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopFunAuthLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; a true attachToParent needs a
    // non-null parent for addView below.
    View root = inflater.inflate(R.layout.pop_fun_auth_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopFunAuthLayoutBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order is ad_intro_tv, ad_title_tv, auth_ad_layout, auth_vip_layout, vip_intro_tv,
      // vip_title_tv; each step overwrites id first.
      id = R.id.ad_intro_tv;
      TextView adIntroTv = ViewBindings.findChildViewById(rootView, id);
      if (adIntroTv == null) {
        break missingId;
      }

      id = R.id.ad_title_tv;
      TextView adTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (adTitleTv == null) {
        break missingId;
      }

      id = R.id.auth_ad_layout;
      LinearLayout authAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (authAdLayout == null) {
        break missingId;
      }

      id = R.id.auth_vip_layout;
      LinearLayout authVipLayout = ViewBindings.findChildViewById(rootView, id);
      if (authVipLayout == null) {
        break missingId;
      }

      // If only vip_intro_tv is absent, the first four lookups succeed, id becomes
      // R.id.vip_intro_tv, the break skips vip_title_tv, and the message names vip_intro_tv.
      id = R.id.vip_intro_tv;
      TextView vipIntroTv = ViewBindings.findChildViewById(rootView, id);
      if (vipIntroTv == null) {
        break missingId;
      }

      id = R.id.vip_title_tv;
      TextView vipTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (vipTitleTv == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout with another root type throws
      // ClassCastException here.
      return new PopFunAuthLayoutBinding((LinearLayout) rootView, adIntroTv, adTitleTv,
          authAdLayout, authVipLayout, vipIntroTv, vipTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
