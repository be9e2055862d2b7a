package com.selrania.doron.nirvana.store_utils;

/**
 * A product's listing in the store: its id, title and formatted price.
 */
public class SkuDetails {
	String sku;
	String title;
	/**
	 * The price is kept as the store's formatted text, not a number, so it is shown as given.
	 */
	String price;

	public SkuDetails(String sku, String title, String price) {
		this.sku = sku;
		this.title = title;
		this.price = price;
	}
	public String getSku() { return sku; }
	public String getTitle() { return title; }
	public String getPrice() { return price; }
	public String toString() { return "SkuDetails: " + sku + " " + title + " " + price; }
}
