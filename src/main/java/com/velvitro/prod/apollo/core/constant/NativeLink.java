package com.velvitro.prod.apollo.core.constant;

import android.net.Uri;

import org.apache.commons.lang.StringUtils;

/**
 * ネイティブ側のリンク設定。
 */
public enum NativeLink {

    /**
     * 会員登録時のアラート、またはガードからの決済時に利用
     */
    REGSIT_CONFIRM(SchemeType.APP_API, "regist"),
    /** 新規会員登録画面へ */
    REGSIT_CONFIRM_VIEW(SchemeType.APP_API, "registForm"),
    /** 引継ぎモーダル起動 */
    TRANSFER(SchemeType.APP_API, "transfer"),
    /**
     * 決済処理のリクエスト<br>
     * リンクの引数としてproductIdを挿入すると対応する決済商品情報を取得し、ネイティブの決済ダイアログを表示させる
     */
    BILLING(SchemeType.APP_API, "billing"),
    /** 期間指定購入のネイティブリンク */
    TERMBILLING(SchemeType.APP_API, "termBilling"),
    /**<p>メッセージボードへのリンク</p>
     * リンクの引数としてuserIdを渡す。<br>
     * 自分に対してであるときはuserIdは空でよい。
     * */
    MSG_BOARD(SchemeType.APP_API, "msgBoard"),
    /** システムブラウザでMarket起動 */
    MARKET(SchemeType.MARKET, "details"),
    /** システムブラウザを起動 */
    BROWSER(SchemeType.APP_API, "browser"),
    /** スタートページ。もう一度バージョンチェック処理を行う */
    START(SchemeType.APP_API, "start"),
    /** LINE起動 */
    LINE(SchemeType.LINE, "msg"),
    /** メーラー起動 */
    MAIL_TO(SchemeType.MAIL_TO, ""),
    COPY(SchemeType.APP_API, "copy"),
    COCOPPA(SchemeType.COCOPPA, "cocoppa"),
    /** Marketでレビュー開く場合 */
    MARKET_REVIEW(SchemeType.STORE, ""),
    /** ローディング画面を表示する。ローディング画面のURLを設定する */
    LOAD(SchemeType.APP_API, "loading"),
    ;

    private SchemeType scheme;
    /** ホスト */
    private String host;

    private NativeLink(SchemeType scheme, String host) {
        this.scheme = scheme;
        this.host = host;
    }

    /**
     * スキーマを取得
     * @return スキーマ
     */
    public SchemeType getScheme() {
        return scheme;
    }

    /**
     * ホストを取得
     * @return ホスト
     */
    public String getHost() {
        return host;
    }

    /**
     * URIを取得
     * @return URI
     */
    public String getUrl() {
        return scheme.getName() + "://" + host;
    }

    /**
     * 引き渡された{@link Uri}が自身のものと合致するかを確認する。
     * @param uri 確認する{@link Uri}
     * @return 自分と合致する場合は<code>true</code>, そうでない場合は<code>false</code>
     */
    public boolean equalUri(Uri uri) {
        // An unknown or null scheme makes ofSafe return null, which never equals a constant's
        // scheme, so the result is false. A Uri with no host matches every constant sharing its
        // scheme; "app-api:" alone matches all APP_API entries. A host that is present must match
        // exactly, including case.
        return scheme == SchemeType.ofSafe(uri.getScheme()) && (StringUtils.isEmpty(uri.getHost()) || uri.getHost().equals(host));
    }
}
