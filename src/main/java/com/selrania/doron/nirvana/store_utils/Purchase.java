package com.selrania.doron.nirvana.store_utils;

/**
 * A product the user owns, as reported by the store's billing service.
 */
public class Purchase {
	String sku;

	/**
	 * Holds only the sku, which Inventory uses as the key for owned products.
	 */
	public Purchase(String sku) {
		this.sku = sku;
	}
	public String getSku() { return sku; }
	public String toString() { return "PurchaseInfo: " + sku; }
}
