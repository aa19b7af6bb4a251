/*
 * Resolves the moments tab's views by id when the binding is built and exposes them as fields,
 * including two included rows that each get their own binding. Unlike the other data bindings
 * here, the parent constructor receives no view arguments; the fields are looked up directly from
 * the root. The static inflate methods go through DataBindingUtil, which constructs the binding
 * for fragment_moment_list.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/**
 * Typed holder for R.layout.fragment_moment_list (the moments tab). The layout has no variables;
 * the binding exists so the fragment can set a lifecycle owner.
 */
public abstract class FragmentMomentListBinding extends ViewDataBinding {
  @NonNull public final View fabAdd;
  @NonNull public final ImageView btnSort;
  @NonNull public final ImageView ivAvatar;
  @NonNull public final TextView tvNick;
  @NonNull public final View llTags;
  @NonNull public final TextView tvLabelName;
  @NonNull public final ImageView ivArrow;
  @NonNull public final TextView tvHomeDate;
  @NonNull public final ImageView ivSearch;
  @NonNull public final LayoutMomentIntroBinding empty;
  @NonNull public final LayoutImportTipBinding llImportLunarBirthday;

  /**
   * Each lookup returns the first match under _root, so ids must be unique within the layout for
   * the right view to land in each field.
   */
  protected FragmentMomentListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabAdd = _root.findViewById(R.id.fab_add);
    this.btnSort = _root.findViewById(R.id.btn_sort);
    this.ivAvatar = _root.findViewById(R.id.iv_avatar);
    this.tvNick = _root.findViewById(R.id.tv_nick);
    this.llTags = _root.findViewById(R.id.ll_tags);
    this.tvLabelName = _root.findViewById(R.id.tv_label_name);
    this.ivArrow = _root.findViewById(R.id.iv_arrow);
    this.tvHomeDate = _root.findViewById(R.id.tv_home_date);
    this.ivSearch = _root.findViewById(R.id.iv_search);
    // Each included row gets its own binding object, built from the view found by the id set on
    // the include.
    this.empty = LayoutMomentIntroBinding.bind(_root.findViewById(R.id.empty));
    this.llImportLunarBirthday = LayoutImportTipBinding.bind(_root.findViewById(R.id.ll_import_lunar_birthday));
  }

  @NonNull
  public static FragmentMomentListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMomentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The result type is inferred from the return type, while DataBindingUtil chooses the binding
    // from the layout id.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_moment_list, root, attachToRoot);
  }
}
