/*
 * Renders a simple share card for the Moment whose id is in the arguments, and snapshots it as a
 * Bitmap for the base class's save and share flow. onViewCreated loads the Moment and builds a
 * CountdownBuilder rounded to whole days. It then fills the title, day count and date views.
 * captureBitmap later reads the shareContent view through its drawing cache.
 */
package com.briverex.itime.ui.fragment.share

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.SpanUtils
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.LayoutShareStyleSimpleBinding
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.FontManager
import com.briverex.itime.util.ext.getDateText
import app.moment.MomentRepository
import kotlin.math.abs

class ImageShareStyleV1Fragment : BaseImageShareFragment() {

    companion object {

        fun newInstance(momentId: Long): ImageShareStyleV1Fragment {
            val args = Bundle()
            args.putLong("id", momentId)
            val fragment = ImageShareStyleV1Fragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * moment and countdownBuilder are set in onViewCreated, and reading them before then throws.
     */
    lateinit var mBinding: LayoutShareStyleSimpleBinding
    lateinit var moment: Moment
    lateinit var countdownBuilder: CountdownBuilder

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = LayoutShareStyleSimpleBinding.inflate(inflater, container, false)
        mBinding.lifecycleOwner = this
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val moment = MomentRepository.findById(requireArguments().getLong("id", 1))!!
        this.moment = moment
        mBinding.moment = moment

        countdownBuilder = CountdownBuilder(requireContext())
            .setMoment(moment)
            .setRoundToDay(true)
            .setShowName(true)

        // 设置样式
        mBinding.tvDays.setTypeface(
            FontManager.instance.loadTypeface(FontManager.KOLLEKTIF_BOLD_FONT),
            Typeface.BOLD
        )
        // The title joins the moment name and the builder's since/until label with a single space.
        mBinding.tvTitle.text = SpanUtils.with(mBinding.tvTitle)
            .append(moment.name)
            .append(" ")
            .append(countdownBuilder.getSinceUntilLabel())
            .create()

        // abs drops the sign, so day differences of -12 and 12 both show as 12. Only the title
        // label tells the two apart.
        mBinding.tvDays.text = abs(countdownBuilder.getDayDifference()).toString()
        mBinding.tvDate.text = moment.getDateText(true, false, true)
    }

    /**
     * 截图
     */
    override fun captureBitmap(): Bitmap? {
        // 截图
        mBinding.shareContent.isDrawingCacheEnabled = true
        // The cache is read while it is enabled, and then it is turned off. The Bitmap returned is
        // the one Bitmap.createBitmap makes from it.
        mBinding.shareContent.buildDrawingCache()
        val captureBitmap = Bitmap.createBitmap(mBinding.shareContent.drawingCache)
        mBinding.shareContent.isDrawingCacheEnabled = false
        return captureBitmap
    }
}
