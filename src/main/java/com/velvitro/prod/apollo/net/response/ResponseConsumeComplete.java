/*
 * Response to a consume-complete call, adding the gcoin count to the base response.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * 消費完了のAPI通信レスポンス
 */
public class ResponseConsumeComplete extends BaseResponse {
    /**
     * ジェム差分数
     */
    @SerializedName("gcoin")
    public int gcoin;

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        // No "=" follows the label, so a gcoin of 5 is printed as gcoin5.
        builder.append("gcoin" + this.gcoin);
        builder.append("\r\n");
        return builder.toString();
    }
}
