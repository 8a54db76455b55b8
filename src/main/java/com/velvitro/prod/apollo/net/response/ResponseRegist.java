/*
 * Registration response carrying a uuid and a key string on top of the base response.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class ResponseRegist extends BaseResponse {
    /** uuid */
    @SerializedName("uuid")
    public String uuid;

    /** key */
    @SerializedName("key")
    public String key;

    /**
     * Prints the base text followed by the uuid and key lines, each ending in CRLF; a null value
     * prints as "null".
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("uuid=" + (this.uuid == null ? "null" : this.uuid));
        builder.append("\r\n");
        builder.append("key=" + (this.key != null ? this.key : "null"));
        builder.append("\r\n");
        return builder.toString();

    }
}
