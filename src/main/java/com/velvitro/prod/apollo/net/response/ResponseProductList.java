/*
 * Response for the regular billing screen: the product list plus coin counts, grade data, grade
 * page URLs, first-purchase data, link, image and header URLs and one optional time-limited
 * product. Flags such as firstPurchaseFlg are ints, and the purchase deadline and owned amount are
 * strings, so the caller decides how to read them. toString prints only a handful of these for
 * logging.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 課金画面の表示に必要な各種データのレスポンス
 */
public class ResponseProductList extends BaseResponse {

    /** 通常課金商品の情報のリスト */
    @SerializedName("productDataList")
    public List<ProductData> productDataList;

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

    /** 初回購入の期限時間 */
    @SerializedName("firstPurchaseLimitTime")
    public String firstPurchaseLimitTime;

    /** リンクURL */
    @SerializedName("linkUrl")
    public String linkUrl;

    /** 画像URL */
    @SerializedName("imgUrl")
    public String imgUrl;

    /** 所持数 */
    @SerializedName("ownAmount")
    public String ownAmount;

    /** ヘッダー画像URL */
    @SerializedName("headerImgUrl")
    public String headerImgUrl;

    /** 初回購入有効フラグ */
    @SerializedName("firstPurchaseFlg")
    public int firstPurchaseFlg;

    /** 初回購入済みフラグ */
    @SerializedName("firstPurchaseCompFlg")
    public int firstPurchaseCompFlg;

    /**
     * Nested time-limited product, null when the JSON has no limitedProductData key.
     */
    @SerializedName("limitedProductData")
    public LimitedProductData limitedProductData;

    /**
     * Appends the base text, then the product list through List.toString, which wraps the entries
     * in brackets and joins them with ", "; e.g. two products give productDataList=[productId=a
     * CRLF ..., productId=b CRLF ...]. Only the list, ownAmount and three URLs follow; the coin,
     * grade and first-purchase fields are left out.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("productDataList=" + (this.productDataList == null ? "null" : this.productDataList));
        builder.append("\r\n");
        builder.append("ownAmount=" + this.ownAmount);
        builder.append("\r\n");
        builder.append("linkUrl=" + (this.linkUrl == null ? "null" : this.linkUrl));
        builder.append("\r\n");
        builder.append("imgUrl=" + (this.imgUrl == null ? "null" : this.imgUrl));
        builder.append("\r\n");
        builder.append("headerImgUrl=" + (this.headerImgUrl != null ? this.headerImgUrl : "null"));
        builder.append("\r\n");
        return builder.toString();

    }
}
