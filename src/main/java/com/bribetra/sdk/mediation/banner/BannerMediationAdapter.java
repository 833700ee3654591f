/*
 * Marks adapters that show banners; it adds nothing to MediationAdapter.
 */
package com.bribetra.sdk.mediation.banner;

import com.bribetra.sdk.mediation.MediationAdapter;

public interface BannerMediationAdapter extends MediationAdapter {
}
