/*
 * Gives fragments shared helpers: default SharedPreferences, one loading dialog, a loading flag,
 * permission requests, view lookup, toasts and current-user access. Each instance registers with
 * the default EventBus in onCreate and unregisters in onDetach, so BindEvent posts reach onEvent
 * between those calls. Subclasses set the loading flag with markLoading, setLoading and
 * clearLoading and read it with isLoading; the flag is separate from the dialog that showLoading
 * shows.
 */
package com.briverex.itime.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import account.AccountManager
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.api.result.User
import com.briverex.itime.ui.dialog.LoadingDialogFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import event.BindEvent

open class BaseFragment : Fragment() {

    /**
     * Created on first use, so it must not be read before the fragment is attached, or
     * requireContext throws.
     */
    protected val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
    }

    /**
     * One dialog instance per fragment is reused by every showLoading and dismissLoading call.
     */
    private val loadingDialog: LoadingDialogFragment = LoadingDialogFragment()

    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: BindEvent) {

    }

    protected fun emptyHook() {

    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the system
     * request and returns false, and the user's answer arrives later through the requestCode
     * callback.
     */
    fun requestPermission(context: Activity,
                          requestCode: Int,
                          permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(context,
                permission) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission 未同意，弹窗询问
            ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
            return false
        } else {
            return true
        }
    }

    /**
     * 便捷的findViewById
     * @param id
     * @return
     */
    fun <T : View> findView(id: Int): T {
        return requireView().findViewById<T>(id)!!
    }

    fun requireBaseActivity(): BaseActivity {
        // Throws if the fragment is detached or is hosted by any other activity type.
        return activity as BaseActivity
    }

    protected fun openActivity(cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    fun showLoading() {
        fragmentManager?.let {
            loadingDialog.show(parentFragmentManager, "LOADING")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
    }

    fun dismissLoading() {
        loadingDialog.dismiss()
    }

    fun showToast(content: String) {
        Toast.makeText(requireBaseActivity(), content, Toast.LENGTH_SHORT).show()
    }

    fun showToastById(id: Int) {
        showToast(requireBaseActivity().getString(id))
    }

    /**
     * 未附加到 Context 时返回 null
     *
     */
    protected fun getCurrentUser(): User? {
        return if (context != null) AccountManager.getUser() else null
    }

    /**
     * 是否在加载中
     */
    protected fun isLoading(): Boolean {
        return loading
    }

    /**
     * 标记当前页面处于加载中
     */
    protected open fun markLoading() {
        loading = true
    }

    protected fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * 重置Loading
     */
    protected open fun clearLoading() {
        loading = false
    }


    override fun onStop() {
        super.onStop()
    }

}
