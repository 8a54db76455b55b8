/*
 * Response to a translate request, holding only the translated comment body as a string.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class ResponseMsgBoardTranslate extends BaseResponse {

    @SerializedName("translateBody")
    public String translateBody;
}
