package com.briverex.itime.api.result;

import com.briverex.itime.api.result.enums.PremiumDurationType;

/** A membership plan on sale; fee is in fen (1/100 yuan). */
public class PremiumPlan {
    public long id;
    public PremiumDurationType durationType;
    public String content;
    public String promotionContent;
    public String productId;
    public String formattedPrice;
    private int fee;

    public int getFeeInFen() { return fee; }

    public double getFee() { return fee / 100.0; }
}
