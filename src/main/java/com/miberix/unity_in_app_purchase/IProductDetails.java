/*
 * Read-only view of one product's store listing, giving its identity, text and price.
 */
package com.miberix.unity_in_app_purchase;

public interface IProductDetails {
    String getProductId();
    String getTitle();
    String getDescription();
    String getCurrency();
    double getPriceValue();
    String getPriceText();
}
