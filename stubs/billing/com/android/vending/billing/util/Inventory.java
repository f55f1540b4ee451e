// Stand-in for Google Play in-app billing's helper class of this name (can't be had here).
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned, by SKU; the stand-in's inventory owns nothing. */
public class Inventory {
	private Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
