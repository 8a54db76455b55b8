/*
 * Holds one regular billing product read from JSON by Gson, with an id, a non-display flag,
 * description, display names, owned amount and event flag. The owned amount and the event flag
 * arrive as strings, not numbers.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

public class ProductData {
    /** 商品ID */
    @SerializedName("productId")
    public String productId;

    /** 非表示フラグ */
    @SerializedName("nonDisplayFlg")
    public int    nonDisplayFlg;

    /** 説明 */
    @SerializedName("description")
    public String description;

    /** 表示名 */
    @SerializedName("displayName")
    public String displayName;

    @SerializedName("subDisplayName")
    public String subDisplayName;

    /** 所持数                          */
    @SerializedName("ownAmount")
    public String ownAmount;

    /** イベントフラグ */
    @SerializedName("eventFlg")
    public String eventFlg;

    /**
     * Writes one key=value entry per line, each ending in CRLF, for every field except
     * subDisplayName; null values print as "null", whether through the explicit checks or through
     * plain string concatenation.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("productId=" + (this.productId == null ? "null" : this.productId));
        builder.append("\r\n");
        builder.append("nonDisplayFlg=" + this.nonDisplayFlg);
        builder.append("\r\n");
        builder.append("description=" + this.description);
        builder.append("\r\n");
        builder.append("displayName=" + this.displayName);
        builder.append("\r\n");
        builder.append("ownAmount=" + this.ownAmount);
        builder.append("\r\n");
        builder.append("eventFlg=" + (this.eventFlg != null ? this.eventFlg : "null"));
        builder.append("\r\n");
        return builder.toString();

    }
}
