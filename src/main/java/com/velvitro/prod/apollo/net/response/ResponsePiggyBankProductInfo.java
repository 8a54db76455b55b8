/*
 * Piggy bank screen response: the shared coin and grade fields plus the list of piggy bank
 * products.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsePiggyBankProductInfo extends ResponseProductInfoBase {
    /** システム上ブタの商品リスト */
    @SerializedName("piggyBankProducts")
    public List<PiggyBankProductData> piggyBankProducts;
}
