/*
 * Holds one time-limited product read from JSON by Gson: term id, start and end times, pop-up and
 * banner image paths and product id; every field is boxed or a string, so a missing key leaves
 * null.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

public class LimitedProductData {
    /** limitedTermId */
    @SerializedName("limitedTermId")
    public Integer limitedTermId;
    /** startTime */
    @SerializedName("startTime")
    public Long startTime;
    /** endTime */
    @SerializedName("endTime")
    public Long endTime;
    /** popImagePath */
    @SerializedName("popImagePath")
    public String popImagePath;
    /** bannerImagePath */
    @SerializedName("bannerImagePath")
    public String bannerImagePath;
    /** productId */
    @SerializedName("productId")
    public String productId;
}
