/*
 * Builds the profile binding by mapping eighteen view ids to slots 1 to 18 while the root, the
 * refresh layout, takes slot 0. There are no variables and no bound expressions, so every binding
 * method is empty: nothing is marked dirty, no rebind is requested and a pass writes no view.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Finds the profile's views; the root is the refresh layout and there is nothing to bind. */
public class ActivityProfileBindingImpl extends ActivityProfileBinding {
  /**
   * Id-to-slot table read by mapBindings; each slot number must match the index cast in the
   * constructor.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.img_back, 1);
    sViewsWithIds.put(R.id.img_avatar, 2);
    sViewsWithIds.put(R.id.img_camera, 3);
    sViewsWithIds.put(R.id.tv_nick, 4);
    sViewsWithIds.put(R.id.img_edit_nick, 5);
    sViewsWithIds.put(R.id.ll_sync, 6);
    sViewsWithIds.put(R.id.tv_last_sync_at, 7);
    sViewsWithIds.put(R.id.ll_trash, 8);
    sViewsWithIds.put(R.id.img_recycle_bin, 9);
    sViewsWithIds.put(R.id.ll_bind_phone, 10);
    sViewsWithIds.put(R.id.tv_phone, 11);
    sViewsWithIds.put(R.id.tv_unbind_phone, 12);
    sViewsWithIds.put(R.id.ll_bind_wechat, 13);
    sViewsWithIds.put(R.id.tv_wechat, 14);
    sViewsWithIds.put(R.id.tv_unbind_wechat, 15);
    sViewsWithIds.put(R.id.ll_update_password, 16);
    sViewsWithIds.put(R.id.ll_logout, 17);
    sViewsWithIds.put(R.id.ll_delete_account, 18);
  }

  public ActivityProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Nineteen slots: the eighteen mapped views plus the root at 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
  }

  private ActivityProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root is kept as the refreshLayout field, so bindings[0] is cast and stored like the
    // other views.
    super(bindingComponent, root, 0, (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0], (android.view.View) bindings[1], (android.widget.ImageView) bindings[2], (android.view.View) bindings[3], (android.widget.TextView) bindings[4], (android.view.View) bindings[5], (android.view.View) bindings[6], (android.widget.TextView) bindings[7], (android.view.View) bindings[8], (android.widget.ImageView) bindings[9], (android.view.View) bindings[10], (android.widget.TextView) bindings[11], (android.widget.TextView) bindings[12], (android.view.View) bindings[13], (android.widget.TextView) bindings[14], (android.widget.TextView) bindings[15], (android.view.View) bindings[16], (android.view.View) bindings[17], (android.view.View) bindings[18]);
    // The constructor ends here without invalidateAll, since there is nothing to write into the
    // views.
    setRootTag(root);
  }

  /**
   * Empty, so invalidation neither marks anything dirty nor requests a rebind.
   */
  @Override public void invalidateAll() {}
  /**
   * Always false, so a check for pending work never finds any.
   */
  @Override public boolean hasPendingBindings() { return false; }
  /**
   * No variable ids exist for this layout, so every call is refused.
   */
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() {}
}
