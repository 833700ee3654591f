/*
 * Marks adapters for native ads; it adds nothing to MediationAdapter.
 */
package com.bribetra.sdk.mediation.nativead;

import com.bribetra.sdk.mediation.MediationAdapter;

public interface NativeMediationAdapter extends MediationAdapter {
}
