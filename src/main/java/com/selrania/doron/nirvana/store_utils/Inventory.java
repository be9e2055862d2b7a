package com.selrania.doron.nirvana.store_utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of an inventory query: the details of the products asked about and the products the
 * user owns. Each getter returns null for a product it does not hold.
 */
public class Inventory {
	/**
	 * Keyed by sku, so each product appears at most once.
	 */
	Map<String, SkuDetails> skuMap = new HashMap<>();
	Map<String, Purchase> purchaseMap = new HashMap<>();

	Inventory() { }

	public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }
	public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

	/**
	 * A second entry with the same sku replaces the first, and a null entry throws on getSku().
	 */
	void addSkuDetails(SkuDetails d) { skuMap.put(d.getSku(), d); }
	void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }
}
