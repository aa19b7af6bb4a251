/*
 * Extension helpers for reading and setting the app's night mode, running an action periodically
 * in a coroutine, and running network requests. The request wrappers switch to the IO dispatcher,
 * skip the call when there is no connection, and run the caller's request block. Success is
 * delivered on the Main thread. Failures go both to onError and to Api.failureListener, on the IO
 * thread. The numbered variants rename handler parameters or add a step, then delegate to
 * networkRequest or networkRequestV2.
 */
package com.briverex.itime.util.ext

import android.app.UiModeManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.NetworkUtils
import com.briverex.itime.R
import com.briverex.itime.api.Api
import com.briverex.itime.api.result.Result
import com.briverex.itime.api.result.ResultData
import com.briverex.itime.api.result.ResultError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 判断当前界面是否是夜间模式
 */
fun Context.isNightModeEnabled(): Boolean {
    // The preference is stored as a string, and a missing value reads as "-1", which means follow
    // the system. A non-numeric value makes toInt throw. For example, "2" equals
    // UiModeManager.MODE_NIGHT_YES and gives true, while "1" gives false.
    with(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_ui_mode), "-1")!!) {
        return when (toInt()) {
            -1 -> isSystemNightMode()
            else -> toInt() == UiModeManager.MODE_NIGHT_YES
        }
    }
}

/**
 * 判断当前Fragment是否是夜间模式
 */
fun Fragment.isNightModeEnabled() = requireContext().isNightModeEnabled()

/**
 * 判断当前模式是否在跟随系统
 */
fun Context.isFollowingSystemUiMode(): Boolean {
    // Reads the same preference key as isNightModeEnabled, so the two checks agree on what "-1"
    // means.
    with(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_ui_mode), "-1")!!) {
        return toInt() == -1
    }
}

fun Context.isSystemNightMode(): Boolean {
    val mode = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    // Only an exact MODE_NIGHT_YES counts as night, so automatic or custom modes return false.
    return mode.nightMode == UiModeManager.MODE_NIGHT_YES
}


/**
 * Returns the Deferred from async in this scope. With interval 1000 and initialDelay 500, action
 * first runs after about 500 ms and then every 1000 ms plus its own run time, until the scope is
 * cancelled.
 */
fun CoroutineScope.launchPeriodicAsync(
    interval: Long, // 周期,如果小于等于0只执行一次
    initialDelay: Long = 0,
    action: () -> Unit) = this.async {
    if (initialDelay > 0) delay(initialDelay)
    if (interval <= 0) {
        action()
    } else {
        while (isActive) {
            action()
            delay(interval)
        }
    }
}

/**
 * 执行网络请求
 */
suspend fun <T>networkRequest(
    onRequest:suspend CoroutineScope.() -> Result<T>,
    onSuccess: (Result<T>)->Unit  = {},
    onError: (ResultError)->Unit = {},
    showError: Boolean= true
){
    withContext(Dispatchers.IO){
        // 没有网络或已取消
        if(!NetworkUtils.isConnected() || !isActive){
            if(showError) withContext(Dispatchers.Main){
                    ToastUtils.showShort(R.string.network_unavailable)
                }
            // On this path neither onError nor the failure listener runs, so callers only see the
            // toast, and only when showError is true.
            return@withContext
        }
        try {
            val result = onRequest()
            if (!result.isOK()) {
                val error = ResultError().apply {
                    code = result.code
                    data = result.data
                    message = result.message
                }
                // In this branch onError runs before the listener, and both run on the IO thread
                // rather than Main.
                onError(error)
                Api.failureListener?.onFailure(error, showError)
            }else{
                withContext(Dispatchers.Main){
                    // The data is replaced with the result of toList before onSuccess sees it.
                    result.data = result.data.toList()
                    onSuccess(result)
                }
            }
        }catch (t:Exception){
            // Rethrowing lets the coroutine cancel normally instead of being reported as a failed
            // request.
            if (t is CancellationException) throw t
            t.printStackTrace()
            val resultError = ResultError()
            resultError.code = ResultError.CODE_FAIL
            resultError.message = t.message
            resultError.exception = t
            // Here the listener is called before onError, the reverse of the non-OK branch.
            Api.failureListener?.onFailure(resultError, showError)
            onError(resultError)
        }
    }
}

/**
 * 执行返回单个data的网络请求
 */
suspend fun <T>networkRequestV2(
    block:suspend CoroutineScope.() -> ResultData<T>,
    onSuccess: (ResultData<T>)->Unit = {},
    onError: (ResultError) -> Unit = {},
    showError: Boolean = true
){
    withContext(Dispatchers.IO){
        // 没有网络或已取消
        if(!NetworkUtils.isConnected() || !isActive){
            if(showError) withContext(Dispatchers.Main){
                ToastUtils.showShort(R.string.network_unavailable)
            }
            return@withContext
        }
        try {
            val result = block()
            if (!result.isOK()) {
                val error = ResultError().apply {
                    code = result.code
                    // The single data value is wrapped in a one-element list to fill the error's
                    // data field.
                    data = listOf(result.data)
                    message = result.message
                }
                onError(error)
                Api.failureListener?.onFailure(error, showError)
            }else{
                withContext(Dispatchers.Main){
                    onSuccess(result)
                }
            }
        }catch (t:Exception){
            if (t is CancellationException) throw t
            t.printStackTrace()
            val resultError = ResultError()
            resultError.code = ResultError.CODE_FAIL
            resultError.message = t.message
            resultError.exception = t
            Api.failureListener?.onFailure(resultError, showError)
            onError(resultError)
        }
    }
}

/**
 * Sets the app-wide default night mode through AppCompatDelegate.
 */
fun setNightMode(mode: Int) = AppCompatDelegate.setDefaultNightMode(mode)

/** networkRequest with its reply handler named result. */
suspend fun <T> networkRequestV1(request: suspend CoroutineScope.() -> Result<T>, result: (Result<T>) -> Unit) =
    networkRequest(request, result)

/** networkRequestV2, then onFinish whatever the outcome. */
suspend fun <T> networkRequestV3(
    request: suspend CoroutineScope.() -> ResultData<T>,
    onSuccess: (ResultData<T>) -> Unit = {},
    onError: (ResultError) -> Unit = {},
    onFinish: () -> Unit = {}
) {
    networkRequestV2(request, onSuccess, onError)
    // Runs after networkRequestV2 returns on the no-network, failure and success paths, but not
    // when an exception such as cancellation propagates out of it.
    onFinish()
}

/** networkRequestV2 with its failure handler named onFailed. */
suspend fun <T> networkRequestV4(
    request: suspend CoroutineScope.() -> ResultData<T>,
    onSuccess: (ResultData<T>) -> Unit,
    onFailed: (ResultError) -> Unit = {}
) = networkRequestV2(request, onSuccess, onFailed)

/** networkRequest with all three handlers given. */
suspend fun <T> networkRequestWithCallbacks(
    block: suspend CoroutineScope.() -> Result<T>,
    onSuccess: (Result<T>) -> Unit,
    onError: (ResultError) -> Unit
) = networkRequest(block, onSuccess, onError)
