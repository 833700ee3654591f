package com.bribetra.sdk.model.ad;

/**
 * The size that the SDK's core asks a banner adapter for.
 */
public class BannerSize {
}
