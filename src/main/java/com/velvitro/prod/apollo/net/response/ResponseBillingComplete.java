package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

/**
 * 課金完了のAPI通信レスポンス
 */
public class ResponseBillingComplete extends BaseResponse {
}
