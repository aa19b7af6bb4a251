/*
 * Builds the premium screen binding from the inflated tree and keeps the contact button's
 * visibility in step with the show-contact flag. A loop numbers the nineteen view ids into slots 1
 * to 19, and the constructor casts those slots into the parent's fields. Each pass shows or hides
 * the button, either after the flag changed or on the first pass.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

public class ActivityPremiumBindingImpl extends ActivityPremiumBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  // 0x1: showContact, 0x2: initial binding
  private long dirtyFlags = -1L;

  static {
    // The order of this list decides each view's slot, so it must match the indexes cast in the
    // constructor below.
    int[] ids = {R.id.btn_contact, R.id.btn_upgrade, R.id.img_avatar, R.id.img_carousel_1, R.id.img_carousel_2,
        R.id.img_carousel_3, R.id.img_carousel_4, R.id.img_carousel_5, R.id.img_carousel_6, R.id.img_carousel_7,
        R.id.img_carousel_8, R.id.img_close, R.id.layout_calendar, R.id.layout_ics, R.id.layout_lock_screen,
        R.id.layout_overlap_window, R.id.rv_plans, R.id.tv_agreement, R.id.tv_info};
    // Slot is list position plus one because slot 0 is the root: btn_contact gets 1,
    // img_carousel_1 gets 4, img_carousel_8 gets 11 and tv_info gets 19, so the array size passed
    // below is 20.
    for (int i = 0; i < ids.length; i++) sViewsWithIds.put(ids[i], i + 1);
  }

  public ActivityPremiumBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
  }

  private ActivityPremiumBindingImpl(DataBindingComponent bindingComponent, View root, Object[] b) {
    // Slots 4 to 11 are gathered into the carousel array in order, and the parent splits it back
    // into imgCarousel1 to imgCarousel8.
    super(bindingComponent, root, 0, (android.widget.TextView) b[1], (android.widget.TextView) b[2], (android.widget.ImageView) b[3],
        new android.widget.ImageView[] {(android.widget.ImageView) b[4], (android.widget.ImageView) b[5], (android.widget.ImageView) b[6],
            (android.widget.ImageView) b[7], (android.widget.ImageView) b[8], (android.widget.ImageView) b[9],
            (android.widget.ImageView) b[10], (android.widget.ImageView) b[11]},
        (android.widget.ImageView) b[12], (View) b[13], (View) b[14], (View) b[15], (View) b[16],
        (androidx.recyclerview.widget.RecyclerView) b[17], (android.widget.TextView) b[18], (android.widget.TextView) b[19]);
    ((View) b[0]).setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setShowContact(boolean showContact) {
    // Sets bit 0x1 and requests a rebind; the button's visibility changes on the next pass, not
    // here.
    this.mShowContact = showContact;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Leaves only the initial-binding bit, which still passes the 0x3 mask, so the next pass
      // reapplies the current flag.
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
    return false;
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
    // Bit 0x1 means the flag changed and bit 0x2 means a first or full pass; either one rewrites
    // the visibility.
    if ((dirtyFlagsLocal & 0x3L) != 0) {
      // On the first pass the flag is still false, so the button starts out GONE; GONE rather than
      // INVISIBLE means it takes no layout space while hidden.
      btnContact.setVisibility(mShowContact ? View.VISIBLE : View.GONE);
    }
  }
}
