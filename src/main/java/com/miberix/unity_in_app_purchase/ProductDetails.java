/*
 * Copies one billing Item's listing fields into public fields at construction. The IProductDetails
 * getters then return those fields unchanged.
 */
package com.miberix.unity_in_app_purchase;

import jp.alessandro.android.iab.Item;

public class ProductDetails implements IProductDetails {
    public String productId;
    public String title;
    public String description;
    public String currency;
    public double priceValue;
    public String priceText;

    public ProductDetails(Item skuDetails){
        productId = skuDetails.getSku();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        currency = skuDetails.getCurrency();
        // Holds the price in micros, as getPriceMicros returns it, widened to double. Divide by
        // 1,000,000 to get currency units; for example, 1990000 becomes 1.99.
        priceValue = skuDetails.getPriceMicros();
        // Keeps the store's own formatted price string for display.
        priceText = skuDetails.getPrice();
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public double getPriceValue() {
        return priceValue;
    }

    @Override
    public String getPriceText() {
        return priceText;
    }
}
