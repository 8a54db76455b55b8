/*
 * Update check response with an update notice flag, a forced-update flag and a maintenance end
 * time string; the booleans default to false when their keys are missing.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * アップデートチェックの通信レスポンス
 */
public class ResponseUpdateCheck extends BaseResponse {

    /**
     * 更新通知フラグ
     */
    @SerializedName("updateFlg")
    public boolean updateFlg;

    /**
     * 強制更新フラグ
     */
    @SerializedName("force")
    public boolean force;

    /** メンテナンスの終了時刻 */
    @SerializedName("maintenanceDate")
    public String maintenanceDate;

    /**
     * maintenanceDate is not included; only the base text and the two flags are printed.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("updateFlg=" + this.updateFlg);
        builder.append("\r\n");
        builder.append("force=" + this.force);
        builder.append("\r\n");
        return builder.toString();
    }
}
