/*
 * Gson-mapped piggy bank product: pig id, product id, state and two coin counts, all boxed so a
 * missing JSON key leaves the field null.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

public class PiggyBankProductData {
    /** pigId */
    @SerializedName("pigId")
    public Integer pigId;
    /** productId */
    @SerializedName("productId")
    public String productId;
    /** state */
    @SerializedName("state")
    public Integer state;
    /** coinNum */
    @SerializedName("coinNum")
    public Integer coinNum;
    /** payCoinNum */
    @SerializedName("payCoinNum")
    public Integer payCoinNum;
}
