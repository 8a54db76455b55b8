/*
 * One subscription product as mapped by Gson: id, an int in-use marker, detail URL, an int
 * subscription type, and string type, title and price.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

public class SubscriptionProductData {

    @SerializedName("productId")
    public String productId;

    @SerializedName("inUse")
    public int inUse;

    @SerializedName("detailUrl")
    public String detailUrl;

    @SerializedName("subscriptionType")
    public int subscriptionType;

    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("price")
    public String price;

    /**
     * Prints productId, inUse, detailUrl and subscriptionType, one CRLF-ended line each; type,
     * title and price are left out, and a null detailUrl prints as "null".
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("productId=" + (this.productId == null ? "null" : this.productId));
        builder.append("\r\n");
        builder.append("inUse=" + this.inUse);
        builder.append("\r\n");
        builder.append("detailUrl=" + this.detailUrl);
        builder.append("\r\n");
        builder.append("subscriptionType=" + this.subscriptionType);
        builder.append("\r\n");
        return builder.toString();
    }
}
