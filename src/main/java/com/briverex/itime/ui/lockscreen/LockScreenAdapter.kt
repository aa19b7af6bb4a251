/*
 * Binds Moment cards for the lock screen stack from its own copy of the list: image, date text,
 * name and a countdown for each card. Countdowns run only in the top two layout positions when
 * attached and stop when a holder is recycled. cycleFirstMoment rotates the first moment to the
 * end with remove and insert notifications, and setData replaces the whole list.
 */
package com.briverex.itime.ui.lockscreen

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.getImageOrDefault
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.getDetailedDateText

class LockScreenAdapter : RecyclerView.Adapter<LockScreenViewHolder>() {

    private val moments = ArrayList<Moment>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LockScreenViewHolder {
        return LockScreenViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_lock_screen_moment, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LockScreenViewHolder, position: Int) {
        val moment = moments[position]
        ImageLoader.with(holder.albumView)
            .asBitmap()
            .load(moment.getImageOrDefault(holder.albumView.context))
            .into(holder.albumView)
        holder.dateView.text = moment.getDetailedDateText(true)
        holder.nameView.text = moment.name
        holder.countdownView.moment = moment
        // Margins and text sizes are set on every bind, so a recycled holder always gets the
        // lock-screen sizing.
        holder.countdownView.setMargin(dpToPx(6))
        holder.countdownView.setItemTextSize(28f, 14f)
        holder.countdownView.setUnitsMargin(dpToPx(4))
    }

    override fun getItemCount(): Int {
        return moments.size
    }

    override fun onViewAttachedToWindow(holder: LockScreenViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Positions 0 and 1 are the top card and the one beneath it; deeper cards stay paused.
        if (holder.layoutPosition == 0 || holder.layoutPosition == 1) {
            holder.countdownView.onResume()
        } else {
            holder.countdownView.onPause()
        }
    }

    override fun onViewRecycled(holder: LockScreenViewHolder) {
        super.onViewRecycled(holder)
        // Stops a holder's countdown before it is reused for another moment.
        holder.countdownView.onPause()
    }

    /**
     * Move the first card to the end
     * @return new first card
     */
    fun cycleFirstMoment(): Moment {
        // The list must not be empty, since removeAt(0) would throw; with one moment it is removed
        // and re-added, returning the same moment.
        moments.removeAt(0)
            .also {
                notifyItemRemoved(0)
            }.also {
                moments.add(it)
                notifyItemInserted(moments.size - 1)
            }
        return moments[0]
    }

    fun setData(data: List<Moment>) {
        moments.clear()
        moments.addAll(data)
        // Full refresh because the whole list is replaced at once.
        notifyDataSetChanged()
    }
}
