// Stand-in for the in-app billing helper library's Inventory (outside code, not served): the owned purchases and
// product listings a store query returned. The stand-in store lists no products.
package com.valbevan.billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	Inventory(List<Purchase> owned) {
		for (Purchase purchase : owned) {
			purchases.put(purchase.sku, purchase);
		}
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}
}
