/*
 * Binds one card per moment and keeps each MomentTextView it binds in countdownViews. The host's
 * lifecycle calls arrive through LifecycleListener and can then stop or restart every countdown at
 * once. paused records the host's state. Binding and attaching read it, so a card never starts
 * ticking while the host is paused, and detaching stops a card that scrolls away. Long-press
 * dragging is switched on at construction.
 */
package com.briverex.itime.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.ui.text.LifecycleListener
import com.briverex.itime.ui.text.MomentTextView

/** The moments tab list: a card per moment with its live countdown; long-press drags a card. */
class MomentsListAdapter : BaseQuickAdapter<Moment, BaseViewHolder>(R.layout.item_moment), DraggableModule,
    LifecycleListener {
    /**
     * A set, so a recycled view bound many times is held once; entries are added on bind and not
     * removed here.
     */
    private val countdownViews = mutableSetOf<MomentTextView>()
    /**
     * True between the host's onPause and onResume.
     */
    private var paused = false

    init {
        // Clicks on these ids reach the adapter's child-click listener, which the host installs.
        addChildClickViewIds(
            R.id.iv_share, R.id.item_root, R.id.card_moment, R.id.iv_collapse, R.id.img_top,
            R.id.progress_circular, R.id.tv_days, R.id.img_delete, R.id.img_archive
        )
        draggableModule.isDragEnabled = true
    }

    override fun convert(holder: BaseViewHolder, item: Moment) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_date, item.targetDate.toString())
        holder.getView<View>(R.id.linear_actions).visibility = if (item.isExpanded) View.VISIBLE else View.GONE
        holder.getView<MomentTextView>(R.id.tv_days).apply {
            countdownViews.add(this)
            moment = item
            // Pausing first stops any countdown left from the view's previous moment; it is then
            // restarted for the new moment only if the host is not paused.
            onPause()
            if (!paused) onResume()
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // getViewOrNull tolerates holders without tv_days, such as header or footer views.
        if (!paused) holder.getViewOrNull<MomentTextView>(R.id.tv_days)?.onResume()
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // A card that leaves the screen stops ticking even while the host is running.
        holder.getViewOrNull<MomentTextView>(R.id.tv_days)?.onPause()
    }

    override fun onPause() {
        paused = true
        countdownViews.forEach { it.onPause() }
    }

    override fun onResume() {
        paused = false
        countdownViews.forEach { it.onResume() }
    }
}
