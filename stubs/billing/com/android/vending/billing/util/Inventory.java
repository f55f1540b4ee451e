// Stand-in for Google Play in-app billing's helper class of this name (can't be had here).
package com.android.vending.billing.util;

/** The purchases owned, by SKU; the stand-in's inventory owns nothing. */
public class Inventory {

	/**
	 * Google's helper returns the purchase stored for the SKU.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
