/*
 * Exposes every view of the profile layout as a typed field: the refresh layout that wraps the
 * screen, the avatar and nickname controls, rows for sync, trash and account linking, password
 * change, logout and account deletion, and the text views that show their values. No variables are
 * declared, so this binding serves only view lookups. The fields are set once in the constructor,
 * in the same order as its parameters. Only the no-parent inflate is offered, leaving attachment
 * to the caller.
 */
package com.briverex.itime.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.briverex.itime.R;

/** Typed holder for R.layout.activity_profile (no variables). */
public abstract class ActivityProfileBinding extends ViewDataBinding {
  /**
   * Also the root view of the layout; the implementation fills it from slot 0.
   */
  @NonNull public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;
  /**
   * Several controls are typed as plain View, so only View methods such as setting a click
   * listener work on them without a cast.
   */
  @NonNull public final android.view.View imgBack;
  @NonNull public final android.widget.ImageView imgAvatar;
  @NonNull public final android.view.View imgCamera;
  @NonNull public final android.widget.TextView tvNick;
  @NonNull public final android.view.View imgEditNick;
  @NonNull public final android.view.View llSync;
  @NonNull public final android.widget.TextView tvLastSyncAt;
  @NonNull public final android.view.View llTrash;
  @NonNull public final android.widget.ImageView imgRecycleBin;
  @NonNull public final android.view.View llBindPhone;
  @NonNull public final android.widget.TextView tvPhone;
  @NonNull public final android.widget.TextView tvUnbindPhone;
  @NonNull public final android.view.View llBindWechat;
  @NonNull public final android.widget.TextView tvWechat;
  @NonNull public final android.widget.TextView tvUnbindWechat;
  @NonNull public final android.view.View llUpdatePassword;
  @NonNull public final android.view.View llLogout;
  @NonNull public final android.view.View llDeleteAccount;

  /**
   * Parameters follow the slot order of the implementation, from refreshLayout at slot 0 to
   * llDeleteAccount at slot 18.
   */
  protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout, android.view.View imgBack, android.widget.ImageView imgAvatar, android.view.View imgCamera, android.widget.TextView tvNick, android.view.View imgEditNick, android.view.View llSync, android.widget.TextView tvLastSyncAt, android.view.View llTrash, android.widget.ImageView imgRecycleBin, android.view.View llBindPhone, android.widget.TextView tvPhone, android.widget.TextView tvUnbindPhone, android.view.View llBindWechat, android.widget.TextView tvWechat, android.widget.TextView tvUnbindWechat, android.view.View llUpdatePassword, android.view.View llLogout, android.view.View llDeleteAccount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.refreshLayout = refreshLayout;
    this.imgBack = imgBack;
    this.imgAvatar = imgAvatar;
    this.imgCamera = imgCamera;
    this.tvNick = tvNick;
    this.imgEditNick = imgEditNick;
    this.llSync = llSync;
    this.tvLastSyncAt = tvLastSyncAt;
    this.llTrash = llTrash;
    this.imgRecycleBin = imgRecycleBin;
    this.llBindPhone = llBindPhone;
    this.tvPhone = tvPhone;
    this.tvUnbindPhone = tvUnbindPhone;
    this.llBindWechat = llBindWechat;
    this.tvWechat = tvWechat;
    this.tvUnbindWechat = tvUnbindWechat;
    this.llUpdatePassword = llUpdatePassword;
    this.llLogout = llLogout;
    this.llDeleteAccount = llDeleteAccount;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the caller must place the returned root itself.
    return ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, null, false, DataBindingUtil.getDefaultComponent());
  }
}
