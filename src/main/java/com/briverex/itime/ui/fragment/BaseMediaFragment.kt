/*
 * Fetches media lists from MediaApi into a three-column grid, gates an item behind stored unlock
 * flags, and returns the chosen media to the host activity. Subclasses supply the ratio through
 * getMediaRatio and call loadMedia with a type. Each fetched item is appended to the lazily built
 * adapter. ensureMediaUnlocked runs an action once access is granted, and finishWithMedia then
 * reports the result. The binding is set in onCreateView before onViewCreated wires the list to
 * it.
 */
package com.briverex.itime.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import account.AccountManager
import com.blankj.utilcode.util.ScreenUtils
import com.briverex.itime.R
import com.briverex.itime.api.result.Media
import com.briverex.itime.api.result.enums.MediaRatio
import com.briverex.itime.api.result.enums.MediaType
import com.briverex.itime.api.service.MediaApi
import com.briverex.itime.databinding.FragmentMediaBinding
import com.briverex.itime.ui.GridSpacingItemDecoration
import com.briverex.itime.ui.adapter.MediaAdapter
import com.briverex.itime.ui.dialog.TipDialog
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.ad.UtilsTransActivity
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.networkRequestV1
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getKoin

abstract class BaseMediaFragment : BaseFragment() {

    /**
     * Built on first access through the overridable createAdapter, so a subclass's adapter is the
     * one used.
     */
    protected val adapter: MediaAdapter by lazy {
        createAdapter()
    }

    private val mediaApi: MediaApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get()
    }

    private lateinit var mBinding: FragmentMediaBinding

    protected val premiumDialog: TipDialog by lazy {
        TipDialog(
            requireContext(),
            R.string.premium_motion_bg
        )
    }

    private var media: Media? = null

    abstract fun getMediaRatio(): MediaRatio

    /**
     * Launches in the fragment's lifecycle scope and runs the API call on the IO dispatcher.
     * Existing adapter items are kept, so calling this twice appends the list a second time.
     */
    protected fun loadMedia(mediaType: MediaType) {
        lifecycleScope.launch {
            networkRequestV1(
                request = {
                    withContext(Dispatchers.IO) {
                        mediaApi.getMedia(mediaType, getMediaRatio())
                    }
                },
                result = {
                    it.data.forEach { media ->
                        if (AccountManager.getInstance().isPremium()) {
                            media.adRequired = false
                            media.premiumRequired = false
                        }
                        media.local = false
                        adapter.addData(media)
                    }
                }
            )
        }
    }

    /**
     * A true preference stored under mediaName runs action at once. Otherwise the tip dialog shows
     * while its flag is true, which is the default. Once the flag is false, UtilsTransActivity is
     * started and its onResult runs action.
     */
    protected fun ensureMediaUnlocked(mediaName: String, action: () -> Unit) {
        if (preferences.getBoolean(mediaName, false)) {
            action()
            return
        }

        // Show the upgrade tip until the user chooses to continue, then unlock through the trans activity
        if (preferences.getBoolean("Daexieceij9o", true)) {
            val dialog = TipDialog(requireContext(), R.string.premium_upgrade_tip_video)
            dialog.setActionButton(getString(R.string.ignore_and_continue)) {
                dialog.dismiss()
                // The flag is cleared before the retry so the recursive call takes the
                // UtilsTransActivity branch instead of reopening the dialog.
                preferences.edit().putBoolean("Daexieceij9o", false).apply()
                ensureMediaUnlocked(mediaName, action)
            }
                .show()
        } else {
            UtilsTransActivity.start(requireActivity(), null, object : UtilsTransActivity.Callback() {
                override fun onResult() {
                    super.onResult()
                    action()
                }
            })
        }
    }

    /**
     * The result carries the url and the enum name of the media type. finish() only schedules
     * closing, so requireContext still works for tracking afterwards.
     */
    protected fun finishWithMedia(url: String, media: Media) {
        val data = Intent()
        data.putExtra("url", url)
        data.putExtra("type", media.type.name)
        requireActivity().setResult(Activity.RESULT_OK, data)
        requireActivity().finish()
        AnalyticsTracker.trackMediaSelected(requireContext(), media, AccountManager.isPremium())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentMediaBinding.inflate(inflater)
        return mBinding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved while media is null.
        media?.let {
            outState.putString("url", it.url)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = GridLayoutManager(requireContext(), 3)
        mBinding.recyclerView.layoutManager = layoutManager
        mBinding.recyclerView.adapter = adapter
        mBinding.recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 8.dpToPx(), false))
    }

    open fun createAdapter(): MediaAdapter {
        // Integer math runs left to right. For a 1080 px screen: 1080 / 3 = 360, × 14 = 5040, / 9
        // = 560, so the adapter gets 14/9 of one column's width.
        val width = ScreenUtils.getScreenWidth() / 3 * 14 / 9
        return MediaAdapter(width)
    }
}
