/*
 * Gson-mapped pack product with an id, a list of shop image URLs, a banner URL, text and an
 * enabled flag; enabled is a Boolean, so it is null when the JSON omits it.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackProductData {
    /** productId */
    @SerializedName("productId")
    public String productId;
    /** shopImageUrls */
    @SerializedName("shopImageUrls")
    public List<String> shopImageUrls;
    /** bannerImageUrl */
    @SerializedName("bannerImageUrl")
    public String bannerImageUrl;
    /** text */
    @SerializedName("text")
    public String text;

    @SerializedName("enabled")
    public Boolean enabled;
}
