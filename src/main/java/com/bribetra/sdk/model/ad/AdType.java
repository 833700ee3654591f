/*
 * The ad format named in error reports; INTERSTITIAL is its only value.
 */
package com.bribetra.sdk.model.ad;

public enum AdType {
    INTERSTITIAL
}
