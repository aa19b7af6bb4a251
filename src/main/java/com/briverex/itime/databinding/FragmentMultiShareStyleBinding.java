/*
 * Plain view binding for the share-style pager: inflate builds the tree, the private constructor
 * looks up the ViewPager2 once, and getRoot returns the inflated root.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.fragment_multi_share_style (the pager of share card styles). */
public final class FragmentMultiShareStyleBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final androidx.viewpager2.widget.ViewPager2 viewPager;

  private FragmentMultiShareStyleBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.viewPager = rootView.findViewById(R.id.view_pager);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiShareStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the layout's root are not turned into layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiShareStyleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so layout parameters still come from parent, then adds the view
    // itself when asked; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_multi_share_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentMultiShareStyleBinding(root);
  }
}
