// Stand-in for Google Mobile Ads' MediationAdRequest: what the mediation host tells an adapter about the request.
package com.google.android.gms.ads.mediation;

import android.location.Location;

/** The targeting of one ad request that the host passes to an adapter. */
public interface MediationAdRequest {

    /** The user's location, or null. */
    Location getLocation();
}
