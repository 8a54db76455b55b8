/*
 * Pack screen response: the shared coin and grade fields from its base plus pack products, a
 * banner URL and checkShowUrl.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * パック画面の表示に必要な各種データのレスポンス
 */
public class ResponsePackProductInfo extends ResponseProductInfoBase {
    /** パック商品の情報 */
    @SerializedName("packProducts")
    public List<PackProductData> packProducts;
    /** 画面上で使用するバナー画像 */
    @SerializedName("bannerImageUrl")
    public String bannerImageUrl;

    @SerializedName("checkShowUrl")
    public String checkShowUrl;
}
