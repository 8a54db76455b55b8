/*
 * Carries the server's per-feature update timestamps, nested in one UpdateData object that Gson
 * fills from the updateData key. All seven values are kept as strings, so any parsing or
 * comparison is left to the caller, and toString dumps them for logs.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class ResponseBadgeUpdate extends BaseResponse {

    @SerializedName("updateData")
    public UpdateData updateData;

    @Keep
    public class UpdateData {

        @SerializedName("mapUpdateDate")
        public String mapUpdateDate;

        @SerializedName("gachaUpdateDate")
        public String gachaUpdateDate;

        @SerializedName("showUpdateDate")
        public String showUpdateDate;

        @SerializedName("visitedUpdateDate")
        public String visitedUpdateDate;

        @SerializedName("townSale")
        public String townSale;

        @SerializedName("clubUpdateDate")
        public String clubUpdateDate;

        @SerializedName("boardUpdateDate")
        public String boardUpdateDate;
    }

    /**
     * Prints only the update data's fields, each once. Each line ends with CRLF, and a null field
     * is written as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The base response's own text is written first, before any update field.
        builder.append(super.toString());
        if (updateData != null) {
            // Fields are printed in a fixed order that differs from their declaration order,
            // starting with gachaUpdateDate; e.g. a null gachaUpdateDate gives the line
            // gachaUpdateDate=null followed by CRLF.
            builder.append("gachaUpdateDate=");
            builder.append(updateData.gachaUpdateDate == null ? "null" : updateData.gachaUpdateDate);
            builder.append("\r\n");
            builder.append("mapUpdateDate=");
            builder.append(updateData.mapUpdateDate == null ? "null" : updateData.mapUpdateDate);
            builder.append("\r\n");
            builder.append("showUpdateDate=");
            builder.append(updateData.showUpdateDate == null ? "null" : updateData.showUpdateDate);
            builder.append("\r\n");
            builder.append("townSale=");
            builder.append(updateData.townSale == null ? "null" : updateData.townSale);
            builder.append("\r\n");
            builder.append("visitedUpdateDate=");
            builder.append(updateData.visitedUpdateDate == null ? "null" : updateData.visitedUpdateDate);
            builder.append("\r\n");
            builder.append("clubUpdateDate=");
            builder.append(updateData.clubUpdateDate == null ? "null" : updateData.clubUpdateDate);
            builder.append("\r\n");
            builder.append("boardUpdateDate=");
            builder.append(updateData.boardUpdateDate == null ? "null" : updateData.boardUpdateDate);
            builder.append("\r\n");
        } else {
            // When the whole object is missing, this single entry is written without a trailing
            // CRLF.
            builder.append("updateData=null");
        }
        return builder.toString();
    }
}
