/*
 * Drives the add-moment binding with a small dirty-bit set. setMoment and the moment's observed
 * notifications raise 0x1, invalidateAll resets the set to 0x2, and executeBindings takes and
 * clears the bits under the lock before pushing the name, picture and period text into views. The
 * only reverse path is a text watcher that copies etName's text into moment.name.
 */
package com.briverex.itime.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.briverex.itime.BR;
import com.briverex.itime.R;
import com.briverex.itime.activity.AddActivity;
import com.briverex.itime.bean.Moment;

/**
 * Binds the moment: name two-way into etName, the period text into tvPeriod (momentPeriodText) and
 * the picture into mRippleImage (loadAddImage). The picture is a plain field, so the window
 * regaining focus (a picker or dialog closing) rebinds too.
 */
public class ActivityAddBindingImpl extends ActivityAddBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  private static final int[] IDS = {R.id.btn_back, R.id.btn_save, R.id.img_label, R.id.img_alert,
      R.id.img_expired, R.id.layout_start_time, R.id.img_date, R.id.img_picture, R.id.img_period,
      R.id.mRippleImage, R.id.tv_date, R.id.et_name, R.id.tv_period, R.id.rlt_add_tag,
      R.id.rlt_auto_delete, R.id.rlt_date, R.id.rlt_period, R.id.layout_push_widget,
      R.id.switch_push_widget, R.id.tv_alert, R.id.tv_expired, R.id.tv_date_label,
      R.id.tv_start_date, R.id.tv_labels};
  // 0x1: moment or one of its properties, 0x2: initial binding
  private long dirtyFlags = -1L;

  static {
    // Each id maps to one past its IDS index, leaving slot 0 free: R.id.et_name is IDS[11], so it
    // lands in slot 12, which the base constructor casts to EditText.
    for (int i = 0; i < IDS.length; i++) sViewsWithIds.put(IDS[i], i + 1);
  }

  public ActivityAddBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 1, ViewDataBinding.mapBindings(bindingComponent, root, IDS.length + 1, null, sViewsWithIds));
    setRootTag(root);
    root.setTag(null);
    etName.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence t, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence t, int start, int before, int count) {}
      @Override public void afterTextChanged(Editable t) {
        if (moment != null) moment.name = t.toString();
      }
    });
    root.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
      if (hasFocus) invalidateAll();
    });
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns instead of OR-ing; executeBindings treats 0x1 and 0x2 alike through its 0x3 mask,
      // so nothing pending is lost.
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
    if (BR.moment == variableId) {
      setMoment((Moment) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setMoment(@Nullable Moment moment) {
    // Moves the property listener to the new moment and drops any old one, so the moment's
    // notifyPropertyChanged calls reach onFieldChange with local id 0.
    updateRegistration(0, moment);
    this.moment = moment;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.moment);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a full change or periodType marks the binding dirty; solarDate, time and expiryAction
    // notifications are ignored. For example, setPeriodType fires BR.periodType, which raises 0x1,
    // and the next rebind rewrites tvPeriod.
    if (localFieldId == 0 && (fieldId == BR._all || fieldId == BR.periodType)) {
      synchronized (this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlagsLocal;
    synchronized (this) {
      // Clearing inside the lock means a change arriving mid-bind sets fresh bits and is bound on
      // the next pass.
      dirtyFlagsLocal = dirtyFlags;
      dirtyFlags = 0;
    }
    Moment moment = this.moment;
    if ((dirtyFlagsLocal & 0x3L) != 0 && moment != null) {
      // TextViewBindingAdapter.setText skips text that is unchanged, so echoing back the name the
      // watcher just stored leaves the cursor where it is.
      TextViewBindingAdapter.setText(etName, moment.name);
      AddActivity.loadAddImage(mRippleImage, moment.image != null ? moment.image : "");
      AddActivity.setMomentPeriodText(tvPeriod, moment.getPeriodType());
    }
  }
}
