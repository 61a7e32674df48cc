// Stand-in for the in-app billing helper library's Purchase (outside code, not served): an owned product, named by its SKU.
package com.valbevan.billing;

public class Purchase {
	final String sku;

	/** Only tests make purchases, to put into IabHelper.ownedPurchases. */
	public Purchase(String sku) {
		this.sku = sku;
	}
}
