/*
 * Holds one message board comment mapped by Gson from JSON: ids, author display name, body, update
 * and creation times, several flags, reply count, guild name, short word and image. Numbers and
 * booleans are primitives, so a missing key yields 0 or false rather than null.
 */
package com.velvitro.prod.apollo.net.response;

import com.google.gson.annotations.SerializedName;

public class MsgBoardCommentData {
    @SerializedName("commentId")
    public long commentId;

    @SerializedName("accountId")
    public int accountId;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("body")
    public String body;

    @SerializedName("updateDate")
    public long updateDate;

    @SerializedName("createDate")
    public long createDate;

    @SerializedName("responseFlg")
    public boolean responseFlg;

    @SerializedName("responseNum")
    public int responseNum;

    @SerializedName("newFlg")
    public boolean newFlg;

    @SerializedName("guildName")
    public String guildName;

    @SerializedName("friend")
    public boolean friend;

    @SerializedName("oneWord")
    public String oneWord;

    @SerializedName("selfyImage")
    public String selfyImage;
}
