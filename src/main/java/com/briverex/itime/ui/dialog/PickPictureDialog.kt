/*
 * Shows a bottom-sheet grid of picture URLs to choose from for a moment. The grid starts with the
 * preset URLs from app settings. On creation it fetches 8:5 pictures from the media API and
 * rebuilds the list: remote images already used by moments come first, then the fetched ones.
 * Tapping a tile passes its URL to onTemplateSelected and leaves the sheet open; the confirm
 * button calls onPickImage and dismisses. presetUrls stays the adapter's backing list, so click
 * positions map back to URLs.
 */
package com.briverex.itime.ui.dialog

import account.AccountManager
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MediaRatio
import com.briverex.itime.api.result.enums.MediaType
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.api.service.MediaApi
import com.briverex.itime.databinding.DialogPickImageBinding
import com.briverex.itime.ui.GridSpacingItemDecoration
import com.briverex.itime.ui.adapter.ImageAdapter
import com.briverex.itime.util.dpToPixels
import com.briverex.itime.util.ext.networkRequest
import config.AppSettings
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.moment.MomentRepository

class PickPictureDialog(
    context: Activity,
    listener: PickCallback? = null
) : BottomSheetDialog(context, R.style.BottomSheetDialog), KoinComponent {

    val activity: Activity = context
    /**
     * Mutable so a caller can attach or swap the callback after construction; when null, clicks
     * still send analytics events and the confirm button still dismisses.
     */
    var listener: PickCallback? = listener
    val binding = DialogPickImageBinding.inflate(LayoutInflater.from(activity))
    /**
     * Copied into a mutable list because getPictures rewrites it in place and onItemClicked reads
     * it by position.
     */
    val presetUrls = AppSettings.getInstance().getPresetImageUrls().toMutableList()
    val mediaApi: MediaApi by inject()

    // Remote images already used by moments, birthdays excluded
    private var selectedUrls =
        MomentRepository.findActiveNonTimeUsage().filter {
            // Read once when the dialog is built, so moments that change while it is open are not
            // reflected.
            it.image?.startsWith("http") == true && it.type != MomentType.BIRTHDAY
        }.mapNotNull { it.image }.toSet()
    private val scope = MainScope()
    val adapter = ImageAdapter()

    init {
        binding.recyclerView.run {
            // The span count of 3 must match the one passed to GridSpacingItemDecoration, or the
            // spacing will not line up with the columns.
            layoutManager = GridLayoutManager(activity, 3).apply {
                orientation = GridLayoutManager.VERTICAL
            }
            adapter = this@PickPictureDialog.adapter.apply {
                addData(presetUrls)
            }
            addItemDecoration(
                GridSpacingItemDecoration(3, GRID_SPACING_DP.dpToPixels(), false)
            )
        }
        setContentView(binding.root)
        binding.btnPickImage.setOnClickListener(this::onConfirmClicked)
        adapter.setOnItemClickListener { quickAdapter, view, index -> onItemClicked(quickAdapter, view, index) }
        scope.launch {
            getPictures()
        }
    }

    private fun onConfirmClicked(view: View) {
        MobclickAgent.onEvent(activity, "PICK_MOMENT_IMAGE")
        listener?.onPickImage()
        dismiss()
    }

    private fun onItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, index: Int) {
        // The index is the adapter position, which matches presetUrls because getPictures hands
        // this same list to setList.
        val item = presetUrls[index]
        val props = hashMapOf(
            "url" to item,
            "index" to "$index",
            "user" to (AccountManager.currentUser?.id?.toString()
                ?: "null")
        )
        MobclickAgent.onEvent(activity, "PICK_TEMPLATE_IMAGE", props)
        LogUtils.i(index)
        listener?.onTemplateSelected(item)
    }

    private suspend fun getPictures() {
        withContext(Dispatchers.IO) {
            networkRequest({
                mediaApi.getMedia(MediaType.PICTURE, MediaRatio.RATIO_8_5)
            }, { result ->
                val newUrls = result.data.map { it.url }
                // Used images stay first even if the API does not return them, and duplicates are
                // skipped. Example: selectedUrls {a, b} with fetched [b, c] gives [a, b, c].
                presetUrls.clear()
                presetUrls.addAll(selectedUrls)
                newUrls.forEach {
                    if (!presetUrls.contains(it)) {
                        presetUrls.add(it)
                    }
                }
                adapter.setList(presetUrls)
            })
        }
    }

    interface PickCallback {
        fun onPickImage()
        fun onTemplateSelected(imageUrl: String)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    companion object {
        private const val GRID_SPACING_DP = 8
    }
}
