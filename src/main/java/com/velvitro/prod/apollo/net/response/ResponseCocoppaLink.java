package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

/**
 * cocoppaのアカウントリンク通信レスポンス
 */
public class ResponseCocoppaLink extends BaseResponse {
}
