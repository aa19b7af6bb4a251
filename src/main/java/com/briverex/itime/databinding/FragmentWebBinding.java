package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import androidx.core.widget.ContentLoadingProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.fragment_web (a WebView and its loading spinner). */
public final class FragmentWebBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final WebView webView;
  @NonNull public final ContentLoadingProgressBar loading;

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
    return new FragmentWebBinding(inflater.inflate(R.layout.fragment_web, null, false));
  }
}
