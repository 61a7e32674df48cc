// Stand-in for the in-app billing helper library's SkuDetails (outside code, not served): a product's listing in the store.
package com.valbevan.billing;

public class SkuDetails {
	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
