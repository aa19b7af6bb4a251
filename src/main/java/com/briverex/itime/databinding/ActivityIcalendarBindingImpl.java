/*
 * Binds the activity_icalendar layout to an ICalendarViewModel in both directions: executeBindings
 * copies the view model's URL LiveData into inputEdit, and a text watcher copies user edits back
 * into that LiveData. Changes are tracked as bits in dirtyFlags. Setters and change callbacks set
 * bits and request a rebind, and executeBindings takes and clears the bits under the same lock
 * before choosing which views to update. The included title binding has its invalidation, pending
 * check, execution and lifecycle owner forwarded from this class.
 */
package com.briverex.itime.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.briverex.itime.R;
import com.briverex.itime.activity.ICalendarViewModel;

public class ActivityIcalendarBindingImpl extends ActivityIcalendarBinding {

  /**
   * Declares one include: under root slot 0, layout_activity_title fills binding slot 2.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Maps view ids to slots in the bindings array; inputEdit in slot 1 has no entry and is located
   * by its binding tag instead.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  /**
   * Runs on each edit through the watcher installed in executeBindings. It reads calendarViewModel
   * at call time, so an edit made while no view model or LiveData is set is dropped.
   */
  private InverseBindingListener viewModelTextListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.getUrlInput()
      String urlInputGet = TextViewBindingAdapter.getTextString(inputEdit);
      // viewModel != null
      ICalendarViewModel viewModel = calendarViewModel;
      if (viewModel != null) {
        // viewModel.getUrlInput() != null
        MutableLiveData<String> urlInput = viewModel.getUrlInput();
        if (urlInput != null) {
          urlInput.setValue(urlInputGet);
        }
      }
    }
  };
  @NonNull
  private final LinearLayout rootLayout;
  // 0x1: title layout, 0x2: url input, 0x4: view model, 0x8: initial binding
  private long dirtyFlags = -1L;

  static {
    // 7 is the bindings array size: root, inputEdit, the include, and four id-only views.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0, new String[]{"layout_activity_title"}, new int[]{2}, new int[]{R.layout.layout_activity_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.et_export_link, 3);
    sViewsWithIds.put(R.id.btn_copy, 4);
    sViewsWithIds.put(R.id.btn_refresh, 5);
    sViewsWithIds.put(R.id.btn_subscribe, 6);
  }

  public ActivityIcalendarBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityIcalendarBindingImpl(DataBindingComponent bindingComponent, View root,
                                       Object[] bindings) {
    // 2 observed local fields: index 0 is the title binding and index 1 the URL LiveData, matching
    // the cases in onFieldChange.
    super(bindingComponent, root, 2
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.EditText) bindings[3]
        , (android.widget.EditText) bindings[1]
        , (com.briverex.itime.databinding.LayoutActivityTitleBinding) bindings[2]
    );
    // Clears the binding tags that mapBindings used to find these views.
    this.inputEdit.setTag(null);
    setContainedBinding(this.titleLayout);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Queues the first full bind; the views show no view model data until executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns instead of ORing because 0x8 alone passes both the 0xe and 0x8 checks, so every
      // view is refreshed.
      dirtyFlags = 0x8L;
    }
    // The include keeps its own flags and must be invalidated separately.
    titleLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    if (titleLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // BR.calendarViewModel is the id that setCalendarViewModel passes to notifyPropertyChanged. Any
    // other id returns false, meaning "not handled".
    if (com.briverex.itime.BR.calendarViewModel == variableId) {
      setCalendarViewModel((ICalendarViewModel) variable);
    } else
      variableSet = false;
    return variableSet;
  }

  @Override
  public void setCalendarViewModel(@Nullable ICalendarViewModel calendarViewModel) {
    this.calendarViewModel = calendarViewModel;
    synchronized (this) {
      // For example, a new view model sets 0x4, which passes the 0xe mask, so the next pass reads
      // its getUrlInput and moves the LiveData observation to it.
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(com.briverex.itime.BR.calendarViewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning true tells the base class a rebind is needed; unknown ids return false.
    switch (localFieldId) {
      case 0:
        return onTitleBindingChanged((LayoutActivityTitleBinding) object, fieldId);
      case 1:
        return onTextLiveDataChanged((MutableLiveData<String>) object, fieldId);
    }
    return false;
  }

  private boolean onTitleBindingChanged(LayoutActivityTitleBinding TitleBinding, int fieldId) {
    // fieldId 0 means the whole object changed.
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onTextLiveDataChanged(MutableLiveData<String> TextLiveData, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Takes and clears the flags together, so a change arriving mid-pass sets fresh bits for
    // another pass instead of being lost.
    long dirtyFlagsLocal = 0;
    synchronized (this) {
      dirtyFlagsLocal = dirtyFlags;
      dirtyFlags = 0;
    }
    ICalendarViewModel calendarViewModel = this.calendarViewModel;
    String textLiveDataValue = null;

    // 0xe = 0x2 | 0x4 | 0x8: a URL value change, a new view model, or the initial bind; a
    // title-only change (0x1) skips this block.
    if ((dirtyFlagsLocal & 0xeL) != 0) {

      MutableLiveData<String> getUrlInput = null;
      if (calendarViewModel != null) {
        // read viewModel.getUrlInput()
        getUrlInput = calendarViewModel.getUrlInput();
      }
      // Moves the observer to the current LiveData, or removes it when null, so a later setValue
      // reaches onTextLiveDataChanged and sets 0x2.
      updateLiveDataRegistration(1, getUrlInput);

      // read viewModel.getUrlInput().getValue()
      if (getUrlInput != null) {
        textLiveDataValue = getUrlInput.getValue();
      }
    }
    if ((dirtyFlagsLocal & 0xeL) != 0) {

      TextViewBindingAdapter.setText(this.inputEdit, textLiveDataValue);
    }
    // Runs only after invalidateAll: installs the watcher feeding viewModelTextListener and sets
    // the title from a string resource.
    if ((dirtyFlagsLocal & 0x8L) != 0) {

      String titleLayoutAndroidStringSubscribeCalender = getRoot().getResources().getString(R.string.subscribe_calender);
      androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputEdit, null, null, null, viewModelTextListener);
      this.titleLayout.setTitle(titleLayoutAndroidStringSubscribeCalender);
    }
    // Runs on every pass, so a title set just above is applied in the same pass.
    ViewDataBinding.executeBindingsOn(titleLayout);
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Forwarded so the include's LiveData observation uses the same owner.
    super.setLifecycleOwner(lifecycleOwner);
    titleLayout.setLifecycleOwner(lifecycleOwner);
  }
}
