package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

/**
 * iOS端末からAndroid端末に移行する為の通信レスポンス
 */
public class ResponseTransfer extends BaseResponse {
}
