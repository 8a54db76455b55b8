// Stand-in for Google Mobile Ads' AdRequest: only the error codes a mediation adapter reports.
package com.google.android.gms.ads;

/** Error codes of a failed ad load (values as in the Google Mobile Ads API). */
public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}
}
