/*
 * Plain view binding for a web page screen: inflate builds fragment_web, and the private
 * constructor looks up the WebView and its ContentLoadingProgressBar once by id.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.fragment_web (a web page with its loading indicator). */
public final class FragmentWebBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final android.webkit.WebView webView;
  /**
   * ContentLoadingProgressBar delays showing and hiding to avoid brief flashes; callers toggle it
   * with show() and hide().
   */
  @NonNull public final androidx.core.widget.ContentLoadingProgressBar loading;

  private FragmentWebBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.webView = rootView.findViewById(R.id.web_view);
    this.loading = rootView.findViewById(R.id.loading);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here; the view is added afterwards when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentWebBinding(root);
  }
}
