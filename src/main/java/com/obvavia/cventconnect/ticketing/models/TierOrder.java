package com.obvavia.cventconnect.ticketing.models;

import java.io.Serializable;

/**
 * Helper class for representing an order of tickets of a specific tier
 *
 */
public class TierOrder implements Serializable {
    /**
     * Public fields with no checks. A count of zero or below is kept as given.
     */
    public String mName;
    public double mPrice;
    public int mCount;
    public long mShowTierId;

    public TierOrder(String name, double price, int count, long showTierId) {
        mName = name;
        mPrice = price;
        mCount = count;
        mShowTierId = showTierId;
    }
}
