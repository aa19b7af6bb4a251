/*
 * Concrete binding for the birthday screen: it maps the inflated tree into twelve slots, passes
 * them to the parent constructor and keeps a two-bit dirty mask. setMoment, or setVariable with
 * BR.moment, records the Moment and sets bit 0x1, while construction and invalidateAll set bit
 * 0x2. When the scheduled rebind runs, executeBindings copies and clears the mask under the lock.
 * If either bit was set, it writes the Moment's name into tvName, the only view with a binding
 * expression.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class FragmentBirthdayBindingImpl extends FragmentBirthdayBinding {
  /**
   * Slots 2 through 11 are found by view id; slot 0 is the root and slot 1 is tvName.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  // 0x1: variable, 0x2: initial binding
  private long dirtyFlags = -1L;

  static {
    sViewsWithIds.put(R.id.countdown_view, 2);
    sViewsWithIds.put(R.id.img_photo, 3);
    sViewsWithIds.put(R.id.lottie, 4);
    sViewsWithIds.put(R.id.img_switch, 5);
    sViewsWithIds.put(R.id.img_balloon, 6);
    sViewsWithIds.put(R.id.linear_zodiac, 7);
    sViewsWithIds.put(R.id.tv_year, 8);
    sViewsWithIds.put(R.id.tv_date, 9);
    sViewsWithIds.put(R.id.tv_birthday, 10);
    sViewsWithIds.put(R.id.tv_zodiac, 11);
  }

  public FragmentBirthdayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Twelve is the slot count: the root, tvName and the ten id-mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
  }

  private FragmentBirthdayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[1], (com.briverex.itime.ui.text.CountdownView) bindings[2], (android.widget.ImageView) bindings[3], (com.airbnb.lottie.LottieAnimationView) bindings[4], (com.airbnb.lottie.LottieAnimationView) bindings[5], (android.widget.ImageView) bindings[6], (android.widget.LinearLayout) bindings[7], (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[9], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[11]);
    ((View) bindings[0]).setTag(null);
    // tvName has no entry in sViewsWithIds, so the library locates it by its binding tag; the tag
    // is cleared once mapping is done.
    this.tvName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Plain assignment drops a pending variable bit, but 0x2 alone still passes the 0x3 test in
      // executeBindings, so the name is rewritten anyway.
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
      // OR keeps a pending initial bit; for example, calling setMoment before the first pass
      // leaves 0x2 | 0x1 = 0x3.
      dirtyFlags |= 0x1L;
    }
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
    // Either bit triggers the write; with a null moment the text is set to null.
    if ((dirtyFlagsLocal & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, moment != null ? moment.name : null);
    }
  }
}
