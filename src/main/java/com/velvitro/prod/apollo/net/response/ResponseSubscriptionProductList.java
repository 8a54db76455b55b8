/*
 * Response for the subscription screen: the subscription products, owned amount, the shared coin
 * and grade fields, grade page URLs and a detail page URL, all filled by Gson from keys of the
 * same name. It extends BaseResponse directly, so these fields are declared again here rather than
 * inherited from ResponseProductInfoBase.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseSubscriptionProductList extends BaseResponse {

    @SerializedName("products")
    public List<SubscriptionProductData> products;

    /** 所持数 */
    @SerializedName("ownAmount")
    public String ownAmount;

    /** 現在のコイン数 */
    @SerializedName("currentCoinCount")
    public int currentCoinCount;

    /** 対象商品群の開始コイン数 */
    @SerializedName("startCoinCount")
    public int startCoinCount;

    /** 対象商品群の終了コイン数 */
    @SerializedName("nextCoinCount")
    public int nextCoinCount;

    /** 現在のグレード */
    @SerializedName("currentGrade")
    public int currentGrade;

    /** 次のグレード */
    @SerializedName("nextGrade")
    public int nextGrade;

    /** 現在の購入対象のグレード */
    @SerializedName("startGrade")
    public int startGrade;

    /** グレードCP別コイン増加量 */
    @SerializedName("gradeCpCoinUp")
    public int gradeCpCoinUp;

    /** 次の購入対象のグレード */
    @SerializedName("openGradeCp")
    public int openGradeCp;

    /** グレード詳細画面に表示するウェブページ */
    @SerializedName("gradePopupUrl")
    public String gradePopupUrl;

    /** グレード案内ポップアップ画面に表示するウェブページ */
    @SerializedName("gradeInfoUrl")
    public String gradeInfoUrl;

    /** グレードの詳細画面に表示するウェブページ */
    @SerializedName("gradeDetailUrl")
    public String gradeDetailUrl;

    @SerializedName("detailUrl")
    public String detailUrl;

    /**
     * Builds the base text, then the product list via List.toString, which calls
     * SubscriptionProductData.toString for each entry inside brackets, then ownAmount and
     * detailUrl; the other fields are not printed.
     */
    @Override
    public String toString(){
        return super.toString() +
                "products=" + (this.products == null ? "null" : this.products) +
                "\r\n" +
                "ownAmount=" + this.ownAmount +
                "\r\n" +
                "detailUrl=" + this.detailUrl +
                "\r\n";
    }
}
