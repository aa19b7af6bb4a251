/*
 * Concrete binding for the birthday share card: it maps the view tree into five slots, hands the
 * views to the parent and tracks pending work in a dirty mask. Bit 0x1 marks a new Moment, set by
 * setMoment or setVariable with BR.moment, and bit 0x2 marks the initial or forced rebind, set by
 * invalidateAll. executeBindings takes and clears the mask under the lock and, if either bit is
 * set, copies the Moment's name into tvName.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class FragmentBirthdayShareBindingImpl extends FragmentBirthdayShareBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  /**
   * Starts with every bit set; the constructor's call to invalidateAll immediately narrows it to
   * 0x2.
   */
  private long dirtyFlags = -1L;

  static {
    // Slot 1 is left out because tvName is found by its binding tag, not its id.
    sViewsWithIds.put(R.id.share_content, 2);
    sViewsWithIds.put(R.id.rotating_view, 3);
    sViewsWithIds.put(R.id.iv_avatar, 4);
  }

  public FragmentBirthdayShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private FragmentBirthdayShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[1], (android.widget.FrameLayout) bindings[2], (android.widget.ImageView) bindings[3], (android.widget.ImageView) bindings[4]);
    ((View) bindings[0]).setTag(null);
    this.tvName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only BR.moment is accepted; any other id returns false, so callers can tell the variable is
    // not in this layout.
    if (com.briverex.itime.BR.moment == variableId) {
      setMoment((com.briverex.itime.bean.Moment) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setMoment(@Nullable com.briverex.itime.bean.Moment moment) {
    this.moment = moment;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    // Property-changed callbacks are notified before the rebind is scheduled; the text itself
    // changes only when executeBindings runs.
    notifyPropertyChanged(com.briverex.itime.BR.moment);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlagsLocal;
    synchronized (this) {
      dirtyFlagsLocal = dirtyFlags;
      dirtyFlags = 0;
    }
    com.briverex.itime.bean.Moment moment = this.moment;
    // The 0x3 mask covers both bits, so a null Moment on the first pass still clears the name.
    if ((dirtyFlagsLocal & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, moment != null ? moment.name : null);
    }
  }
}
