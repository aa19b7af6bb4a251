/*
 * Wraps the share screen's layout. inflate loads it, the private constructor looks up a back
 * button, a tab strip, a pager and a list by id, and getRoot hands back the top view. Each lookup
 * happens once, at construction.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briverex.itime.R;

/** Views of R.layout.activity_share_moment (the moment share screen). */
public final class ActivityShareMomentBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final android.widget.ImageView backButton;
  @NonNull public final com.google.android.material.tabs.TabLayout tabLayout;
  @NonNull public final androidx.viewpager2.widget.ViewPager2 viewPager;
  @NonNull public final androidx.recyclerview.widget.RecyclerView recyclerView;

  private ActivityShareMomentBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.backButton = rootView.findViewById(R.id.back_button);
    this.tabLayout = rootView.findViewById(R.id.tab_layout);
    this.viewPager = rootView.findViewById(R.id.view_pager);
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareMomentBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached view, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareMomentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching. The returned root is then the
    // layout's own top view rather than parent, and the next step does the adding.
    View root = inflater.inflate(R.layout.activity_share_moment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return new ActivityShareMomentBinding(root);
  }
}
