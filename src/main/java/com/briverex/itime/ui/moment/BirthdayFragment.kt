/*
 * Detail screen for a birthday moment. onChanged runs after the superclass handler and returns
 * early while moment is null. Otherwise it binds the countdown view, the photo and the date
 * fields. It shows lunar year, month and Chinese zodiac when dateType is 1, and solar year,
 * month-day and star sign otherwise. A lottie animation starts when the target date is today or
 * when the countdown expires. Clicks play animations, toggle and save anniversaryMode, or open
 * zodiac details through the tag stored during binding.
 */
package com.briverex.itime.ui.moment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.nlf.calendar.util.SolarUtil
import com.briverex.itime.R
import com.briverex.itime.activity.PhotoViewerActivity
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.FragmentBirthdayBinding
import com.briverex.itime.ui.text.CountdownView
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.getImageOrDefault
import com.briverex.itime.util.isToday
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.formatMonthDay
import com.briverex.itime.util.ext.getTargetDateTime
import com.briverex.itime.util.ext.startIfNotPlaying
import com.briverex.itime.util.ext.toLunar
import com.briverex.itime.util.ext.toSolar
import app.moment.MomentRepository

@StabilityInferred(parameters = 0)
class BirthdayFragment : BaseDetailFragment(), View.OnClickListener {

  companion object {
    private const val TAG = "BirthdayFragment"

    fun tag(): String = TAG

    /**
     * Stores the id under the key "id" in the arguments bundle, which is kept when the system
     * recreates the fragment.
     */
    fun newInstance(id: Long): BirthdayFragment {
      val args = Bundle()
      args.putLong("id", id)
      val fragment = BirthdayFragment()
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Assigned in onCreateView; reading it any earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var mBinding: FragmentBirthdayBinding

  override fun onChanged(moments: List<Moment>) {
    super.onChanged(moments)
    // Until moment is set, the blank Moment assigned in onCreateView stays bound.
    if (moment == null) {
      return
    }
    mBinding.countdownView.moment = moment!!
    mBinding.countdownView.showPrefix = true
    mBinding.moment = moment
    val imageUrl = moment!!.getImageOrDefault(requireContext())
    ImageLoader.with(this).load(imageUrl).centerCrop().into(mBinding.imgPhoto)

    // 计算距离目标日期还有多久
    val builder = CountdownBuilder(requireContext())
      .setMoment(moment!!)
      .setRoundToDay(true)
      .build()
    builder.insert(0, moment!!.name + getString(R.string.comma))
    if (!moment!!.note.isNullOrEmpty()) {
      builder.append(".\n").append(moment!!.note)
    }
    val solarDate = moment!!.sourceSolarDate
    val targetDate = moment!!.getTargetDateTime()
    if (targetDate.isToday()) {
      mBinding.lottie.startIfNotPlaying()
    }
    // dateType 1 takes the lunar branch. The solar source date is converted to show the Gan-Zhi
    // year, the month number with the Chinese day, and the target date in format_mm_dd.
    if (moment!!.dateType == 1) {
      val solarToLunar = solarDate.toLunar()
      mBinding.tvYear.text = solarToLunar.yearInGanZhi
      mBinding.tvDate.text = (solarToLunar.month.toString() + "月" + solarToLunar.dayInChinese)
      mBinding.tvBirthday.text = targetDate.toString(getString(R.string.format_mm_dd))
      val yearZodiacs =
        resources.getStringArray(R.array.emoji_zodiac_cn)
      // yearZhiIndex selects the emoji, so emoji_zodiac_cn needs one entry per earthly branch, in
      // branch order.
      mBinding.tvZodiac.text = yearZodiacs[solarToLunar.yearZhiIndex]
      // The tag keeps the zodiac animal name so a click can pass it to showZodiacDetail.
      mBinding.tvZodiac.tag = solarToLunar.yearShengXiao
    } else {
      mBinding.tvYear.text = solarDate.year.toString()
      mBinding.tvDate.text = solarDate.formatMonthDay()
      val yearZodiacs =
        resources.getStringArray(R.array.emoji_zodiac)
      val yearZodiac = solarDate.toSolar().xingZuo
      // The star sign is looked up by its position in SolarUtil.XINGZUO, so emoji_zodiac must
      // follow that order. indexOf returns -1 for a name that is not in the list.
      mBinding.tvZodiac.text = yearZodiacs[SolarUtil.XINGZUO.indexOf(yearZodiac)]
      mBinding.tvZodiac.tag = yearZodiac
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.img_balloon -> {
        mBinding.lottie.playAnimation()
      }
      R.id.img_switch -> {
        mBinding.imgSwitch.playAnimation()
        // Flips the mode and saves the moment each time. For example, 1 becomes 0, 0 becomes 1,
        // and any other value also becomes 1.
        if (moment!!.anniversaryMode == 1) {
          moment!!.anniversaryMode = 0
          MomentRepository.saveMoment(moment!!)
        } else {
          moment!!.anniversaryMode = 1
          MomentRepository.saveMoment(moment!!)
        }
      }
      R.id.linear_zodiac -> {
        // Before onChanged binds a moment the tag is null, and Kotlin's nullable toString turns it
        // into the text "null".
        showZodiacDetail(mBinding.tvZodiac.tag.toString())
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    mBinding = FragmentBirthdayBinding.inflate(layoutInflater)
    // This blank Moment gives the data-binding layout a value to read until onChanged replaces it
    // with the real moment.
    mBinding.moment = Moment()
    return mBinding.root
  }

  override fun onResume() {
    super.onResume()
    // The countdown resumes in onResume but pauses only in onStop, so it keeps ticking while the
    // fragment is paused yet still visible.
    mBinding.countdownView.onResume()
  }

  override fun onStop() {
    super.onStop()
    mBinding.countdownView.onPause()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mBinding.countdownView.applyStyle()
    mBinding.countdownView.setMargin(dpToPx(8))
    mBinding.countdownView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_space_shuttle_2))
    mBinding.countdownView.setItemTextSize(28f, 12f)
    // When the countdown runs out on screen, the same animation used for a target date of today
    // starts.
    mBinding.countdownView.onExpiredListener = object : CountdownView.OnExpiredListener {
      override fun onExpired() {
        mBinding.lottie.startIfNotPlaying()
      }
    }
    mBinding.imgPhoto.setOnClickListener { openPhotoViewer(it) }
    mBinding.linearZodiac.setOnClickListener(this)
    mBinding.imgBalloon.setOnClickListener(this)
    mBinding.imgSwitch.setOnClickListener(this)
  }

  private fun openPhotoViewer(view: View) {
    // moment!! throws if the photo is tapped before a moment is bound.
    PhotoViewerActivity.start(requireContext(), moment!!.getImageOrDefault(requireContext()), moment!!.name)
  }
}
