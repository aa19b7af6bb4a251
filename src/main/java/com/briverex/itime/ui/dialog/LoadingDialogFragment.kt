/*
 * Hosts a LoadingDialog inside a DialogFragment. A showing flag guards against adding the fragment
 * twice or dismissing one that is not shown. Showing is skipped once the manager has saved its
 * state, and every dismiss goes through the state-loss-tolerant path.
 */
package com.briverex.itime.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * 加载弹窗
 */
class LoadingDialogFragment : DialogFragment() {
    /**
     * Bundle key used to read back the dialog's own saved state in onActivityCreated.
     */
    private val savedDialogStateKey = "android:savedDialogState"

    /**
     * Set by both show overloads and cleared in dismissAllowingStateLoss.
     */
    private var showing = false

    /** @suppress
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Returns before setting the flag, so a later call can still show the fragment.
        if (manager.isStateSaved) return
        if (this.showing) return
        this.showing = true
        super.show(manager, tag)
    }

    /** @suppress
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // Returns -1 instead of a back stack id when the fragment is already showing.
        if (showing) return -1
        showing = true
        return super.show(transaction, tag)
    }

    /** @suppress
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    /** @suppress
     */
    override fun dismissAllowingStateLoss() {
        // The flag is cleared even when no fragment manager is attached.
        if (showing && fragmentManager != null) super.dismissAllowingStateLoss()
        showing = false
    }

    /** @suppress
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // showsDialog is turned off around the super call so the base class skips its dialog
        // setup. That setup is then done below: attach the view, set the owner activity and
        // restore saved state.
        if (showsDialog) {
            showsDialog = false
        }
        super.onActivityCreated(savedInstanceState)
        showsDialog = true
        val contentView = view
        if (contentView != null) {
            if (contentView.parent != null) {
                throw IllegalStateException(
                    "DialogFragment can not be attached to a container view"
                )
            }
            dialog?.setContentView(contentView)
        }
        val activity: FragmentActivity? = activity
        if (activity != null) {
            // This assumes onCreateDialog has already produced the dialog.
            dialog!!.setOwnerActivity(activity)
        }
        if (savedInstanceState != null) {
            val dialogState = savedInstanceState.getBundle(savedDialogStateKey)
            if (dialogState != null) {
                dialog!!.onRestoreInstanceState(dialogState)
            }
        }
    }

    /** @suppress
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A new dialog is built from the fragment's context each time the fragment creates its
        // dialog.
        return LoadingDialog(requireContext())
    }

}
