/*
 * Shared parent of the pack and piggy bank responses. It holds the current, start and next coin
 * counts, the current, next and start grades, openGradeCp and three grade web page URLs. Gson also
 * fills these inherited fields when it deserializes a subclass, and any missing numeric key leaves
 * 0. It adds no toString of its own.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class ResponseProductInfoBase extends BaseResponse {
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
}
