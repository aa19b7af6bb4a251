/*
 * Lets the user copy or refresh the account's calendar export link and manage an ICS subscription.
 * The view model's token and loading LiveData drive the link field and the refresh button.
 * Subscribe and unsubscribe update the shown button at once: unsubscribe appears once the URL
 * input is non-empty after subscribe(), and it clears the input and hides itself while the
 * unsubscribe runs on the IO dispatcher. A URL stored earlier is put back into the input when the
 * screen is created.
 */
package com.briverex.itime.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClipboardUtils
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityIcalendarBinding
import com.briverex.itime.db.repository.KeyValueRepository
import com.briverex.itime.util.AccountKeys
import com.briverex.itime.util.RetrofitClient
import com.briverex.itime.util.calendar.IcsSubscriptionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The account's ICS export link (copy, refresh) and the ICS subscription (subscribe, unsubscribe). */
class ICalendarActivity : BaseActivity() {
    private val vm: ICalendarViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityIcalendarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.lifecycleOwner = this
        binding.calendarViewModel = vm
        binding.titleLayout.backButton.setOnClickListener { finish() }
        // An empty token shows an empty field rather than a link ending in "ics/".
        vm.token.observe(this) { binding.exportLinkEdit.setText(if (it.isEmpty()) "" else exportLink(it)) }
        // Refresh stays disabled while a load is running.
        vm.loading.observe(this) { binding.refreshButton.isEnabled = !it }
        binding.copyButton.setOnClickListener {
            val link = binding.exportLinkEdit.text.toString()
            // Nothing is copied and no toast is shown while the field is empty.
            if (link.isNotEmpty()) {
                ClipboardUtils.copyText(link)
                showToast(R.string.ical_copied)
            }
        }
        binding.refreshButton.setOnClickListener { vm.refreshToken() }
        // Throws if the layout has no view with this id.
        val unsubscribe: Button = ViewCompat.requireViewById(binding.root, R.id.btn_unsubscribe)
        // A stored subscription URL is put back into the input, and the unsubscribe button is
        // shown.
        val subscribed = KeyValueRepository.get(AccountKeys.icsSubscriptionKey())?.value
        if (!subscribed.isNullOrEmpty()) {
            vm.urlInput.value = subscribed
            unsubscribe.visibility = View.VISIBLE
        }
        binding.subscribeButton.setOnClickListener {
            vm.subscribe()
            // The input is read after subscribe() returns, and the button is shown only if the
            // input is not empty.
            if (!vm.urlInput.value.isNullOrEmpty()) unsubscribe.visibility = View.VISIBLE
        }
        unsubscribe.setOnClickListener {
            // The stored subscription is removed on the IO dispatcher, while the input and the
            // button are cleared at once without waiting.
            lifecycleScope.launch(Dispatchers.IO) { IcsSubscriptionUtil.unsubscribe() }
            vm.urlInput.value = ""
            unsubscribe.visibility = View.GONE
        }
    }

    companion object {
        /** The address the server serves the account's calendar feed at. */
        fun exportLink(token: String) = RetrofitClient.BASE_URL + "ics/" + token

        fun start(context: Context) = context.startActivity(Intent(context, ICalendarActivity::class.java))
    }
}
