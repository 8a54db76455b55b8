package com.velvitro.prod.apollo.net.response;

import api.response.BaseResponse;

/**
 * 消費確認のAPI通信レスポンス
 */
public class ResponseConsumeCheck extends BaseResponse {
}
