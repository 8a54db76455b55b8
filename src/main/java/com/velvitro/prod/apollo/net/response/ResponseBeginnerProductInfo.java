/*
 * Response for beginner billing: the same coin count, grade and grade URL fields as
 * ResponseProductInfoBase, declared here directly on top of BaseResponse, plus a canBilling value.
 * Gson fills the fields from JSON keys of the same name, and any missing numeric key stays 0.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class ResponseBeginnerProductInfo extends BaseResponse {

    @SerializedName("currentCoinCount")
    public int currentCoinCount;

    @SerializedName("startCoinCount")
    public int startCoinCount;

    @SerializedName("nextCoinCount")
    public  int nextCoinCount;

    @SerializedName("currentGrade")
    public int currentGrade;

    @SerializedName("nextGrade")
    public int nextGrade;

    @SerializedName("startGrade")
    public int startGrade;

    @SerializedName("openGradeCp")
    public int openGradeCp;

    @SerializedName("gradePopupUrl")
    public String gradePopupUrl;

    @SerializedName("gradeInfoUrl")
    public String gradeInfoUrl;

    @SerializedName("gradeDetailUrl")
    public String gradeDetailUrl;

    /**
     * This is an int, not a boolean; what each value means is decided by the code that reads it.
     */
    @SerializedName("canBilling")
    public int canBilling;

    /**
     * Prints only canBilling; the base class text is not included.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("canBilling=" + this.canBilling);
        builder.append("\r\n");
        return builder.toString();

    }
}
