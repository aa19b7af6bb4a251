/*
 * Binds each plan's text, price and optional promotion, and marks the row whose plan is the one
 * held in selected. selectPlan rebinds every row so the previous choice clears.
 */
package com.briverex.itime.ui.adapter

import com.briverex.itime.R
import com.briverex.itime.api.result.PremiumPlan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.Locale

/** The premium page's plan grid; one plan at a time is selected. */
class PremiumPlanAdapter : BaseQuickAdapter<PremiumPlan, BaseViewHolder>(R.layout.item_premium_plan) {

    private var selected: PremiumPlan? = null

    fun selectPlan(plan: PremiumPlan) {
        selected = plan
        notifyDataSetChanged()
    }

    fun selectedPlan(): PremiumPlan? = selected

    override fun convert(holder: BaseViewHolder, item: PremiumPlan) {
        holder.setText(R.id.tv_plan_content, item.content)
        // Used when formattedPrice is null; a fee of 30 gives "¥30.00", and Locale.ROOT keeps the
        // dot as decimal separator.
        holder.setText(R.id.tv_plan_price, item.formattedPrice ?: String.format(Locale.ROOT, "¥%.2f", item.fee))
        holder.setText(R.id.tv_plan_promotion, item.promotionContent)
        holder.setGone(R.id.tv_plan_promotion, item.promotionContent.isNullOrEmpty())
        // Identity comparison: only the very instance passed to selectPlan highlights, not an
        // equal copy.
        holder.itemView.isSelected = item === selected
    }
}
