/*
 * Response for the message board list: the logged-in account's id and nickname, plus the comments
 * as a list Gson builds from commentDataList, null if that key is absent.
 */
package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseMsgBoardList extends BaseResponse {
    /** ログイン中アカウントのID */
    @SerializedName("loginAccountId")
    public int loginAccountId;

    /** ログイン中アカウントの表示名  */
    @SerializedName("loginAccountNickname")
    public String loginAccountNickname;

    /** コメントデータのリスト */
    @SerializedName("commentDataList")
    public List<MsgBoardCommentData> commentDataList;
}
