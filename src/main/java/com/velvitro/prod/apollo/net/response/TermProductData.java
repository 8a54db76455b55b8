/*
 * One term product as mapped by Gson: id, an int in-use marker, detail URL and an int term type.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

public class TermProductData {

    @SerializedName("productId")
    public String productId;

    @SerializedName("inUse")
    public int inUse;

    @SerializedName("detailUrl")
    public String detailUrl;

    @SerializedName("termType")
    public int termType;

    /**
     * Prints all four fields, one CRLF-ended line each; ints print as numbers and a null string
     * prints as "null".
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
        builder.append("termType=" + this.termType);
        builder.append("\r\n");
        return builder.toString();
    }
}
