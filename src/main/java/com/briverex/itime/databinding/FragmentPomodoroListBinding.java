/*
 * Holds the focus tab's two views, looked up by id from the root in the constructor, and inflates
 * fragment_pomodoro_list through DataBindingUtil, which builds the binding for that layout.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.briverex.itime.R;

/** Typed holder for R.layout.fragment_pomodoro_list (the focus tab); the layout has no variables. */
public abstract class FragmentPomodoroListBinding extends ViewDataBinding {
  @NonNull public final View fab;
  @NonNull public final RecyclerView recyclerView;

  /**
   * The parent constructor gets no view arguments; both fields come from findViewById on _root, so
   * they are set before the subclass tags the root.
   */
  protected FragmentPomodoroListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fab = _root.findViewById(R.id.fab);
    this.recyclerView = _root.findViewById(R.id.recycler_view);
  }

  @NonNull
  public static FragmentPomodoroListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPomodoroListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_pomodoro_list, root, attachToRoot);
  }
}
