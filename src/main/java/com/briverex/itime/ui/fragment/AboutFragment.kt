/*
 * Builds the About screen from four icon-and-title items: a version label, a feedback email, the
 * open-source license and an upgrade check that calls the version API in a coroutine tied to the
 * fragment's lifecycle. The license, user policy and privacy entries each open WebActivity with a
 * URL and a title taken from string resources. onCreateView returns the view made by
 * AboutItemBuilder.create, and onViewCreated then wires the policy and privacy text views, which
 * must exist in that view.
 */
package com.briverex.itime.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.briverex.itime.R
import com.briverex.itime.activity.WebActivity
import com.briverex.itime.api.result.enums.ClientType
import com.briverex.itime.api.service.AppVersionApi
import com.briverex.itime.ui.about.AboutItem
import com.briverex.itime.ui.about.AboutItemBuilder
import com.briverex.itime.ui.dialog.AppVersionDialog
import com.briverex.itime.util.ext.networkRequestV2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

class AboutFragment : BaseFragment() {

    /**
     * Resolved lazily by Koin on first access, which happens on the first tap of the upgrade item.
     */
    private val appVersionApi by inject<AppVersionApi>()


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // One tint colour is resolved once and shared by all four item icons.
        val menuIconColor: Int = ContextCompat.getColor(requireBaseActivity(), R.color.icon)
        // Shown as the version item's title; it is a fixed literal and is not read from the
        // package info.
        val appVersion = "V 7.9.7"

        // No click listener or intent is set, so this item only displays the version text.
        val appVersionItem = AboutItem().also {
            it.setTitle(appVersion)
            it.setIconDrawable(R.drawable.ic_information_outline)
            it.setIconTint(menuIconColor)
        }

        val emailItem = AboutItem().also {
            it.setTitle(getString(R.string.send_email_to_us))
            it.setIconDrawable(R.drawable.ic_email_outline)
            it.setIconTint(menuIconColor)
        }

        val licenseItem = AboutItem().also {
            it.setTitle(getString(R.string.open_source_license))
            it.setIconDrawable(R.drawable.ic_github_circle)
            it.setIconTint(menuIconColor)
            it.setOnClickListener {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra(WebActivity.URL, getString(R.string.url_license))
                intent.putExtra(WebActivity.TITLE, getString(R.string.open_source_license))
                startActivity(intent)
            }
        }

        val upgradeItem = AboutItem().also {
            it.setTitle(getString(R.string.check_upgrade))
            it.setIconDrawable(R.drawable.ic_refresh)
            it.setIconTint(menuIconColor)
            it.setOnClickListener {
                // lifecycleScope cancels this request if the fragment's lifecycle ends before the
                // response arrives.
                lifecycleScope.launch {
                    // app 信息
                    networkRequestV2(
                            {
                                // The call is moved to the IO dispatcher so the network wait stays
                                // off the main thread.
                                withContext(Dispatchers.IO) {
                                    appVersionApi.checkUpgrade(ClientType.ANDROID, 203)
                                }
                            },
                            {
                                // Only the first entry of the returned list is compared, and a
                                // null or empty list shows nothing at all; for example, a
                                // versionCode of 204 opens the dialog, while 203 or lower shows
                                // the latest-version toast.
                                val versionList = it.data
                                if (!versionList.isNullOrEmpty()) {
                                    val newVersion = versionList[0]
                                    // 比较版本信息
                                    if (newVersion.versionCode.toInt() > 203) {
                                        AppVersionDialog.show(requireContext(), newVersion)
                                    } else {
                                        ToastUtils.showLong(getString(R.string.latest_version))
                                    }
                                }
                            },
                    )
                }
            }
        }

        // Items are added in this order: version, email, license, upgrade.
        val about = AboutItemBuilder(context)
                .setRtl(false)
                .setImage(R.drawable.ic_launcher_shadow)
                .addItem(appVersionItem)
                .addItem(emailItem.apply {
                    // The email item gets an ACTION_SEND intent instead of a click listener, and
                    // the message/rfc822 type asks for apps that handle email, with EXTRA_EMAIL
                    // prefilling the recipient.
                    this.setIntent(Intent(Intent.ACTION_SEND).apply {
                        type = "message/rfc822"
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                    })
                })
                .addItem(licenseItem)
                .addItem(upgradeItem)
        return about.create()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findView uses requireView and !!, so this throws if the built layout lacks
        // txt_user_policy.
        val txtUserPolicy = findView<TextView>(R.id.txt_user_policy)
        txtUserPolicy.setOnClickListener {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(WebActivity.URL, getString(R.string.url_agreement))
            intent.putExtra(WebActivity.TITLE, getString(R.string.user_policy))
            startActivity(intent)
        }

        val txtPrivacy = findView<TextView>(R.id.txt_privacy)
        txtPrivacy.setOnClickListener {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(WebActivity.URL, getString(R.string.url_privacy))
            intent.putExtra(WebActivity.TITLE, getString(R.string.privacy))
            startActivity(intent)
        }
    }


}
